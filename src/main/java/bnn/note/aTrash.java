/*
 * Lists trashed items from Data.db, meaning Item rows with status 0 or 13, newest createdate
 * first. The user can restore a row or set it to status 14, through a context menu or a horizontal
 * swipe reported by SwipeDetector. Restoring writes status 12 to the item and its parent list,
 * then reschedules the item's reminder through ReminderScheduler. Setting 14 also marks the parent
 * list 14 when no other items remain and the list is itself at 0 or 13. mainDb carries loads and
 * writes, queryDb the lookups, and onDestroy closes both.
 */
package bnn.note;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class aTrash extends AppCompatActivity
{
    /**
     * Both handles open the same Data.db file. loadItems reopens mainDb, and every status update
     * goes through it, so loadItems must run before any handler writes. The restore and delete
     * paths close and reopen queryDb before each lookup.
     */
    SQLiteDatabase 
    mainDb,
    queryDb;

    /**
     * itemCursor holds loadItems' trash query until a restore or delete closes it and reuses the
     * field for its own query. listCursor is used only by restoreItem.
     */
    Cursor 
    itemCursor,
    listCursor;
    
    private TrashAdapter adapter;
    /**
     * The handlers index this list with the ListView position, so its order must stay the order
     * loadItems read the rows in.
     */
    private List<ItemData> items;
    private ListView listView;
    private TextView emptyView;
    /**
     * Created in the constructor and set as the list's touch listener in onCreate. The item-click
     * handler asks it whether the tap ended a swipe and in which direction.
     */
    private SwipeDetector swipeListener;

    private RelativeLayout mainLayout, tutorialLayout;
    private Button tutorialButton;

    // Constructor
    public aTrash()
    {
        swipeListener = new SwipeDetector();

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Rebuilds items from scratch and closes the previous cursor and mainDb before reopening them.
     * If at least one row comes back, a new TrashAdapter wraps the same items list; if none do,
     * the adapter is removed and the empty view shown.
     */
    private void loadItems()
    {
        ArrayAdapter
        <String> adapter = new ArrayAdapter<String>(aTrash.this, R.layout.listrow);

        items.clear();

        if(itemCursor != null) itemCursor.close();
        if(mainDb != null) mainDb.close();
        mainDb = openOrCreateDatabase("Data.db",MODE_PRIVATE,null);
        // Only statuses 0 and 13 are shown, ordered by createdate descending; rows set to 12 or 14
        // drop out on the next load.
        itemCursor = mainDb.query("Item",null,"status = ? OR status = ?",new String[]{"0", "13"},null,null,"createdate DESC");

        if(itemCursor.moveToFirst())
        {
            itemCursor.getCount();

            do 
            {
                ItemData item = new ItemData();
                
                item.setUuid(itemCursor.getString(itemCursor.getColumnIndex("uuid")));
                item.setItem(itemCursor.getString(itemCursor.getColumnIndex("item")));
                item.setListId(itemCursor.getString(itemCursor.getColumnIndex("listid")));
                
                items.add(item);
                
                adapter.add(itemCursor.getString(itemCursor.getColumnIndex("item")));
            }

            while (itemCursor.moveToNext());

            emptyView.setVisibility(View.INVISIBLE);

            this.adapter = new TrashAdapter(this, items);

            listView.setAdapter(this.adapter);
        }
        
        else
        {

            // Clearing the adapter removes rows left from an earlier load when the trash is now
            // empty.
            listView.setAdapter(null);

            emptyView.setVisibility(View.VISIBLE);
        }		
    }

    /**
     * Changes only the List row's status, through mainDb, so loadItems must have opened mainDb
     * before this is called.
     */
    public void deleteListPermanently(String listID)
    {
        ContentValues 
        value = new ContentValues();

        value.put("status",14);

        mainDb.update("List", value, "uuid = ?", new String[]{String.valueOf(listID)});
    }

    /**
     * itemID is the row position in items, not a uuid. Each lookup runs on a freshly opened
     * queryDb, after the item's status 12 is written.
     */
    public void restoreItem(int itemID, View view)
    {
        ContentValues 
        value = new ContentValues();

        value.put("status",12);
        mainDb.update("Item", value, "uuid = ?", new String[]{String.valueOf(items.get(itemID).getUuid())});

        if(listCursor != null) listCursor.close();
        if(queryDb != null) queryDb.close();
        queryDb = openOrCreateDatabase("Data.db",0,null);
        listCursor = queryDb.query("List", null, "uuid = ?", new String[]{String.valueOf(items.get(itemID).getListId())}, null, null, "createdate DESC");
        if(listCursor.moveToFirst())
        {
            // When the parent List row exists, it gets status 12 as well; a missing list is
            // skipped.
            restoreList(listCursor.getString(listCursor.getColumnIndex("uuid")));
        }


        String
        listName = "";

        listCursor.close();
        // The list is queried again after restoreList to read its name. If the row is missing,
        // listName stays empty and is passed on that way.
        listCursor = queryDb.query("List", null, "uuid = ?", new String[]{String.valueOf(items.get(itemID).getListId())}, null, null, "createdate DESC");

        if(listCursor.moveToFirst())
        {
            listName = listCursor.getString(listCursor.getColumnIndex("list"));
        }


        itemCursor.close();
        // The item is re-read to get its reminder columns; second is fixed at 0. Any negative
        // stored field leaves that part of the alarm at the current time, as ReminderScheduler
        // does.
        itemCursor = queryDb.query("Item",null,"uuid = ?",new String[]{String.valueOf(items.get(itemID).getUuid())},null,null,"createdate DESC");

        if(itemCursor.moveToFirst())
        {
            ReminderScheduler reminderScheduler = new ReminderScheduler
            (
                getApplicationContext(),
                itemCursor.getInt(itemCursor.getColumnIndex("reminderrepeats")),
                itemCursor.getInt(itemCursor.getColumnIndex("reminderday")),
                itemCursor.getInt(itemCursor.getColumnIndex("remindermonth")),
                itemCursor.getInt(itemCursor.getColumnIndex("reminderyear")),
                itemCursor.getInt(itemCursor.getColumnIndex("reminderhour")),
                itemCursor.getInt(itemCursor.getColumnIndex("reminderminute")),
                0
            );

            reminderScheduler.schedule
            (
                itemCursor.getString(itemCursor.getColumnIndex("item")),
                listName,
                itemCursor.getString(itemCursor.getColumnIndex("uuid"))
            );
        }

        Main application = (Main) getApplication();

        application.setPremium(true);

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemrestored), Toast.LENGTH_SHORT).show();

        // The reload is posted rather than called directly, so loadItems runs after the animation
        // callback returns.
        final Animation.AnimationListener 
        slideAnimationHandler = new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                new Handler().post(new Runnable()
                {
                    public void run()
                    {
                        loadItems();
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };

        final Animation 
        slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slideouttoleftitem);

        slideOutToLeft.setAnimationListener(slideAnimationHandler);
        view.startAnimation(slideOutToLeft);

        // Animation.cancel exists only from API 8, hence the version check. The slide is cancelled
        // if it is still running 2000 ms after it starts.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if(Build.VERSION.SDK_INT > 7)
                {
                    slideOutToLeft.cancel();
                }
            }
        }, 2000);
    }

    public void restoreList(String listID)
    {
        ContentValues 
        value = new ContentValues();

        value.put("status",12);

        mainDb.update("List", value, "uuid = ?", new String[]{String.valueOf(listID)});
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Uses the same slide pair as the home button in onOptionsItemSelected.
        overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo 
        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                
        // The action is chosen by title text, not by the ids 1 and 2 from onCreateContextMenu, so
        // both places must use the same string resources. The method always returns true.
        if(item.getTitle().equals(getResources().getString(R.string.action_restore)))
        {
            //Get the shared tracker instance.
            Tracker tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aTrash");
    
            HitBuilders.EventBuilder dBuilder = new HitBuilders.EventBuilder();
    
            tracker.send
            (
                dBuilder.setCategory("UI")
                .setAction("Context Menu")
                .setLabel("Restore")
                .build()
            );

            restoreItem(info.position, info.targetView);
        } 
        
        else if(item.getTitle().equals(getResources().getString(R.string.action_delete)))
        {
            //Get the shared tracker instance.
            Tracker tracker = GoogleAnalytics.getInstance(this.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aTrash");
    
            HitBuilders.EventBuilder dBuilder = new HitBuilders.EventBuilder();
    
            tracker.send
            (
                dBuilder.setCategory("UI")
                .setAction("Context Menu")
                .setLabel("Permanently Delete")
                .build()
            );

            ContentValues 
            value = new ContentValues();
            
            value.put("status",14);
            
            // Example: a list has two items, one already at 14. Marking the other leaves a count
            // of 0 below, so the list itself is checked next. A list whose status is neither 0 nor
            // 13 is left alone.
            mainDb.update("Item", value, "uuid = ?", new String[]{String.valueOf(items.get(info.position).getUuid())});

            // This closes the cursor from loadItems; until the next load, itemCursor holds the
            // count query.
            itemCursor.close();
            if(queryDb != null) queryDb.close();
            queryDb = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
            itemCursor = queryDb.query("Item", null, "listid = ? AND status != ?", new String[]{String.valueOf(items.get(info.position).getListId()), "14"}, null, null, "createdate DESC");
            if(itemCursor.getCount() == 0)
            {
                Cursor trashedList = queryDb.query("List", null, "uuid = ? AND (status = ? OR status = ?)", new String[]{String.valueOf(items.get(info.position).getListId()), "0", "13"}, null, null, "createdate DESC");
                if(trashedList.getCount() > 0)
                {
                    deleteListPermanently(items.get(info.position).getListId());
                }
                trashedList.close();
            }

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.itempermdeleted), Toast.LENGTH_SHORT).show();

            final Animation.AnimationListener 
            slideAnimationHandler = new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation animation)
                {
                    new Handler().post(new Runnable() 
                    {
                        public void run()
                        {
                            loadItems();
                        }
                    });
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationStart(Animation animation)
                {
                }
            };

            final Animation 
            slideOutToRight = AnimationUtils.loadAnimation(this, R.anim.slideouttorightitem);

            slideOutToRight.setAnimationListener(slideAnimationHandler);

            info.targetView.startAnimation(slideOutToRight);

            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if(Build.VERSION.SDK_INT > 7)
                    {
                        slideOutToRight.cancel();

                    }
                }
            }, 2000);
        }
        
        return true;
    }

    /**
     * The theme is set before setContentView so the layout inflates with it. loadItems runs last
     * because it needs listView and emptyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Main application = ((Main)getApplication());

        setTheme(application.getThemeStyle());

        setContentView(R.layout.trash);

        getSupportActionBar().setTitle(getResources().getString(R.string.titletrashcan));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        Intent 
        intent = getIntent();

        intent.getStringExtra("source");
        intent.getStringExtra("listID");

        items = new ArrayList<ItemData>();

        listView = (ListView)findViewById(R.id.listItem);

        emptyView = (TextView) findViewById(R.id.textEmpty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id)
            {
                // A tap that did not end a swipe does nothing here. A left-to-right swipe sets
                // status 14, and a right-to-left swipe calls restoreItem.
                if(swipeListener.isSwiping())
                {
                    if(swipeListener.getDirection() == SwipeDetector.Direction.LR)
                    {
                        //Get the shared tracker instance.
                        Tracker
                        tracker = GoogleAnalytics.getInstance(aTrash.this.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
                        tracker.setScreenName("aTrash");

                        HitBuilders.EventBuilder dBuilder = new HitBuilders.EventBuilder();

                        tracker.send(
                            dBuilder.setCategory("UI")
                            .setAction("Swipe")
                            .setLabel("Left to Right Permanently Delete")
                            .build()
                        );

                        ContentValues 
                        value = new ContentValues();

                        value.put("status",14);

                        // Same steps as the context-menu path, including the check that may set
                        // the parent list to 14.
                        mainDb.update("Item", value, "uuid = ?", new String[]{String.valueOf(items.get(position).getUuid())});

                        itemCursor.close();
                        if(queryDb != null) queryDb.close();
                        queryDb = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                        itemCursor = queryDb.query("Item", null, "listid = ? AND status != ?", new String[]{String.valueOf(items.get(position).getListId()), "14"}, null, null, "createdate DESC");
                        if(itemCursor.getCount() == 0)
                        {
                            Cursor trashedList = queryDb.query("List", null, "uuid = ? AND (status = ? OR status = ?)", new String[]{String.valueOf(items.get(position).getListId()), "0", "13"}, null, null, "createdate DESC");
                            if(trashedList.getCount() > 0)
                            {
                                deleteListPermanently(items.get(position).getListId());
                            }
                            trashedList.close();
                        }

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.itempermdeleted), Toast.LENGTH_SHORT).show();

                        final Animation.AnimationListener 
                        slideAnimationHandler = new Animation.AnimationListener()
                        {
                            public void onAnimationEnd(Animation animation)
                            {
                                new Handler().post(new Runnable() 
                                {
                                    public void run()
                                    {
                                        // Unlike the other paths, this one does not reload. It
                                        // removes the captured position from items in place and
                                        // notifies the adapter, which wraps the same list.
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();

                                        if(items.size() == 0)
                                        {
                                            listView.setVisibility(View.VISIBLE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }

                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            public void onAnimationStart(Animation animation)
                            {
                            }
                        };

                        final Animation 
                        slideOutToRight = AnimationUtils.loadAnimation(aTrash.this, R.anim.slideouttorightitem);

                        slideOutToRight.setAnimationListener(slideAnimationHandler);

                        childView.startAnimation(slideOutToRight);

                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if(Build.VERSION.SDK_INT > 7)
                                {
                                    slideOutToRight.cancel();
                                }
                            }
                        }, 2000);
                    }

                    else if(swipeListener.getDirection() == SwipeDetector.Direction.RL)
                    {
                        //Get the shared tracker instance.
                        Tracker tracker = GoogleAnalytics.getInstance(aTrash.this.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
                        tracker.setScreenName("aTrash");

                        HitBuilders.EventBuilder dBuilder = new HitBuilders.EventBuilder();

                        tracker.send(
                            dBuilder.setCategory("UI")
                            .setAction("Swipe")
                            .setLabel("Right to Left Restore")
                            .build()
                        );

                        restoreItem(position, childView);
                    }
                }
            }
        });

        registerForContextMenu(listView);

        // When the application flag is set, every direct child of the main layout is disabled and
        // the tutorial layout shown. The button re-enables them and hides the tutorial, and the
        // flag is cleared right away.
        if(((Main)getApplication()).isBackupEnabled())
        {
            mainLayout = (RelativeLayout)findViewById(R.id.trashmain);

            for(int i = 0;i < mainLayout.getChildCount();i++)
            {
                mainLayout.getChildAt(i).setEnabled(false);
            }

            tutorialLayout = (RelativeLayout)findViewById(R.id.relativeTutorial);
            tutorialLayout.setEnabled(true);
            tutorialLayout.setVisibility(View.VISIBLE);

            tutorialButton = (Button)findViewById(R.id.buttonTutorial);

            tutorialButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    for(int i = 0;i < mainLayout.getChildCount();i++)
                    {
                        mainLayout.getChildAt(i).setEnabled(true);

                        tutorialLayout.setEnabled(false);
                        tutorialLayout.setVisibility(View.GONE);
                    }
                }
            }
            );

            ((Main)getApplication()).setBackupEnabled(false);
        }

        listView.setOnTouchListener(swipeListener);

        // Kept hidden until loadItems decides whether the list is empty.
        emptyView.setVisibility(View.INVISIBLE);

        loadItems();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Item ids 1 and 2 with order 0 and 1 put restore first; onContextItemSelected matches on
        // these titles.
        menu.add(0,1,0,getResources().getString(R.string.action_restore));
        menu.add(0,2,1,getResources().getString(R.string.action_delete));

        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The null and open checks let this run even when loadItems never ran or a handle was
        // already closed by reopening.
        if(mainDb != null)
        {
            if(mainDb.isOpen())
            {
                mainDb.close();
            }
        }

        if(queryDb != null)
        {
            if(queryDb.isOpen())
            {
                queryDb.close();
            }
        }

        if(itemCursor != null)
        {
            if(!itemCursor.isClosed())
            {
                itemCursor.close();
            }
        }

        if(listCursor != null)
        {
            if(!listCursor.isClosed())
            {
                listCursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing aListView in
                // the task, and finish drops this screen as well.
                Intent 
                intent = new Intent(this, aListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
