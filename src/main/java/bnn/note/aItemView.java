/*
 * Shows the items of one list from the local SQLite file "Data.db" and lets the user add, edit,
 * copy, share, mark, trash or move them. onCreate reads the list uuid and positions from the
 * launching intent and sets the action bar subtitle from the List row. It then wires the swipe,
 * tap and add handlers and calls reloadItems, which refills the shared items list and builds a
 * fresh ItemAdapter from a query ordered by shared preferences. Writes go to the Item table,
 * adding and marking also stamp the parent List row, and each write sets listChanged so that Back
 * restarts aListView instead of only finishing. Several navigation actions first show the
 * application's interstitial ad when its flag is off and the ad is loaded, then navigate when it
 * closes; onDestroy closes the shared database and cursor fields.
 */
package bnn.note;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class aItemView extends AppCompatActivity
{
    /**
     * Formats the createdate and updatedate strings written below. The zero-padded, year-first
     * layout sorts as plain text in the same order as time, which is what lets the ORDER BY
     * clauses in reloadItems sort these columns chronologically.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageButton addButton, cameraButton;
    private EditText addItemInput;
    /**
     * Backing list handed to each ItemAdapter, so its indices match ListView positions and every
     * handler looks items up by row position. reloadItems clears and refills it, the add button
     * inserts at index 0, and deletes remove by index once the slide-out animation ends.
     */
    private List<ItemData> items;
    private ListView listView;
    /**
     * uuid of the List row shown here, from the "listID" extra. It filters every Item query and is
     * the key for each List update.
     */
    private String listId;
    /**
     * Row to highlight on first load, from the "position" extra, or -1 when the extra is absent.
     */
    private int position;
    /**
     * Taken from the "listposition" extra and only passed on to aListEdit.
     */
    private int listPosition;
    /**
     * 0 until this screen writes to the database, then 1. It starts from the "listchanged" extra,
     * so an earlier screen can force the restart of aListView on Back.
     */
    private int listChanged;
    /**
     * The five reminder fields are only read in this class, never assigned, so they keep Java's
     * default 0 when passed to ReminderScheduler before cancelAlarm.
     */
    private int reminderYear;
    private int reminderMonth;
    private int reminderDay;
    private int reminderHour;
    private int reminderMinute;
    /**
     * uuid from the "changeditemid" extra. It is passed to reloadItems so that row can be found
     * and highlighted by id rather than by position.
     */
    private String changedItemId;
    private RelativeLayout mainLayout;
    private RelativeLayout tutorialLayout;
    private Button tutorialButton;
    /**
     * Used only by the subscribe menu action to start the "adfree" purchase.
     */
    private BillingManager billing;
    private ItemAdapter adapter;
    /**
     * Shared handle for every query and update in this class. reloadItems closes it and opens a
     * new one, and handlers read the field when they run, so they always use the current handle.
     */
    SQLiteDatabase database;
    /**
     * Holds the List query from onCreate first, then the Item query from each reloadItems call.
     * reloadItems closes whatever it holds before reassigning it.
     */
    Cursor itemCursor;
    /**
     * Reused for the per-row list-name lookups in reloadItems and for the name lookup when adding.
     * Each use closes it right after reading.
     */
    Cursor listCursor;
    private TextView emptyView;
    /**
     * Installed as the ListView's touch listener. onItemClick asks it whether the gesture was a
     * swipe and in which direction.
     */
    private SwipeDetector swipeListener = new SwipeDetector();
    /**
     * Index in items of the row whose uuid matched selectedId, or -1. reloadItems never resets it,
     * so a call where no row matches keeps the index from the previous match; it drives the scroll
     * when important items are shown first.
     */
    Integer selectedIndex = -1;

    /**
     * Shares the whole list as one plain-text message: the list name, then each item on its own
     * line after " - ". For example, a list "Shop" with items Milk and Eggs yields "Shop", " -
     * Milk", " - Eggs" joined by line separators. An empty list shows a toast instead.
     */
    private void shareList()
    {
        if(items.size()==0)
        {
            Toast toast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.emptylist), Toast.LENGTH_SHORT);
            toast.show();
        }
        else
        {
            // The subtitle is the List row's "list" column, which onCreate sets on the action bar.
            String shareText = this.getSupportActionBar().getSubtitle().toString();

            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            // Uses the platform's line separator, so the joined text uses that device's line
            // ending.
            String lineSeparator = System.getProperty("line.separator");
            for(ItemData newItem : items)
            {
                shareText = shareText + lineSeparator + " - " + newItem.getText();
            }
            it.putExtra(Intent.EXTRA_TEXT, shareText);

            // The chooser lets the user pick the receiving app; its title is the sharevia string.
            startActivity(Intent.createChooser(it, this.getResources().getString(R.string.sharevia)));
        }
    }

    /**
     * Rebuilds items from the Item rows of listId whose status is 1, 11 or 12, so rows set to 13
     * are left out. Each row gets its list name, a new ItemAdapter is set, and one row is
     * highlighted and scrolled to. selectionPosition is the row index to highlight (-1 for none);
     * selectedId is a uuid to find by id. Both itemCursor and database must be non-null on entry,
     * which onCreate ensures before its first call.
     */
    private void reloadItems(int selectionPosition, String selectedId)
    {
        final ArrayAdapter<String> rowAdapter = new ArrayAdapter<String>(this, R.layout.itemrow);

        items.clear();
        // The cursor and database handle left by the previous query are closed before they are
        // reassigned below, so both must already be non-null when this method is first called.
        itemCursor.close();

        // Reopening replaces the shared handle, so every later update in the handlers runs on this
        // new connection.
        database.close();
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

        // Preferences live in a file named by the app_name string. A missing key falls back to
        // NewestFirst and No.
        SharedPreferences settings = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
        String sortBy = settings.getString("sortBy", "NewestFirst");
        String showImportantItemsFirst = settings.getString("showImportantItemsFirst", "No");

        // With important items first, "marked DESC, " is put in front of the chosen order, so
        // marked rows come first and each group keeps its own order. For example, Yes with
        // LastChanged gives "marked DESC, updatedate DESC".
        String sort = "";

        if(showImportantItemsFirst.equals("Yes"))
        {
            sort = "marked DESC, ";
        }

        // The branches differ only in their ORDER BY. Any value not listed falls through to
        // createdate ascending, the same as OldestFirst.
        if(sortBy.toString().equals("OldestFirst"))
        {
            // The four selection arguments are, in order, the list uuid and the three statuses
            // that keep a row visible.
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "createdate");
        }
        else if(sortBy.toString().equals("NewestFirst"))
        {
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "createdate DESC");
        }
        else if(sortBy.toString().equals("LastChanged"))
        {
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "updatedate DESC");
        }
        else if(sortBy.toString().equals("DescriptionAsc"))
        {
            // COLLATE NOCASE ignores letter case, so "apple" sorts before "Banana" instead of
            // after it.
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "item COLLATE NOCASE ASC");
        }
        else if(sortBy.toString().equals("DescriptionDesc"))
        {
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "item COLLATE NOCASE DESC");
        }
        else
        {
            itemCursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {String.valueOf(listId), "1", "11", "12"}, null, null, sort + "createdate");
        }

        // moveToFirst is false when the query returns no rows, which leads to the empty-view
        // branch.
        if (itemCursor.moveToFirst())
        {
            int i = 0;
            do
            {
                ItemData newItem = new ItemData();
                newItem.setUuid(itemCursor.getString(itemCursor.getColumnIndex("uuid")));
                newItem.setText(itemCursor.getString(itemCursor.getColumnIndex("item")));
                newItem.setMarked(itemCursor.getInt(itemCursor.getColumnIndex("marked")));
                newItem.setReminder(itemCursor.getInt(itemCursor.getColumnIndex("reminder")));
                newItem.setListId(itemCursor.getString(itemCursor.getColumnIndex("listid")));

                // Runs one List query per item row. The query filters by status as well, so a list
                // whose status is outside 1, 11 and 12 gives its items no list name.
                listCursor = database.query("List", null, "uuid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {itemCursor.getString(itemCursor.getColumnIndex("listid")), "1", "11", "12"}, null, null, "createdate");

                if (listCursor.moveToFirst())
                {
                    newItem.setListName(listCursor.getString(listCursor.getColumnIndex("list")));
                }
                // Closed on every pass, so no more than one list-name cursor is open at a time.
                listCursor.close();

                items.add(newItem);

                // i counts the rows added so far, so when the uuid matches, i equals the new
                // item's index in items.
                if(selectedId != null)
                {
                    // Remember the index of the selected item so the list can scroll to it and highlight it.
                    if(selectedId.equals(itemCursor.getString(itemCursor.getColumnIndex("uuid"))))
                    {
                        selectedIndex = i;
                        items.get(selectedIndex).setSelected(1);
                    }
                }

                i = i + 1;

                rowAdapter.add(itemCursor.getString(itemCursor.getColumnIndex("item")));

            } while (itemCursor.moveToNext());

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            // The list stays visible and the empty-state text is shown along with it.
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The theme comes from the Main application object and is handed to the adapter.
        Main g = ((Main) this.getApplication());
        // A new adapter replaces the field each time, so the add and delete handlers call
        // notifyDataSetChanged on the current one.
        adapter = new ItemAdapter(this, items, g.getTheme());
        listView.setAdapter(adapter);

        // With important items not first and any order other than LastChanged, the row at
        // selectionPosition is highlighted and scrolled to. With LastChanged, row 0 is highlighted
        // and nothing scrolls. For example, marking row 4 stamps its updatedate with the current
        // time, so the updatedate DESC query returns it at index 0, the row that gets highlighted.
        if(showImportantItemsFirst.equals("No"))
        {
            // No auto scrolling to the item position when sorting by last changed.
            if(!sortBy.toString().equals("LastChanged"))
            {
                if(selectionPosition >= 0)
                {
                    // selectionPosition must be below items.size(), or get throws
                    // IndexOutOfBoundsException. A stale position from an intent extra or an
                    // earlier list can break this.
                    items.get(selectionPosition).setSelected(1);
                }

                // Posting defers the scroll until the ListView has handled the new adapter; the
                // lambda reads the parameter, which is effectively final.
                listView.post(new Runnable() { @Override public void run() {
                    listView.setSelection(selectionPosition);
                }});
            }
            else
            {
                if(selectionPosition >= 0)
                {
                    // This path needs at least one item, since row 0 is read whenever
                    // selectionPosition is 0 or more.
                    items.get(0).setSelected(1);
                }
            }
        }
        else
        {
            // Scroll to the previously added/edited item when important items are shown first.
            listView.post(new Runnable() { @Override public void run() {
                // Here the scroll uses the uuid match, because putting marked rows first moves a
                // row whose mark just changed to a different index.
                listView.setSelection(selectedIndex);
            }});
        }
    }
    
    /**
     * When listChanged is 1, aListView is started with FLAG_ACTIVITY_CLEAR_TOP, which clears the
     * activities above an existing aListView in the task before this one finishes.
     */
    @Override
    public void onBackPressed()
    {
        // Only refresh the list view if changes were actually made
        if(listChanged == 0)
        {
            finish();
            // The slide-in-from-left pair reverses the slide-in-from-right pair used for forward
            // navigation.
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
        }
        else
        {
            Intent intent = new Intent(this, aListView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
        }
    }

    /**
     * Picks the action by comparing the menu title with the same string resources
     * onCreateContextMenu used, so those resources must stay distinct. Each branch indexes items
     * with the long-pressed row's position, and the method returns true in every path.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);

        // info.position is the row's adapter position, which equals its index in items because the
        // adapter wraps that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        if(item.getTitle().equals(this.getResources().getString(R.string.action_copy)))
        {
            // Every action in this class first sends an analytics event with screen name
            // "aItemView", category "UI", and an action and label that name the gesture.
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Copy to clipboard");
            tracker.send(builder.build());

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip holds the item's text under the label "Copied Text".
            ClipData clip = ClipData.newPlainText("Copied Text", items.get(info.position).getText());
            clipboard.setPrimaryClip(clip);

            Toast toast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.itemcopiedtoclipboard), Toast.LENGTH_SHORT);
            toast.show();
        }
        else if(item.getTitle().equals(this.getResources().getString(R.string.action_edit)))
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Edit");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            // The interstitial ad object is held by the Main application and shared by every
            // ad-gated action here.
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            // All three paths open aItemEdit with the same uuid and position. When
            // g.isAdsEnabled() is false and mInterstitialAd.isLoaded() holds, the editor opens from the
            // callback object passed to mInterstitialAd and the ad flag is set. While the flag
            // stays true, later calls go straight to the editor.
            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            // aItemEdit receives the item under the keys "uuid" and "position";
                            // the tap handler and all three edit paths use the same keys.
                            Bundle data = new Bundle();
                            data.putString("uuid", items.get(info.position).getUuid());
                            data.putInt("position", info.position);

                            Intent intent = new Intent(aItemView.this, aItemEdit.class);
                            intent.putExtras(data);
                            startActivity(intent);
                        }
                    });
                }
                else
                {
                    Bundle data = new Bundle();
                    data.putString("uuid", items.get(info.position).getUuid());
                    data.putInt("position", info.position);

                    Intent intent = new Intent(this, aItemEdit.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
            else
            {
                Bundle data = new Bundle();
                data.putString("uuid", items.get(info.position).getUuid());
                data.putInt("position", info.position);

                Intent intent = new Intent(this, aItemEdit.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        }
        else if(item.getTitle().equals(this.getResources().getString(R.string.action_share)))
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Share");
            tracker.send(builder.build());

            // Shares only the long-pressed item's text, not the whole list.
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, items.get(info.position).getText());

            startActivity(Intent.createChooser(it, this.getResources().getString(R.string.sharevia)));
        }
        else if(item.getTitle().equals(this.getResources().getString(R.string.titlesendtoanotherlist)))
        {
            // Lets the user move the item to another list
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Send to another list");
            tracker.send(builder.build());

            // aListViewShare is opened as an ACTION_SEND of type text/plain, carrying the item's
            // uuid under "itemID".
            Intent i = new Intent(this, aListViewShare.class);
            i.setAction(Intent.ACTION_SEND);
            i.setType("text/plain");

            Bundle data = new Bundle();
            data.putString("itemID", items.get(info.position).getUuid());

            i.putExtras(data);
            startActivity(i);
            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            // finish() removes this activity, so Back from the target screen does not return here.
            finish();

            return(true);
        }
        else if(item.getTitle().equals(this.getResources().getString(R.string.action_delete)))
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Delete");
            tracker.send(builder.build());

            // Status 13 moves the item to the trash
            ContentValues cv = new ContentValues();
            // The row stays in the table; only its status changes, and reloadItems leaves status
            // 13 out.
            cv.put("status", 13);
            database.update("Item", cv, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getUuid())});

            // The scheduler is built with the reminder fields, all 0, and used only to cancel the
            // alarm keyed by the item's uuid.
            ReminderScheduler rs = new ReminderScheduler(getApplicationContext(), 0, reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute, 0);
            rs.cancelAlarm(items.get(info.position).getUuid());

            Toast deleteToast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT);
            deleteToast.show();
            // Marks the list as changed so that Back restarts aListView.
            listChanged = 1;

            // Swipe the row out before removing it
            Animation.AnimationListener al = new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation arg0)
                {
                    // Post the UI changes in a handler so that the animation can run smooth
                    android.os.Handler handler = new android.os.Handler();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // info.position was captured at long-press time, so removal assumes
                            // items was not refilled in between.
                            items.remove(info.position);
                            adapter.notifyDataSetChanged();

                            // Removing the last item shows the empty-state text.
                            if(items.size() == 0)
                            {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation arg0)
                {
                }

                @Override
                public void onAnimationStart(Animation arg0)
                {
                }
            };

            Animation rowSwipe = AnimationUtils.loadAnimation(aItemView.this, R.anim.slideouttorightitem);
            rowSwipe.setAnimationListener(al);

            // targetView is the row view that was long-pressed, so only that row slides out.
            info.targetView.startAnimation(rowSwipe);

            // If the animation has not ended after 2000 ms, cancel() on an unfinished Animation
            // fires onAnimationEnd, so the row is still removed even when the animation never
            // completes.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (android.os.Build.VERSION.SDK_INT > 7)
                    {
                        rowSwipe.cancel();
                    }
                }
            }, 2000);
        }
        else if(item.getTitle().equals(this.getResources().getString(R.string.action_markasimportant)))
        {
            // Toggles the mark: 1 becomes 0, and any other value becomes 1. The toast appears only
            // when marking.
            int mark = items.get(info.position).getMarked();
            ContentValues cv = new ContentValues();

            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Context Menu");
            builder.setLabel("Mark as important");
            tracker.send(builder.build());

            if(mark == 1)
            {
                cv.put("marked", 0);
            }
            else
            {
                cv.put("marked", 1);

                Toast hintToast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.markedasimportant), Toast.LENGTH_SHORT);
                hintToast.show();
            }

            // Status 12 makes sure the change is picked up as last changed
            cv.put("status", 12);
            // This first update writes marked and status.
            database.update("Item", cv, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getUuid())});

            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            // cv still holds marked and status, so the second update writes them again together
            // with the new updatedate.
            cv.put("updatedate", dateFormat.format(now).toString());
            database.update("Item", cv, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getUuid())});

            // A fresh ContentValues keeps "marked" out of the List update, which stamps only
            // updatedate and status on the parent list.
            cv = new ContentValues();
            cv.put("updatedate", dateFormat.format(now).toString());
            cv.put("status", 12);
            database.update("List", cv, "uuid = ?", new String[] {String.valueOf(listId)});

            listChanged = 1;
            // The uuid is read before reloadItems clears items, because Java evaluates arguments
            // before the call.
            reloadItems(info.position, items.get(info.position).getUuid());
        }

        return(true);
    }

    /**
     * Sets up the screen, then loads the items. The order matters: the theme is set before
     * setContentView so the inflated views use it, and views and the database are assigned before
     * reloadItems reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Main g = ((Main) this.getApplication());
        // setTheme must run before setContentView, or the views are inflated with the manifest
        // theme.
        this.setTheme(g.getThemeStyle());

        setContentView(R.layout.itemview);

        this.getSupportActionBar().setTitle(this.getResources().getString(R.string.app_name));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().show();

        new NoteSyncStore(this);

        items = new ArrayList<ItemData>();

        billing = new BillingManager(this, new EmptyBillingListener());

        // The tutorial overlay appears only while the application's sync flag is true, and the
        // flag is cleared at the end of this block, so it appears once each time that flag is set.
        if(g.isSyncEnabled())
        {
            // Show the tutorial overlay and disable the rest of the view until it is dismissed
            mainLayout = (RelativeLayout)findViewById(R.id.itemmain);

            // Disables every direct child of the main layout so that only the overlay responds
            // until it is dismissed.
            for(int i = 0; i < mainLayout.getChildCount(); i++)
            {
                View child = mainLayout.getChildAt(i);
                child.setEnabled(false);
            }

            tutorialLayout = (RelativeLayout)findViewById(R.id.relativeTutorial);
            tutorialLayout.setEnabled(true);
            tutorialLayout.setVisibility(RelativeLayout.VISIBLE);

            tutorialButton = (Button) findViewById(R.id.buttonTutorial);
            tutorialButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Re-enables each child and hides the overlay again.
                    for(int i = 0; i < mainLayout.getChildCount(); i++)
                    {
                        View child = mainLayout.getChildAt(i);
                        child.setEnabled(true);

                        tutorialLayout.setEnabled(false);
                        tutorialLayout.setVisibility(RelativeLayout.GONE);
                    }

                }
            });

            g.setSyncEnabled(false);
        }

        listView = (ListView) findViewById(R.id.listItem);
        addItemInput = (EditText) findViewById(R.id.editAddItem);
        addButton = (ImageButton) findViewById(R.id.buttonAddItem);

        cameraButton = (ImageButton) findViewById(R.id.buttonCameraCapture);

        emptyView = (TextView) findViewById(R.id.textEmpty);

        registerForContextMenu(listView);

        // listID must be present; a null id makes every "uuid = ?" and "listid = ?" selection
        // match nothing.
        listId = getIntent().getStringExtra("listID");
        position = getIntent().getIntExtra("position", -1);
        listPosition = getIntent().getIntExtra("listposition", -1);
        listChanged = getIntent().getIntExtra("listchanged", 0);

        // ID of the changed item, used to scroll to it after opening the view
        changedItemId = getIntent().getStringExtra("changeditemid");

        // Opening the database and filling itemCursor here gives reloadItems the non-null handles
        // it closes first.
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        itemCursor = database.query("List", null, "uuid = ?", new String[] {String.valueOf(listId)}, null, null, "createdate DESC");

        // The subtitle stays unset when no List row has this uuid, and shareList reads that
        // subtitle.
        if (itemCursor.moveToFirst())
        {
            this.getSupportActionBar().setSubtitle(itemCursor.getString(itemCursor.getColumnIndex("list")));
        }

        // Keep the keyboard hidden when the view opens
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Because the detector is the touch listener, it has already classified the gesture when
        // onItemClick fires for the same row.
        listView.setOnTouchListener(swipeListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The position parameter shadows the field of the same name, so inside this listener
            // it is always the tapped row's index.
            @Override
            public void onItemClick(AdapterView<?> list, final View rowView, final int position, long id)
            {
                // A swipe deletes or marks the item; a plain tap opens the editor
                if(swipeListener.isSwiping())
                {
                    // A left-to-right swipe trashes the row exactly as the context menu's delete
                    // does: status 13, alarm cancelled, animated removal.
                    if(swipeListener.getDirection() == SwipeDetector.Direction.LR)
                    {
                        Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
                        tracker.setScreenName("aItemView");
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                        builder.setCategory("UI");
                        builder.setAction("Swipe");
                        builder.setLabel("Left to Right Delete");
                        tracker.send(builder.build());

                        ContentValues cv = new ContentValues();
                        cv.put("status", 13);
                        database.update("Item", cv, "uuid = ?", new String[]{String.valueOf(items.get(position).getUuid())});

                        ReminderScheduler rs = new ReminderScheduler(getApplicationContext(), 0, reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute, 0);
                        rs.cancelAlarm(String.valueOf(items.get(position).getUuid()));

                        Toast deleteToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT);
                        deleteToast.show();
                        listChanged = 1;

                        Animation.AnimationListener al = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Post the UI changes in a handler so that the animation can run smooth
                                android.os.Handler handler = new android.os.Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();

                                        if (items.size() == 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                        };

                        // The animation is final because the delayed cancel runnable below uses
                        // it.
                        final Animation rowSwipe = AnimationUtils.loadAnimation(aItemView.this, R.anim.slideouttorightitem);
                        rowSwipe.setAnimationListener(al);

                        rowView.startAnimation(rowSwipe);

                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT > 7) {
                                    rowSwipe.cancel();
                                }
                            }
                        }, 2000);
                    }
                    else if(swipeListener.getDirection() == SwipeDetector.Direction.RL)
                    {
                        // Swiping right to left toggles the important mark
                        Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
                        tracker.setScreenName("aItemView");
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                        builder.setCategory("UI");
                        builder.setAction("Swipe");
                        builder.setLabel("Right to Left Mark Important");
                        tracker.send(builder.build());

                        int mark = items.get(position).getMarked();
                        ContentValues cv = new ContentValues();

                        // Unlike the context-menu path, status, marked and updatedate go out in a
                        // single Item update.
                        cv.put("status", 12);

                        if (mark == 1) {
                            cv.put("marked", 0);
                        } else {
                            cv.put("marked", 1);

                            Toast hintToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.markedasimportant), Toast.LENGTH_SHORT);
                            hintToast.show();
                        }

                        Calendar calendar = Calendar.getInstance();
                        Date now = calendar.getTime();

                        cv.put("updatedate", dateFormat.format(now).toString());

                        database.update("Item", cv, "uuid = ?", new String[]{String.valueOf(items.get(position).getUuid())});

                        cv = new ContentValues();
                        cv.put("updatedate", dateFormat.format(now).toString());
                        cv.put("status", 12);
                        database.update("List", cv, "uuid = ?", new String[] {String.valueOf(listId)});

                        listChanged = 1;
                        // Reloads with the row's old index and its uuid so the highlight and
                        // scroll rules in reloadItems can find it again.
                        reloadItems(position, items.get(position).getUuid());
                    }
                }
                else
                {
                    Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
                    tracker.setScreenName("aItemView");
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    builder.setCategory("UI");
                    builder.setAction("Action Bar Menu");
                    builder.setLabel("Settings");
                    tracker.send(builder.build());

                    // A plain tap opens aItemEdit through the same ad gate as the context menu's
                    // Edit.
                    Main g = ((Main) getApplication());
                    InterstitialAd mInterstitialAd = g.getInterstitialAd();

                    if (!g.isAdsEnabled())
                    {
                        if (mInterstitialAd.isLoaded())
                        {
                            mInterstitialAd.show();
                            g.setAdsEnabled(true);

                            mInterstitialAd.setAdListener(new AdListener()
                            {
                                @Override
                                public void onAdClosed()
                                {
                                    Bundle data = new Bundle();
                                    data.putString("uuid", items.get(position).getUuid());
                                    data.putInt("position", position);

                                    Intent intent = new Intent(aItemView.this, aItemEdit.class);
                                    intent.putExtras(data);
                                    startActivity(intent);
                                }
                            });
                        }
                        else
                        {
                            Bundle data = new Bundle();
                            data.putString("uuid", items.get(position).getUuid());
                            data.putInt("position", position);

                            Intent intent = new Intent(aItemView.this, aItemEdit.class);
                            intent.putExtras(data);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Bundle data = new Bundle();
                        data.putString("uuid", items.get(position).getUuid());
                        data.putInt("position", position);

                        Intent intent = new Intent(aItemView.this, aItemEdit.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }
            }
        });

        // Adds a new Item row at the top of the list without a full reload.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Text that is empty or only whitespace after trim is rejected with a toast.
                if(!addItemInput.getText().toString().trim().equals(""))
                {
                    String newID = UUID.randomUUID().toString();
                    ContentValues cv = new ContentValues();
                    // replace makes one left-to-right pass over non-overlapping pairs, so runs of
                    // spaces are only halved. For example, "a    b" with four spaces becomes "a
                    // b" with two.
                    cv.put("item", addItemInput.getText().toString().trim().replace("  ", " "));
                    cv.put("listid", listId);
                    cv.put("uuid", newID);
                    // New rows get status 11, one of the three statuses reloadItems keeps.
                    cv.put("status", 11);
                    cv.put("marked", 0);

                    Calendar calendar = Calendar.getInstance();
                    Date now = calendar.getTime();

                    cv.put("createdate", dateFormat.format(now).toString());
                    cv.put("updatedate", dateFormat.format(now).toString());

                    // Set the list name on the created item
                    listCursor = database.query("List", null, "uuid = ? AND (status = ? OR status = ? OR status = ?)", new String[] {listId, "1", "11", "12"}, null, null, "createdate");

                    if (listCursor.moveToFirst())
                    {
                        cv.put("listname", listCursor.getString(listCursor.getColumnIndex("list")));
                    }
                    listCursor.close();

                    database.insert("Item", null, cv);

                    ContentValues cv2 = new ContentValues();
                    cv2.put("updatedate", dateFormat.format(now).toString());
                    cv2.put("status", 12);
                    // Stamps the parent list's updatedate and sets its status to 12.
                    database.update("List", cv2, "uuid = ?", new String[] {String.valueOf(listId)});

                    ItemData newItem = new ItemData();
                    newItem.setUuid(newID);
                    newItem.setText(addItemInput.getText().toString().trim().replace("  ", " "));
                    // Only uuid, text and status 1 are set on this in-memory copy; the next
                    // reloadItems replaces it with the stored row.
                    newItem.setStatus(1);
                    // Inserted at index 0 whatever the sort order, so the order can differ from
                    // the query's until the next reload.
                    items.add(0, newItem);

                    adapter.setShowSubtitle(true);
                    adapter.notifyDataSetChanged();

                    // Scrolls to the new row at the top.
                    listView.setSelection(0);

                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    addItemInput.setText("");

                    listChanged = 1;

                    Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
                    tracker.setScreenName("aItemView");
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    builder.setCategory("UI");
                    builder.setAction("Button Click");
                    builder.setLabel("Add New Item");
                    tracker.send(builder.build());
                }
                else
                {
                    Toast hintToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemdescblank), Toast.LENGTH_SHORT);
                    hintToast.show();
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens aCameraCapture with no extras.
                Intent intent = new Intent(aItemView.this, aCameraCapture.class);
                startActivity(intent);
            }
        });

        // Hidden here so reloadItems alone decides whether the empty-state text shows.
        emptyView.setVisibility(View.GONE);

        // Make sure the correct item is highlighted when returning to the view
        if(changedItemId != null)
        {
            // position is the intent extra, -1 when absent, and feeds the highlight and scroll
            // rules in reloadItems.
            reloadItems(position, changedItemId);
        }
        else
        {
            reloadItems(position, null);
        }
    }

    /**
     * Adds the six actions with ids 1 to 6 in display order 0 to 5; their titles are what
     * onContextItemSelected matches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.add(0, 1, 0, this.getResources().getString(R.string.action_copy));
        menu.add(0, 2, 1, this.getResources().getString(R.string.action_edit));
        menu.add(0, 3, 2, this.getResources().getString(R.string.action_share));
        menu.add(0, 4, 3, this.getResources().getString(R.string.action_delete));
        menu.add(0, 5, 4, this.getResources().getString(R.string.action_markasimportant));
        menu.add(0, 6, 5, this.getResources().getString(R.string.titlesendtoanotherlist));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_itemview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes whichever of the database and the two cursors are still open. The null and state
     * checks cover a destroy before they were assigned or after they were closed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(database != null && database.isOpen())
        {
            database.close();
        }

        if(itemCursor != null && !itemCursor.isClosed())
        {
            itemCursor.close();
        }

        if(listCursor != null && !listCursor.isClosed())
        {
            listCursor.close();
        }
    }

    /**
     * Each handled id returns true; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        // Opens aSettings with source "iview" and listID, behind the same ad gate as the other
        // actions.
        if (id == R.id.action_settings)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Settings");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Intent intent = new Intent(aItemView.this, aSettings.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "iview");
                            bundle.putString("listID", listId);
                            intent.putExtras(bundle);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                }
                else
                {
                    Intent intent = new Intent(this, aSettings.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "iview");
                    bundle.putString("listID", listId);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            }
            else
            {
                Intent intent = new Intent(this, aSettings.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "iview");
                bundle.putString("listID", listId);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            return true;
        }

        if (id == R.id.action_subscribe)
        {
            // Starts the in-app purchase of "adfree" of type "inapp" through the billing manager.
            billing.launchPurchase("adfree", "inapp");
            return true;
        }

        if (id == R.id.action_share)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Share");
            tracker.send(builder.build());

            shareList();
            return true;
        }

        // Unlike onBackPressed, Up always restarts aListView with CLEAR_TOP, whatever the value of
        // listChanged.
        if (id == android.R.id.home)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Home");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Intent intent = new Intent(getApplicationContext(), aListView.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                        }
                    });
                }
                else
                {
                    Intent intent = new Intent(this, aListView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                }
            }
            else
            {
                Intent intent = new Intent(this, aListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
            }

            return true;
        }

        // Opens aTrash for this list with source "iview", behind the ad gate.
        if (id == R.id.action_trashcan)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Trash");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Intent intent = new Intent(getApplicationContext(), aTrash.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "iview");
                            bundle.putString("listID", listId);
                            intent.putExtras(bundle);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                }
                else
                {
                    Intent intent = new Intent(this, aTrash.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "iview");
                    bundle.putString("listID", listId);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            }
            else
            {
                Intent intent = new Intent(this, aTrash.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "iview");
                bundle.putString("listID", listId);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            return true;
        }

        // Opens aListEdit for this list, passing listId under "uuid" and listPosition under
        // "listposition".
        if (id == R.id.action_edit)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Edit");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Intent intent = new Intent(getApplicationContext(), aListEdit.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "iview");
                            bundle.putString("uuid", listId);
                            bundle.putInt("listposition", listPosition);
                            intent.putExtras(bundle);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                }
                else
                {
                    Intent intent = new Intent(this, aListEdit.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "iview");
                    bundle.putString("uuid", listId);
                    bundle.putInt("listposition", listPosition);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            }
            else
            {
                Intent intent = new Intent(this, aListEdit.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "iview");
                bundle.putString("uuid", listId);
                bundle.putInt("listposition", listPosition);
                intent.putExtras(bundle);

                startActivity(intent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            return true;
        }

        // Opens aSearch with source "iview" and listID, behind the ad gate.
        if (id == R.id.action_search)
        {
            Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("UI");
            builder.setAction("Action Bar Menu");
            builder.setLabel("Search");
            tracker.send(builder.build());

            Main g = ((Main) this.getApplication());
            InterstitialAd mInterstitialAd = g.getInterstitialAd();

            if (!g.isAdsEnabled())
            {
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                    g.setAdsEnabled(true);

                    mInterstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Intent intent = new Intent(getApplicationContext(), aSearch.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "iview");
                            bundle.putString("listID", listId);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                        }
                    });
                }
                else
                {
                    Intent intent = new Intent(this, aSearch.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "iview");
                    bundle.putString("listID", listId);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                }
            }
            else
            {
                Intent intent = new Intent(this, aSearch.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "iview");
                bundle.putString("listID", listId);
                intent.putExtras(bundle);
                startActivity(intent);

                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before the menu is shown, so the subscribe item is removed as soon as either flag is
     * stored.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Hide subscribe option if user has already subscribed
        SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name), 0);
        // Mode 0 is MODE_PRIVATE, the same preferences file reloadItems reads. Missing flags
        // default to "N".
        String subscribed = prefs.getString("subscribed", "N");
        String subscribed2 = prefs.getString("subscribed2", "N");

        // Either subscription flag equal to "Y" is enough to hide the subscribe action.
        if(subscribed.equals("Y") || subscribed2.equals("Y"))
        {
            menu.removeItem(R.id.action_subscribe);
        }

        return true;
    }

    /**
     * Reloads the list on return when the application's premium flag is set, then clears the flag
     * so the reload runs once per setting.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Main g = ((Main) this.getApplication());

        if(g.isPremium())
        {
            // With no selection passed, the important-first setting still scrolls to the stored
            // selectedIndex, while the other orders pass -1 and highlight nothing.
            reloadItems(-1, null);

            g.setPremium(false);
        }
    }
}
