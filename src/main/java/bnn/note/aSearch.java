/*
 * Search screen over a local note database. Each edit of the query text runs a substring match
 * against the List table and the Item table of Data.db, and shows both result sets in two
 * ListViews, each with its own header and empty-state view. Item rows can be swiped (left-to-right
 * sends the item to the trash status, right-to-left toggles its marked flag), tapped to open the
 * editor, or handled through a context menu. List rows offer view, edit and delete through the
 * context menu; when a list's password column is set, those actions first pass either a password
 * re-sign-in or a fingerprint check, chosen by the signed-in account's provider. loadLists and
 * loadItems each own one database connection and one cursor field, and the list delete paths reuse
 * them, so a search has to have run before a list can be deleted.
 */
package bnn.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Activity whose state is the two result lists, the two database handles and cursors behind them,
 * and the key, cipher and managers used for fingerprint checks. Database reads and writes,
 * animations and Handler-posted callbacks all run on the main thread from UI callbacks.
 */
public class aSearch extends AppCompatActivity {

    /**
     * Query box. Its trimmed text is the search term passed to both loaders, and it is read again
     * by every item reload after a mark toggle or on resume.
     */
    private EditText searchEditText;
    /**
     * Connection opened afresh by each loadItems call after the previous one is closed. Item trash
     * and mark writes, and the List status writes of the delete paths, go through it, so it stays
     * null until the first non-empty search.
     */
    SQLiteDatabase database;
    /**
     * Password field of the most recently built password popup. Each popup overwrites it, so an OK
     * handler reads whichever popup was built last.
     */
    EditText passwordEditText;
    /**
     * Assigned from FirebaseAuth.getInstance() just before each password re-sign-in and used only
     * for that call.
     */
    FirebaseAuth firebaseAuth;
    /**
     * Spinner of the most recent password popup. It is shown while a re-sign-in runs and hidden
     * when the sign-in completes, whether it succeeded or failed.
     */
    ProgressBar progressBar;
    /**
     * Result of the last item query. loadItems closes it before replacing it, and onDestroy closes
     * whatever is left.
     */
    Cursor itemCursor;
    /**
     * Result of the last list query from loadLists. The list delete paths close it and then reuse
     * the field for an Item query, so after a delete it holds item rows, not list rows.
     */
    Cursor listCursor;
    private ListView itemListView;
    private ListView listListView;
    /**
     * Rows behind itemAdapter, in display order. Click and context-menu positions index straight
     * into it, so it must change only together with notifyDataSetChanged or a new adapter.
     */
    private List<ItemData> itemList;
    /**
     * Rows behind listAdapter. As loadLists fills it, each NoteItem carries the List uuid in its
     * listName field and the List password column in its status field.
     */
    List<NoteItem> listList;
    /**
     * Taken from the listID extra. It is null when the extra is missing.
     */
    private String listId;
    private TextView itemHeaderText;
    private TextView listHeaderText;
    private TextView emptyItemText;
    private TextView emptyListText;
    /**
     * Set by createKey and read by initCipher, so createKey has to run first on each fingerprint
     * path.
     */
    private KeyStore keyStore;
    /**
     * Wraps the cipher prepared by initCipher and is handed to FingerprintManager.authenticate.
     */
    FingerprintManager.CryptoObject cryptoObject;
    /**
     * Obtained inside isFingerprintAvailable, which therefore has to run before any authenticate
     * call uses this field.
     */
    FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private KeyGenerator keyGenerator;
    /**
     * Built and initialised for encryption by initCipher; it is valid for a prompt only when that
     * call returned true.
     */
    Cipher cipher;
    /**
     * One detector serves as the touch listener of both list views. onItemClick asks it whether
     * the gesture that just ended was a swipe, and in which direction.
     */
    SwipeDetector swipeListener = new SwipeDetector();
    /**
     * Replaced by a new instance on every loadItems call rather than updated in place; the removal
     * paths call notifyDataSetChanged on whichever instance is current.
     */
    private ItemAdapter itemAdapter;
    /**
     * Replaced by a new instance on every loadLists call; the list delete paths notify the current
     * one after removing a row.
     */
    private ListAdapter listAdapter;
    /**
     * Fixed-width text with the most significant field first, so updatedate values written with it
     * sort in time order under a plain text ORDER BY, such as the LastChanged sort.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Second connection to the same Data.db, owned by loadLists and reopened by the delete paths.
     * Within those paths the Item trash writes use this connection, while the List row is written
     * through database.
     */
    SQLiteDatabase openedDatabase;

    /**
     * Builds the screen with every result view hidden, then wires the query watcher, both context
     * menus and the two click paths. No query runs until text is typed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme comes from the Application object and is applied before setContentView,
        // because views inflated earlier would keep the previous theme.
        Main appState = ((Main)this.getApplication());
        int currentTheme = appState.getThemeStyle();
        setTheme(currentTheme);

        setContentView(R.layout.search);

        // The title starts as the plain search title; onTextChanged replaces it while a query is
        // active and restores it when the box is cleared.
        getSupportActionBar().setTitle(getResources().getString(R.string.titlesearch));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        Intent intent = getIntent();
        String source = intent.getStringExtra("source");

        listId = intent.getStringExtra("listID");

        itemList = new ArrayList<ItemData>();
        listList = new ArrayList<NoteItem>();

        itemListView = findViewById(R.id.listItem);
        listListView = findViewById(R.id.listList);

        emptyItemText = findViewById(R.id.textEmptyItem);
        emptyListText = findViewById(R.id.textEmptyList);
        itemHeaderText = findViewById(R.id.textItem);
        listHeaderText = findViewById(R.id.textList);

        // All six result views start hidden. They appear only once a non-empty query has produced
        // either results or an empty state.
        itemListView.setVisibility(View.GONE);
        listListView.setVisibility(View.GONE);
        emptyItemText.setVisibility(View.GONE);
        emptyListText.setVisibility(View.GONE);
        itemHeaderText.setVisibility(View.GONE);
        listHeaderText.setVisibility(View.GONE);

        searchEditText = findViewById(R.id.editSearch);
        // Only onTextChanged acts; the other two callbacks are left empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
        @Override
            public void afterTextChanged(Editable s) {

        }

        @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

        }

        @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The text is trimmed before the test, so a query of only spaces counts as empty
                // and resets the screen. For example, '  milk ' becomes 'milk' for both loaders
                // and for the subtitle.
                if (!searchEditText.getText().toString().trim().isEmpty()) {
                    // Both loaders run on every keystroke that leaves non-empty text. Each closes
                    // its old cursor and connection and opens new ones, so typing five characters
                    // reopens each connection five times.
                    loadLists(searchEditText.getText().toString().trim());
                    loadItems(searchEditText.getText().toString().trim());
                    // The title is fixed English text, while the subtitle carries the term in
                    // quotes, e.g. 'milk'.
                    getSupportActionBar().setTitle("Searching for ");
                    getSupportActionBar().setSubtitle("'"+searchEditText.getText().toString().trim()+"'");
                }
                else {
                    // Empty query: the plain title is restored, the subtitle dropped and every
                    // result view hidden. The old rows stay in itemList, listList and the adapters
                    // until the next search replaces them.
                    getSupportActionBar().setTitle(getResources().getString(R.string.titlesearch));
                    getSupportActionBar().setSubtitle(null);
                    itemListView.setVisibility(View.GONE);
                    listListView.setVisibility(View.GONE);
                    emptyItemText.setVisibility(View.GONE);
                    emptyListText.setVisibility(View.GONE);
                    itemHeaderText.setVisibility(View.GONE);
                    listHeaderText.setVisibility(View.GONE);
                }

        }
        });

        // Both views share one onCreateContextMenu, which tells them apart by view id.
        registerForContextMenu(itemListView);
        registerForContextMenu(listListView);

        itemListView.setOnTouchListener(swipeListener);
        // A swipe takes precedence over a tap. When the detector reports swiping, the click
        // becomes a trash or mark action and the edit screen does not open.
        itemListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (swipeListener.isSwiping()) {
                    if (swipeListener.getDirection() == SwipeDetector.Direction.LR ) {
                        // Left to Right moves the item to trash can
                        ContentValues values = new ContentValues();
                        // Status 13 is written together with the moved-to-trash toast. loadItems
                        // matches only statuses 1, 11 and 12, so the item drops out of later
                        // searches.
                        values.put("status", 13);
                        // The row is found by its uuid rather than its position, so the write
                        // reaches the same record whatever the sort order.
                        database.update("Item", values, "uuid = ?", new String[] { String.valueOf(itemList.get(position).getUuid()) });
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT).show();
                        // Removal from the in-memory list waits until the slide-out has ended, so
                        // the row stays in place while it animates off.
                        AnimationListener animationListener = new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Posted rather than run inline, so the list change and adapter
                                // notify happen after the animation callback has returned.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // position was captured when the swipe was handled, so
                                        // removing by it relies on itemList not having been
                                        // rebuilt in the meantime.
                                        itemList.remove(position);
                                        itemAdapter.notifyDataSetChanged();

                                        // When the last result is gone, the header and list view
                                        // stay visible and the empty text appears. This matches
                                        // what loadItems shows for zero rows.
                                        if (itemList.size() == 0) {

                                            itemHeaderText.setVisibility(View.VISIBLE);
                                            itemListView.setVisibility(View.VISIBLE);
                                            emptyItemText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        };


                        // slideouttorightitem plays on the swiped row's own view.
                        final Animation animation = AnimationUtils
                                .loadAnimation(aSearch.this, R.anim.slideouttorightitem);
                        animation.setAnimationListener(animationListener);
                        view.startAnimation(animation);
                        // A 2000 ms timer cancels the animation if it is still running by then.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT > 7) {
                                    animation.cancel(); // cancel the animation
                                }
                            }
                        }, 2000);
                    }
                    else if (swipeListener.getDirection() == SwipeDetector.Direction.RL ) {
                        Tracker tracker;
                        GoogleAnalytics analytics;

                        // Right-to-left: an analytics event labelled as a mark-important swipe is
                        // sent before any database write.
                        analytics = GoogleAnalytics.getInstance(getApplicationContext());
                        tracker = analytics.newTracker("UA-00000000-0");
                        tracker.setScreenName("aItemView");

                        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
                        hitBuilder.setCategory("UI");

                        hitBuilder.setAction("Swipe");
                        hitBuilder.setLabel("Right to Left Mark Important");

                        tracker.send(hitBuilder.build());
                        // Right to Left mark important
                        int markStatus = itemList.get(position).getMarked();

                        // Toggle rule: a stored marked value of 1 becomes 0, and any other value
                        // becomes 1.
                        ContentValues values = new ContentValues();
                        if (markStatus == 1)
                            values.put("marked", 0);
                        else
                            values.put("marked", 1);

                        // Status 12 and a fresh updatedate are written on the item. With sortBy
                        // set to LastChanged, the reload below therefore moves this item to the
                        // top.
                        values.put("status", 12);

                        Date currentDate = Calendar.getInstance().getTime();
                        values.put("updatedate", dateFormat.format(currentDate).toString());

                        database.update("Item", values, "uuid = ?", new String[] { String.valueOf(itemList.get(position).getUuid()) });

                        // The parent List row gets the same timestamp and status 12, so a
                        // LastChanged sort of the list results also reflects the change.
                        ContentValues valuesList = new ContentValues();
                        valuesList.put("updatedate", dateFormat.format(currentDate).toString());
                        valuesList.put("status", 12);

                        // The List row updated here is the item's own listid, since search
                        // results come from every list.
                        database.update("List", valuesList, "uuid = ?", new String[] { String.valueOf(itemList.get(position).getListId()) });

                        // The reload rebuilds itemList and a new adapter from the database, so the
                        // flipped flag is shown from stored data rather than patched in memory.
                        loadItems(searchEditText.getText().toString().trim());
                   }
                }
                else {
                    // Open item edit screen
                    Bundle bundle = new Bundle();
                    // The edit screen receives the item uuid and the item's position within these
                    // search results.
                    bundle.putString("uuid", itemList.get(position).getUuid());
                    bundle.putInt("position", position);
                    Intent newItemIntent = new Intent(aSearch.this, aItemEdit.class);
                    newItemIntent.putExtras(bundle);
                    startActivity(newItemIntent);
                }
            }

        });

        // List rows use the same swipe detector for touch; taps go to SearchItemClickListener,
        // which is constructed with this activity.
        listListView.setOnTouchListener(swipeListener);
        listListView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    /**
     * Deletes the list at position in listList and slides its row view out. A list that has items
     * gets status 13 on its List row and on every Item row with that listid; a list with no items
     * gets status 14 instead, shown with the permanently-deleted toast. listCursor, openedDatabase
     * and database must already be open, which a prior loadLists and loadItems provide. The
     * context-menu delete paths repeat these same steps inline.
     */
    final void deleteList(final int position, View view) {
        AnimationListener animationListener;

        // The list cursor and its connection are closed, and a fresh connection is opened before
        // the list's items are counted.
        listCursor.close();
        openedDatabase.close();
        openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

        // listName holds the List uuid (see loadLists), so this selects the items belonging to
        // that list. The result lands in listCursor, which no longer holds list rows afterwards.
        listCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(position).getListName()) }, null, null, "createdate DESC");
        // Example: a list with 3 items gets status 13 on its List row and on all 3 Item rows; a
        // list with 0 items gets status 14 and no item writes.
        if (listCursor.getCount() > 0) {
            ContentValues listValues = new ContentValues();
            listValues.put("status", 13);
            // The List row is written through database, the loadItems connection, while the count
            // above came from openedDatabase.
            database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(position).getListName()) });
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

            // The connection is reopened once more before the items are walked; the Item status
            // writes below go through this new connection.
            openedDatabase.close();
            openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

            // This local cursor shadows the itemCursor field, so the field's item search results
            // stay untouched. The local cursor is closed right after the loop.
            Cursor itemCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(position).getListName()) }, null, null, "createdate DESC");
            if (itemCursor.moveToFirst()) {
                do {
                    ContentValues itemValues = new ContentValues();
                    itemValues.put("status", 13);
                    // Each item is updated by its uuid in a separate statement, one write per row,
                    // all setting status 13.
                    openedDatabase.update("Item", itemValues, "uuid = ?", new String[] { String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid"))) });
                } while (itemCursor.moveToNext());
            }
            itemCursor.close();
        }
        else {
            ContentValues listValues = new ContentValues();
            listValues.put("status", 14);
            database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(position).getListName()) });
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
        }
        // Same deferred removal as the item swipe: the row leaves listList and the adapter only
        // after the slide-out has ended.
        animationListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listList.remove(position);
                        listAdapter.notifyDataSetChanged();

                        // When the last list result has been removed, the list header, list view
                        // and empty text are all shown, matching the zero-row state of loadLists.
                        if (listList.size() == 0) {

                            listHeaderText.setVisibility(View.VISIBLE);
                            listListView.setVisibility(View.VISIBLE);
                            emptyListText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // The slide-out plays on the view passed in by the caller, which should be the row at
        // position.
        final Animation animation = AnimationUtils
                .loadAnimation(this, R.anim.slideouttorightitem);
        animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 7) {
                    animation.cancel(); // cancel the animation
                }
            }
        }, 2000);
    }

    /**
     * Replaces itemList with the items whose text contains packText, in the user's chosen order,
     * and installs a new ItemAdapter. Only statuses 1, 11 and 12 match, and only items whose List
     * has password = 0, so items of password-protected lists never appear here even though those
     * lists can appear in the list results. An empty packText gives the pattern '%%', which
     * matches every non-null item text.
     */
    @SuppressLint("NewApi")
    private void loadItems(final String packText) {

        // Load Items.
        ArrayAdapter<String> itemArray = new ArrayAdapter<String>(this, R.layout.itemrow);

        // The old rows are cleared before the query runs, so itemList never mixes results from two
        // searches.
        itemList.clear();
        // The previous cursor and connection are closed before reopening, so each call leaves one
        // of each open.
        if (itemCursor != null) itemCursor.close();
        if (database != null) database.close();
        database = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

        // Check Sort
        SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // sortBy is read on every call, so a change made in settings applies to the next keystroke
        // or reload. When the key is missing, the value defaults to NewestFirst.
        String orderby = prefs.getString("sortBy", "NewestFirst");

        // Sort mapping: OldestFirst gives createdate, NewestFirst gives createdate DESC,
        // DescriptionAsc and DescriptionDesc sort the item text ignoring case, and LastChanged
        // gives updatedate DESC. Any other value falls through to createdate ascending, the same
        // as OldestFirst.
        if (orderby.toString().equals("OldestFirst")) {
            // packText is bound as an argument rather than spliced into the SQL; for 'milk' the
            // bound pattern is '%milk%'. A '%' or '_' typed by the user still acts as a LIKE
            // wildcard.
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate");
        }
        else if (orderby.toString().equals("NewestFirst")) {
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate DESC");
        }
        else if (orderby.toString().equals("DescriptionAsc")) {
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "item COLLATE NOCASE ASC");
        }
        else if (orderby.toString().equals("DescriptionDesc")) {
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "item COLLATE NOCASE DESC");
        }
        else if (orderby.toString().equals("LastChanged")) {
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "updatedate DESC");
        }
        else {
            itemCursor = database.query("Item", null,
                    "item LIKE ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0)",
                    new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate");
        }

        // moveToFirst returns false for zero rows, which sends control to the empty-state branch.
        if (itemCursor.moveToFirst()) {
            int listCount = itemCursor.getCount();
            do {
                // Each row becomes an ItemData with uuid, text, marked, reminder, listid and
                // listname. The later swipe and menu actions read uuid, marked, text and listid
                // from these objects.
                ItemData item = new ItemData();
                item.setUuid(itemCursor.getString(itemCursor.getColumnIndex("uuid")));
                item.setText(itemCursor.getString(itemCursor.getColumnIndex("item")));
                item.setMarked(itemCursor.getInt(itemCursor.getColumnIndex("marked")));
                item.setReminder(itemCursor.getInt(itemCursor.getColumnIndex("reminder")));
                item.setListId(itemCursor.getString(itemCursor.getColumnIndex("listid")));
                item.setListName(itemCursor.getString(itemCursor.getColumnIndex("listname")));
                itemList.add(item);
                itemArray.add(itemCursor.getString(itemCursor.getColumnIndex("item")));

            } while (itemCursor.moveToNext());

            // With results, the header and list are shown and the empty text is hidden.
            itemHeaderText.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.VISIBLE);
            emptyItemText.setVisibility(View.GONE);
        }
        else {
            // With no results, the header, list view and empty text are all shown. This is the
            // same state the swipe and menu removal paths set when the last row goes.
            itemHeaderText.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.VISIBLE);
            emptyItemText.setVisibility(View.VISIBLE);
        }

        // The theme handed to the adapter comes from the Application object, as in onCreate.
        final Main globalVariable = (Main) getApplication();
        itemAdapter = new ItemAdapter(aSearch.this, itemList, globalVariable.getTheme());
        // The new adapter is told a search is active and is given the current term on every
        // rebuild.
        itemAdapter.setSearchActive(true);
        itemAdapter.setSearchText(packText);
        itemListView.setAdapter(itemAdapter);
    }

    /**
     * Replaces listList with the List rows whose name contains packText and whose status is 1, 11
     * or 12, then installs a new ListAdapter. The ordering follows the same sortBy mapping as
     * loadItems, applied to the list, createdate and updatedate columns of List. Unlike loadItems
     * there is no password filter, so protected lists appear, and each row keeps its password
     * value for the context-menu checks.
     */
    @SuppressLint("NewApi")
    private void loadLists(final String packText) {

        // Load Notes.
        ArrayAdapter<String> listsArray = new ArrayAdapter<String>(this, R.layout.listrow);

        listList.clear();

        // Closing and then reopening leaves one cursor and one connection open; the delete paths
        // rely on both being open when they start.
        if (listCursor != null) listCursor.close();
        if (openedDatabase != null) openedDatabase.close();
        openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

        // Check Sort
        SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        String orderby = prefs.getString("sortBy", "NewestFirst");

        // Same mapping as in loadItems, with the list name column in place of the item text; an
        // unknown sortBy value again falls to createdate ascending.
        if (orderby.toString().equals("OldestFirst")) {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate");
        }
        else if (orderby.toString().equals("NewestFirst")) {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate DESC");
        }
        else if (orderby.toString().equals("DescriptionAsc")) {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "list COLLATE NOCASE ASC");
        }
        else if (orderby.toString().equals("DescriptionDesc")) {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "list COLLATE NOCASE DESC");
        }
        else if (orderby.toString().equals("LastChanged")) {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "updatedate DESC");
        }
        else {
            listCursor = openedDatabase.query("List", null, "list LIKE ? AND (status = ? OR status = ? OR status = ?)", new String[] { String.valueOf("%"+packText+"%"), "1", "11", "12" }, null, null, "createdate");
        }

        // Zero rows skip the loop and show the empty-list state below.
        if (listCursor.moveToFirst()) {
            do {
                NoteItem note = new NoteItem();
                // The List uuid is stored through setListName and the password column through
                // setStatus. Every later getListName() and getStatus() on listList reads these two
                // values.
                note.setListName(listCursor.getString(listCursor.getColumnIndex("uuid")));
                note.setText(listCursor.getString(listCursor.getColumnIndex("list")));
                note.setStatus(listCursor.getInt(listCursor.getColumnIndex("password")));
                listList.add(note);
                listsArray.add(listCursor.getString(listCursor.getColumnIndex("list")));

            } while (listCursor.moveToNext());

            // With results, the list header and view are shown and the empty text is hidden.
            listHeaderText.setVisibility(View.VISIBLE);
            listListView.setVisibility(View.VISIBLE);
            emptyListText.setVisibility(View.GONE);
        }
        else {
            // With no results, the header, list view and empty text are all shown.
            listHeaderText.setVisibility(View.VISIBLE);
            listListView.setVisibility(View.VISIBLE);
            emptyListText.setVisibility(View.VISIBLE);
        }

        final Main globalVariable = (Main) getApplication();
        // A new adapter is built on each call, with match highlighting turned on for the current
        // term.
        listAdapter = new ListAdapter(aSearch.this, listList, false, globalVariable.getTheme());
        listAdapter.setHighlightMatches(true);
        listAdapter.setSearchText(packText);
        listListView.setAdapter(listAdapter);
    }


    /**
     * Generates an AES key under a fixed alias in the Android key store, for CBC with PKCS7
     * padding and usable only after user authentication. keyStore and keyGenerator stay set for
     * initCipher. Any key-store, provider or parameter failure is printed and rethrown as
     * KeyInitException; each caller prints it in turn and still goes on to initCipher.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    final void createKey() throws KeyInitException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // load(null) initialises the Android key store, which takes no input stream or
            // password.
            keyStore.load(null);

            // The key spec is supplied only on M and later, the level at which KeyGenParameterSpec
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setUserAuthenticationRequired(true) makes the key usable only after the user has
                // authenticated, which is what gating on the fingerprint CryptoObject depends on.
                keyGenerator.init(new KeyGenParameterSpec.Builder("Bananote", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }

            // A new key is generated on every call, so each fingerprint prompt works with a
            // freshly created key under the same alias.
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            throw new KeyInitException(exc);
        }
    }

    /**
     * Builds an AES/CBC/PKCS7Padding cipher and initialises it for encryption with the key stored
     * under the alias used by createKey. It returns true when the cipher is ready and false when
     * the key store reports the key as permanently invalidated. Any other failure, including a
     * missing algorithm or padding, is thrown as a RuntimeException. keyStore must already have
     * been set by createKey.
     */
    public boolean initCipher() {
        try {
            // The three constants join with slashes into the transformation string
            // 'AES/CBC/PKCS7Padding'.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The store is loaded again before the key is read.
            keyStore.load(null);
            SecretKey key = (SecretKey)keyStore.getKey("Bananote", null);
            // Initialisation is the step where an unusable key surfaces as one of the exceptions
            // below.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // An invalidated key yields false, and every caller then shows no fingerprint prompt
            // at all.
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Returns true only on M or later, when fingerprint hardware is present, USE_FINGERPRINT is
     * granted, at least one fingerprint is enrolled and the keyguard is secure; otherwise it
     * returns false. As a side effect it assigns keyguardManager and fingerprintManager, which the
     * authenticate calls use afterwards.
     */
    public boolean isFingerprintAvailable() {
        boolean isAvailable = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager)
                    getSystemService(KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager)
                            getSystemService(FINGERPRINT_SERVICE);

            // Example: hardware present but permission denied clears hardwareDetected, so the
            // result stays false even with a secure keyguard and enrolled fingerprints.
            boolean hardwareDetected = fingerprintManager.isHardwareDetected();
            if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.USE_FINGERPRINT) !=
                        PackageManager.PERMISSION_GRANTED)
                hardwareDetected = false;
            if (!fingerprintManager.hasEnrolledFingerprints())
                hardwareDetected = false;
            // isAvailable takes the combined flag only when the keyguard is secure; with an
            // insecure lock screen it stays false.
            if (keyguardManager.isKeyguardSecure())
                isAvailable = hardwareDetected;
        }

        return isAvailable;
    }

    /**
     * Plays the slide-from-left pair of animations on leaving, the same pair that Up navigation
     * uses below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    /**
     * Item rows get group 0 with ids 1 to 5 (copy, edit, share, delete, mark important); list rows
     * get group 1 with ids 6 to 8 (view, edit, delete). onContextItemSelected matches some entries
     * by id and others by title, so these ids and titles have to stay in step with it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {

        if (v.getId()==R.id.listItem) {
            menu.add(0, 1, 0, getResources().getString(R.string.action_copy));
            menu.add(0, 2, 1, getResources().getString(R.string.action_edit));
            menu.add(0, 3, 2, getResources().getString(R.string.action_share));
            menu.add(0, 4, 3, getResources().getString(R.string.action_delete));
            menu.add(0, 5, 4, getResources().getString(R.string.action_markasimportant));
        }
        else if (v.getId()==R.id.listList) {
            menu.add(1, 6, 0, getResources().getString(R.string.action_view));
            menu.add(1, 7, 1, getResources().getString(R.string.action_edit));
            menu.add(1, 8, 2, getResources().getString(R.string.action_delete));
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Dispatches each entry of both context menus. info.position indexes itemList for item entries
     * and listList for list entries. The superclass is called first, and the method returns true
     * in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        super.onContextItemSelected(item);

        // The cast holds because both menus are registered on ListViews, which supply
        // AdapterContextMenuInfo.
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // Copy is matched by title. The row's text goes to the clipboard as plain text, with an
        // analytics event sent first.
        if (item.getTitle().equals(getResources().getString(R.string.action_copy))) {
            Tracker tracker;
            GoogleAnalytics analytics;

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("UI");

            hitBuilder.setAction("Context Menu");
            hitBuilder.setLabel("Copy to clipboard");

            tracker.send(hitBuilder.build());

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", itemList.get(info.position).getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemcopiedtoclipboard), Toast.LENGTH_SHORT).show();
        }
        else if (item.getItemId() == 2) {
            // Open item edit screen
            Bundle bundle = new Bundle();
            // Item edit is matched by id 2 rather than by title, because list edit (id 7) carries
            // the same title.
            bundle.putString("uuid", itemList.get(info.position).getUuid());
            bundle.putInt("position", info.position);
            Intent editItemIntent = new Intent(aSearch.this, aItemEdit.class);
            editItemIntent.putExtras(bundle);
            startActivity(editItemIntent);
        }
        else if (item.getTitle().equals(getResources().getString(R.string.action_share))) {
            // Share sends the item text as text/plain through a system chooser, after an analytics
            // event.
            Tracker tracker;
            GoogleAnalytics analytics;

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("UI");

            hitBuilder.setAction("Context Menu");
            hitBuilder.setLabel("Share");

            tracker.send(hitBuilder.build());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, itemList.get(info.position).getText());
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        else if (item.getItemId() == 4 && item.getTitle().equals(getResources().getString(R.string.action_delete))) {
            // Item delete requires both id 4 and the delete title. List delete (id 8) has the same
            // title, fails the id test and falls through to the list branch further down.
            Tracker tracker;
            GoogleAnalytics analytics;

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.setScreenName("aItemView");

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("UI");

            hitBuilder.setAction("Context Menu");
            hitBuilder.setLabel("Delete");

            tracker.send(hitBuilder.build());

            ContentValues values = new ContentValues();
            // Same trash write and deferred slide-out removal as the left-to-right swipe, applied
            // here to info.targetView, the row the menu was opened on.
            values.put("status", 13);
            database.update("Item", values, "uuid = ?", new String[] { String.valueOf(itemList.get(info.position).getUuid()) });
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT).show();

            AnimationListener animationListener = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // info is final and captured, so the removal uses the position from
                            // when the menu was opened.
                            itemList.remove(info.position);
                            itemAdapter.notifyDataSetChanged();

                            if (itemList.size() == 0) {

                                itemHeaderText.setVisibility(View.VISIBLE);
                                itemListView.setVisibility(View.VISIBLE);
                                emptyItemText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            final Animation animation = AnimationUtils
                    .loadAnimation(this, R.anim.slideouttorightitem);
            animation.setAnimationListener(animationListener);
            info.targetView.startAnimation(animation);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > 7) {
                        animation.cancel(); // cancel the animation
                    }
                }
            }, 2000);

        }
        else if (item.getTitle().equals(getResources().getString(R.string.action_markasimportant))) {

            // Same toggle as the right-to-left swipe, updating the item's own List row too.
            int markStatus = itemList.get(info.position).getMarked();

            ContentValues values = new ContentValues();
            // A stored marked value of 1 becomes 0; anything else becomes 1.
            if (markStatus == 1)
                values.put("marked", 0);
            else
                values.put("marked", 1);

            values.put("status", 12);

            Date currentDate = Calendar.getInstance().getTime();

            values.put("updatedate", dateFormat.format(currentDate).toString());

            // The item row is updated by uuid with the new flag, status 12 and the current
            // timestamp.
            database.update("Item", values, "uuid = ?", new String[] { String.valueOf(itemList.get(info.position).getUuid()) });

            ContentValues valuesList = new ContentValues();
            valuesList.put("updatedate", dateFormat.format(currentDate).toString());
            valuesList.put("status", 12);

            database.update("List", valuesList, "uuid = ?", new String[] { String.valueOf(itemList.get(info.position).getListId()) });

            // The reload shows the new flag from the database, using the current query text.
            loadItems(searchEditText.getText().toString().trim());
        }
        else if (item.getTitle().equals(getResources().getString(R.string.action_view))) {

            // getStatus() holds the List password column. A value of 0 opens aItemView at once
            // with the List uuid as listID; any other value requires authentication first.
            if (listList.get(info.position).getStatus() == 0) {
                // Open List
                Bundle bundle = new Bundle();
                bundle.putString("listID", listList.get(info.position).getListName());
                bundle.putInt("listposition", info.position);
                Intent newItemIntent = new Intent(aSearch.this, aItemView.class);
                newItemIntent.putExtras(bundle);
                startActivity(newItemIntent);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
            }
            else{
                // Open List with password protection
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // The providers list is compared by its toString form: a one-element list
                    // holding password prints as [password], and one holding google.com as
                    // [google.com]. Any other form, including a list with more than one provider,
                    // matches neither branch, so nothing opens.
                    String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    if (providerID.equals("[password]")) {

                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        // Popup content comes from popuppassword. The third PopupWindow argument
                        // makes the popup focusable, so its password field can take keyboard
                        // input.
                        View inflatedView = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));

                        final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                        // ADJUST_RESIZE lets the popup's window resize when the soft keyboard
                        // opens.
                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popup.setAnimationStyle(R.style.PopupAnimation);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            popup.setElevation(24f);
                        }
                        // Showing is posted to the listmain view, so it runs on a later pass of
                        // the main loop, after this menu callback has returned.
                        findViewById(R.id.listmain).post(new Runnable()
                        {
                            public void run()
                            {
                                popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                popup.update();
                            }
                        });

                        // The shared field references are replaced with this popup's views; the OK
                        // handler below reads them.
                        passwordEditText = inflatedView.findViewById(R.id.editPassword);
                        progressBar = inflatedView.findViewById(R.id.progressBar);
                        Button buttonok = inflatedView.findViewById(R.id.buttonpsok);
                        buttonok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // A blank password only shows a toast and starts no sign-in.
                                if (!passwordEditText.getText().toString().equals("")) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    firebaseAuth = FirebaseAuth.getInstance();
                                    // The current user's email is signed in again with the typed
                                    // password. The completion listener is registered against this
                                    // activity.
                                    firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEditText.getText().toString())
                                            .addOnCompleteListener(aSearch.this, new OnCompleteListener<Object>() {

                                                @Override
                                                public void onComplete(Task<Object> task) {
                                                    // Success opens the list and dismisses the popup.
                                                    // Failure shows a toast and leaves the popup open
                                                    // for another try; the spinner is hidden in both
                                                    // cases.
                                                    if (task.isSuccessful()) {
                                                        // Open List
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("listID", listList.get(info.position).getListName());
                                                        bundle.putInt("listposition", info.position);
                                                        Intent newItemIntent = new Intent(aSearch.this, aItemView.class);
                                                        newItemIntent.putExtras(bundle);
                                                        startActivity(newItemIntent);
                                                        overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                                                        popup.dismiss();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                    }
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Cancel only dismisses the popup; no list is opened and nothing is
                        // written.
                        Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                        buttoncancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    }
                    else if (providerID.equals("[google.com]")) {
                        // Accounts whose provider prints as [google.com] use the fingerprint
                        // instead. When isFingerprintAvailable is false, nothing is shown and the
                        // action ends silently.
                        if (isFingerprintAvailable()) {
                            try {
                                // A key is generated on each use; if generation fails, the
                                // exception is printed and initCipher still runs.
                                createKey();
                            }
                            catch (KeyInitException e) {
                                e.printStackTrace();
                            }
                            // When initCipher returns false, for example because the key was
                            // invalidated, the path ends without any prompt.
                            if(initCipher()){
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                                // popupfingerprint has a status text, an icon and a cancel button,
                                // but no password field.
                                final View inflatedView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));

                                final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popup.setAnimationStyle(R.style.PopupAnimation);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    popup.setElevation(24f);
                                }
                                findViewById(R.id.listmain).post(new Runnable()
                                {
                                    public void run()
                                    {
                                        popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                        popup.update();
                                    }
                                });

                                // The cancel button only dismisses the popup.
                                Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                                buttoncancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });

                                // Flags 0 and a null handler are passed, so the callbacks arrive
                                // on the main thread. Dismissing the popup, by the cancel button or
                                // otherwise, cancels the CancellationSignal so the sensor stops.
                                fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintManager.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                        // Errors, rejected fingers and help messages all set the
                                        // same failed text and red icon; none of them closes the
                                        // popup.
                                        super.onAuthenticationError(errMsgId, errString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        super.onAuthenticationFailed();
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                        super.onAuthenticationHelp(helpMsgId, helpString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
                                        // Success turns the icon green and, after 500 ms, opens
                                        // the list and dismisses the popup, so the green state
                                        // stays visible briefly.
                                        super.onAuthenticationSucceeded(result);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintpassed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintgreen);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Open List
                                                Bundle bundle = new Bundle();
                                                // info.position is read when the delay ends, against
                                                // the listList at that moment.
                                                bundle.putString("listID", listList.get(info.position).getListName());
                                                bundle.putInt("listposition", info.position);
                                                Intent newItemIntent = new Intent(aSearch.this, aItemView.class);
                                                newItemIntent.putExtras(bundle);
                                                startActivity(newItemIntent);
                                                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                                                popup.dismiss();
                                            }
                                        }, 500);
                                    }
                                }, null);
                            }
                        }
                    }
                }
            }
        }
        else if (item.getItemId() == 7) {
            // Edit

            if (listList.get(info.position).getStatus() == 0) {
                // Open Edit Screen
                Bundle bundle = new Bundle();
                // An unprotected list opens aListEdit with the List uuid under the key uuid (not
                // listID), plus listposition.
                bundle.putString("uuid", listList.get(info.position).getListName());
                bundle.putInt("listposition", info.position);
                Intent newItemIntent = new Intent(aSearch.this, aListEdit.class);
                newItemIntent.putExtras(bundle);
                startActivity(newItemIntent);
            } else {
                // Open Edit Screen with password protection
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    // Same provider test as the view path: [password] gets the password popup,
                    // [google.com] the fingerprint prompt, and any other form does nothing.
                    if (providerID.equals("[password]")) {

                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        // A separate password popup is built for the edit path; its views again
                        // replace the shared passwordEditText and progressBar fields.
                        View inflatedView = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));

                        final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popup.setAnimationStyle(R.style.PopupAnimation);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            popup.setElevation(24f);
                        }
                        findViewById(R.id.listmain).post(new Runnable()
                        {
                            public void run()
                            {
                                popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                popup.update();
                            }
                        });

                        passwordEditText = inflatedView.findViewById(R.id.editPassword);
                        progressBar = inflatedView.findViewById(R.id.progressBar);
                        Button buttonok = inflatedView.findViewById(R.id.buttonpsok);
                        buttonok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!passwordEditText.getText().toString().equals("")) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    firebaseAuth = FirebaseAuth.getInstance();
                                    // The re-sign-in uses the current user's email with the typed
                                    // password, as in the view path.
                                    firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEditText.getText().toString())
                                            .addOnCompleteListener(aSearch.this, new OnCompleteListener<Object>() {

                                                @Override
                                                public void onComplete(Task<Object> task) {
                                                    // A successful sign-in opens aListEdit with the uuid
                                                    // key and dismisses the popup; a failed one keeps
                                                    // the popup open with a toast.
                                                    if (task.isSuccessful()) {
                                                        // List edit
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("uuid", listList.get(info.position).getListName());
                                                        bundle.putInt("listposition", info.position);
                                                        Intent newItemIntent = new Intent(aSearch.this, aListEdit.class);
                                                        newItemIntent.putExtras(bundle);
                                                        startActivity(newItemIntent);
                                                        popup.dismiss();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                    }
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                        buttoncancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    }
                    else if (providerID.equals("[google.com]")) {
                        // The fingerprint route needs the same availability, key and cipher steps
                        // as the view path before any prompt appears.
                        if (isFingerprintAvailable()) {
                            try {
                                createKey();
                            }
                            catch (KeyInitException e) {
                                e.printStackTrace();
                            }
                            if(initCipher()){
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                                final View inflatedView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));

                                final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popup.setAnimationStyle(R.style.PopupAnimation);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    popup.setElevation(24f);
                                }
                                findViewById(R.id.listmain).post(new Runnable()
                                {
                                    public void run()
                                    {
                                        popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                        popup.update();
                                    }
                                });

                                Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                                buttoncancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });

                                // The callbacks match the view path; only the success destination
                                // differs.
                                fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintManager.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                        super.onAuthenticationError(errMsgId, errString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        super.onAuthenticationFailed();
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                        super.onAuthenticationHelp(helpMsgId, helpString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
                                        super.onAuthenticationSucceeded(result);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintpassed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintgreen);

                                        // After the 500 ms delay the edit screen opens for the
                                        // list at info.position and the popup closes.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // List edit
                                                Bundle bundle = new Bundle();
                                                bundle.putString("uuid", listList.get(info.position).getListName());
                                                bundle.putInt("listposition", info.position);
                                                Intent newItemIntent = new Intent(aSearch.this, aListEdit.class);
                                                newItemIntent.putExtras(bundle);
                                                startActivity(newItemIntent);
                                                popup.dismiss();
                                            }
                                        }, 500);
                                    }
                                }, null);
                            }
                        }
                    }
                }
            }

            // The edit analytics event is sent after the branch whatever its outcome, including
            // when authentication is still pending or no prompt was shown.
            Tracker tracker;
            GoogleAnalytics analytics;

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("UI");

            hitBuilder.setAction("Context Menu");
            hitBuilder.setLabel("Edit");

            tracker.send(hitBuilder.build());
        }
        else if (item.getTitle().equals(getResources().getString(R.string.action_delete))) {
            // For list delete, the analytics event is sent first, before any password check.
            Tracker tracker;
            GoogleAnalytics analytics;

            analytics = GoogleAnalytics.getInstance(getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.setScreenName("aListView");

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("UI");

            hitBuilder.setAction("Context Menu");
            hitBuilder.setLabel("Delete");

            tracker.send(hitBuilder.build());

            // Only a password value of exactly 1 asks for authentication; 0 and any other value go
            // straight to the direct delete at the bottom.
            if (listList.get(info.position).getStatus() == 1) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String providerID = FirebaseAuth.getInstance().getCurrentUser().getProviders().toString();
                    if (providerID.equals("[password]")) {

                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        // The password popup for delete is built the same way as for view and
                        // edit.
                        View inflatedView = inflater.inflate(R.layout.popuppassword, (ViewGroup) findViewById(R.layout.listview));

                        final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popup.setAnimationStyle(R.style.PopupAnimation);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            popup.setElevation(24f);
                        }
                        findViewById(R.id.listmain).post(new Runnable()
                        {
                            public void run()
                            {
                                popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                popup.update();
                            }
                        });

                        passwordEditText = inflatedView.findViewById(R.id.editPassword);
                        progressBar = inflatedView.findViewById(R.id.progressBar);
                        Button buttonok = inflatedView.findViewById(R.id.buttonpsok);
                        buttonok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!passwordEditText.getText().toString().equals("")) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    firebaseAuth = FirebaseAuth.getInstance();
                                    // Deletion runs only inside the completion callback, once the
                                    // re-sign-in has succeeded.
                                    firebaseAuth.signInWithEmailAndPassword(FirebaseAuth.getInstance().getCurrentUser().getEmail().toString(), passwordEditText.getText().toString())
                                            .addOnCompleteListener(aSearch.this, new OnCompleteListener<Object>() {

                                                @Override
                                                public void onComplete(Task<Object> task) {
                                                    if (task.isSuccessful()) {
                                                        // Delete list
                                                        AnimationListener animationListener;

                                                        // After a successful re-sign-in, the same steps as
                                                        // deleteList run, with info.targetView as the row to
                                                        // animate.
                                                        listCursor.close();
                                                        openedDatabase.close();
                                                        openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                                                        listCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                                                        // A non-empty list moves to status 13 along with its
                                                        // items; an empty one gets status 14.
                                                        if (listCursor.getCount() > 0) {
                                                            ContentValues listValues = new ContentValues();
                                                            listValues.put("status", 13);
                                                            database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                                                            openedDatabase.close();
                                                            openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                                                            Cursor itemCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                                                            if (itemCursor.moveToFirst()) {
                                                                do {
                                                                    ContentValues itemValues = new ContentValues();
                                                                    itemValues.put("status", 13);
                                                                    openedDatabase.update("Item", itemValues, "uuid = ?", new String[] { String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid"))) });
                                                                } while (itemCursor.moveToNext());
                                                            }
                                                            itemCursor.close();
                                                        }
                                                        else {
                                                            ContentValues listValues = new ContentValues();
                                                            listValues.put("status", 14);
                                                            database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                                                        }
                                                        animationListener = new AnimationListener() {

                                                            @Override
                                                            public void onAnimationStart(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {

                                                                new Handler().post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        listList.remove(info.position);
                                                                        listAdapter.notifyDataSetChanged();

                                                                        if (listList.size() == 0) {

                                                                            listHeaderText.setVisibility(View.VISIBLE);
                                                                            listListView.setVisibility(View.VISIBLE);
                                                                            emptyListText.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        };
                                                        final Animation animation = AnimationUtils
                                                                .loadAnimation(aSearch.this, R.anim.slideouttorightitem);
                                                        animation.setAnimationListener(animationListener);
                                                        info.targetView.startAnimation(animation);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (Build.VERSION.SDK_INT > 7) {
                                                                    animation.cancel(); // cancel the animation
                                                                }
                                                            }
                                                        }, 2000);
                                                        // The popup is dismissed as soon as the writes are
                                                        // done and the slide-out has started.
                                                        popup.dismiss();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordinvalid) + getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
                                                    }
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordblank), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                        buttoncancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    }
                    else if (providerID.equals("[google.com]")) {
                        // The fingerprint route for delete needs the same availability, key and
                        // cipher steps as view and edit.
                        if (isFingerprintAvailable()) {
                            try {
                                createKey();
                            }
                            catch (KeyInitException e) {
                                e.printStackTrace();
                            }
                            if(initCipher()){
                                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                                final View inflatedView = inflater.inflate(R.layout.popupfingerprint, (ViewGroup) findViewById(R.layout.listview));

                                final PopupWindow popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
                                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                popup.setAnimationStyle(R.style.PopupAnimation);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    popup.setElevation(24f);
                                }
                                findViewById(R.id.listmain).post(new Runnable()
                                {
                                    public void run()
                                    {
                                        popup.showAtLocation((View) findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
                                        popup.update();
                                    }
                                });

                                Button buttoncancel = inflatedView.findViewById(R.id.buttonpscancel);
                                buttoncancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        popup.dismiss();
                                    }
                                });

                                // The callbacks show failure the same way as view and edit; only
                                // success performs the deletion.
                                fingerprintManager.authenticate(cryptoObject, FingerprintPopupSignal.cancelledOnDismiss(popup), 0, new FingerprintManager.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                        super.onAuthenticationError(errMsgId, errString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        super.onAuthenticationFailed();
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                        super.onAuthenticationHelp(helpMsgId, helpString);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintfailed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintred);
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
                                        super.onAuthenticationSucceeded(result);
                                        TextView textView = inflatedView.findViewById(R.id.textfingerprint);
                                        textView.setText(getResources().getString(R.string.fingerprintpassed));
                                        ImageView imageView = inflatedView.findViewById(R.id.imagefingerprint);
                                        imageView.setImageResource(R.drawable.fingerprintgreen);

                                        // After the 500 ms success delay, the same deletion steps
                                        // as deleteList run and then the popup is dismissed.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnimationListener animationListener;

                                                listCursor.close();
                                                openedDatabase.close();
                                                openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                                                // This runs against the listList and connections
                                                // current when the delay ends, reopening
                                                // openedDatabase before counting the list's items.
                                                listCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                                                if (listCursor.getCount() > 0) {
                                                    ContentValues listValues = new ContentValues();
                                                    listValues.put("status", 13);
                                                    database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                                                    openedDatabase.close();
                                                    openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                                                    Cursor itemCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                                                    if (itemCursor.moveToFirst()) {
                                                        do {
                                                            ContentValues itemValues = new ContentValues();
                                                            itemValues.put("status", 13);
                                                            openedDatabase.update("Item", itemValues, "uuid = ?", new String[] { String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid"))) });
                                                        } while (itemCursor.moveToNext());
                                                    }
                                                    itemCursor.close();
                                                }
                                                else {
                                                    ContentValues listValues = new ContentValues();
                                                    listValues.put("status", 14);
                                                    database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                                                }
                                                animationListener = new AnimationListener() {

                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                listList.remove(info.position);
                                                                listAdapter.notifyDataSetChanged();

                                                                if (listList.size() == 0) {

                                                                    listHeaderText.setVisibility(View.VISIBLE);
                                                                    listListView.setVisibility(View.VISIBLE);
                                                                    emptyListText.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                    }
                                                };
                                                final Animation animation = AnimationUtils
                                                        .loadAnimation(aSearch.this, R.anim.slideouttorightitem);
                                                animation.setAnimationListener(animationListener);
                                                info.targetView.startAnimation(animation);
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (Build.VERSION.SDK_INT > 7) {
                                                            animation.cancel(); // cancel the animation
                                                        }
                                                    }
                                                }, 2000);
                                                popup.dismiss();
                                            }
                                        }, 500);
                                    }
                                }, null);
                            }
                        }
                    }
                }
            }
            else {
                // Unprotected list: deleted at once, following the same steps as deleteList with
                // info.targetView as the animated row.
                AnimationListener animationListener;

                listCursor.close();
                openedDatabase.close();
                openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                // Items are counted by the List uuid held in listName; the count chooses between
                // status 13 and status 14.
                listCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                if (listCursor.getCount() > 0) {
                    ContentValues listValues = new ContentValues();
                    listValues.put("status", 13);
                    database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditemsmovedtotrash), Toast.LENGTH_SHORT).show();

                    openedDatabase.close();
                    openedDatabase = openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                    // A local cursor walks the list's items so that each can be moved to status
                    // 13.
                    Cursor itemCursor = openedDatabase.query("Item", null, "listid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) }, null, null, "createdate DESC");
                    if (itemCursor.moveToFirst()) {
                        do {
                            ContentValues itemValues = new ContentValues();
                            itemValues.put("status", 13);
                            openedDatabase.update("Item", itemValues, "uuid = ?", new String[] { String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("uuid"))) });
                        } while (itemCursor.moveToNext());
                    }
                    itemCursor.close();
                }
                else {
                    ContentValues listValues = new ContentValues();
                    listValues.put("status", 14);
                    database.update("List", listValues, "uuid = ?", new String[] { String.valueOf(listList.get(info.position).getListName()) });
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.listpermdeleted), Toast.LENGTH_SHORT).show();
                }
                animationListener = new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The row leaves listList only after its slide-out has ended,
                                // using the position captured when the menu opened.
                                listList.remove(info.position);
                                listAdapter.notifyDataSetChanged();

                                if (listList.size() == 0) {

                                    listHeaderText.setVisibility(View.VISIBLE);
                                    listListView.setVisibility(View.VISIBLE);
                                    emptyListText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                };
                final Animation animation = AnimationUtils
                        .loadAnimation(this, R.anim.slideouttorightitem);
                animation.setAnimationListener(animationListener);
                info.targetView.startAnimation(animation);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT > 7) {
                            animation.cancel(); // cancel the animation
                        }
                    }
                }, 2000);
            }
        }

        // true marks every selection as consumed, including ones that no branch matched.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the search action bar menu, whose settings and trash items are handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.action_bar_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each connection is closed only if it exists and is still open, so a screen that never
        // ran a search closes nothing.
        if (database != null && database.isOpen())
            database.close();
        if (openedDatabase != null && openedDatabase.isOpen())
            openedDatabase.close();
        // Earlier cursors are closed when these fields are reassigned, so only the last two are
        // left to close here.
        if (listCursor != null && !listCursor.isClosed())
            listCursor.close();
        if (itemCursor != null && !itemCursor.isClosed())
            itemCursor.close();
    }

    /**
     * Settings and trash open with a source extra of search; Up returns to aListView.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent settingsIntent = new Intent(aSearch.this, aSettings.class);
            Bundle bSettings = new Bundle();
            // The source extra tells the settings screen that it was opened from search.
            bSettings.putString("source", "search");
            settingsIntent.putExtras(bSettings);
            startActivity(settingsIntent);
            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);

            return true;
        }
        else if (id == android.R.id.home) {

            Intent intent = new Intent(aSearch.this, aListView.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an aListView already in the task and removes any
            // activities above it; finish then ends this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);

            return true;
        }
        else if (id == R.id.action_trashcan) {

            // Open Trashcan
            Intent trashIntent = new Intent(aSearch.this, aTrash.class);
            Bundle bTrash = new Bundle();
            // The trash screen also receives source search.
            bTrash.putString("source", "search");
            trashIntent.putExtras(bTrash);
            startActivity(trashIntent);
            overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When the application's premium flag is set, only the item results are reloaded for the
     * current text, and the flag is cleared so that one set causes one reload. With an empty box
     * loadItems still runs with the pattern '%%' and shows every matching item.
     */
    @Override
    public void onResume() {
        super.onResume();

        Main appState = ((Main)this.getApplication());

        if (appState.isPremium()) {
            loadItems(searchEditText.getText().toString().trim());
            appState.setPremium(false);
        }

    }

}
