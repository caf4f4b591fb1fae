/*
 * Shows the items that are marked (marked = 1) and have status 1, 11 or 12, taken from lists whose
 * password column is 0, reading them from the local SQLite file Data.db in the order named by the
 * sortBy preference. loadItems reopens the database, rebuilds the shared items list and binds a
 * fresh ItemAdapter to it. Taps, swipes and context-menu entries then act on items by position:
 * trashing writes status 13 and removes the row after a slide animation, toggling the mark writes
 * status 12 to the item and its list and then reloads. Any such change sets listChanged, so Back
 * and Up restart aListView rather than simply finishing. onResume reloads when the application's
 * premium flag is set and then clears that flag.
 */
package bnn.note;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class aItemViewImportant extends AppCompatActivity {

	/**
	 * Row data in display order; the adapter is built on this same list, so a click or
	 * context-menu position indexes straight into it, and removing an entry here and notifying the
	 * adapter is what drops a row from the screen.
	 */
	private List<ItemData> items;
	private ListView listView;
	private ItemAdapter adapter;
	private TextView emptyView;
	private SwipeDetector swipeListener = new SwipeDetector();
	/**
	 * Scroll target for the first load, read from the "position" extra and defaulting to 0.
	 */
	private int position;
	/**
	 * 0 until this screen or its caller (through the "listchanged" extra) changes data; 1 makes
	 * Back and Up return to aListView with CLEAR_TOP.
	 */
	private int listChanged;
	/**
	 * SQL text appended directly after "password = 0" inside the list subquery; the empty default
	 * adds nothing, leaving the subquery as password = 0.
	 */
	private String category = "";
	Cursor cursor;
	SQLiteDatabase database;
	/**
	 * Produces the updatedate strings written by the mark toggle, as year-month-day then 24-hour
	 * time to the second, so text ordering matches time ordering for the LastChanged sort.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private void share(){
    	// With nothing to share, a toast is shown and no chooser is opened.
    	if (items.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.emptylist), Toast.LENGTH_SHORT).show();
		}
    	else {    		
	    	// The shared text is the getSupportActionBar().getSubtitle() text followed by one " - item" line per entry. For
	    	// example, a title plus items A and B gives three lines: the title, " - A", " - B".
	    	String shareString = getSupportActionBar().getSubtitle().toString();
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			for (ItemData li : items) {        					      		
				shareString = shareString + System.getProperty("line.separator") + " - " + li.getItem();
	        }
			i.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
	    	startActivity(Intent.createChooser(i, getResources().getString(R.string.sharevia)));  
    	}
    }	
	
	@SuppressLint("NewApi")
	private void loadItems(final int scrollPosition){		
		// Rebuilds the list by clearing items, querying with the current sort and category, and
		// attaching a new ItemAdapter, then scrolls smoothly to scrollPosition once the ListView
		// has processed the new adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.itemrow);					
		// Cleared rather than replaced because pending removal callbacks and the previous adapter
		// hold this same list object.
		items.clear();		
		// The database is reopened on every load; the previous handle is closed first, and
		// onDestroy closes the last one.
		if (database != null) database.close();
		database = this.openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
		
		// Get sortBy from shared preferences
		SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    	// A missing preference counts as NewestFirst, meaning createdate descending.
    	String sortBy = sharedPref.getString("sortBy", "NewestFirst");
    	
    	// Each branch runs the same filter and differs only in ORDER BY; an unrecognised value
    	// falls to the final branch, which sorts by createdate ascending, the same as OldestFirst.
    	if (sortBy.toString().equals("OldestFirst")){
    		// The three status arguments fill the OR group, so a row qualifies with marked = 1 and
    		// status 1, 11 or 12; rows given status 13 by a trash action stop matching on the next
    		// load.
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "createdate");
    	}
    	else if (sortBy.toString().equals("NewestFirst")){
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "createdate DESC");	
    	}
    	else if (sortBy.toString().equals("LastChanged")){
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "updatedate DESC");	
    	}
    	else if (sortBy.toString().equals("DescriptionAsc")){
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "item COLLATE NOCASE ASC");	
    	}
    	else if (sortBy.toString().equals("DescriptionDesc")){
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "item COLLATE NOCASE DESC");	
    	}
    	else {
    		cursor = database.query("Item", null, "marked = ? AND (status = ? OR status = ? OR status = ?) AND listid IN (SELECT uuid from List where password = 0" + category + ")", new String[] {"1", "1", "11", "12"}, null, null, "createdate");
    	}		
		
		// With no rows, both the list and the empty message are made visible; the empty list
		// simply shows nothing over the message.
		if (cursor.moveToFirst()) {	
			// Each column is looked up by name on every row, so the result depends on the Item
			// table having uuid, item, marked, reminder, listid and listname columns.
			int cursorCount = cursor.getCount();
			do {												
				// Build an item from the current row
				ItemData li = new ItemData();										
				li.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));	
				li.setItem(cursor.getString(cursor.getColumnIndex("item")));
				li.setMarked(cursor.getInt(cursor.getColumnIndex("marked")));
				li.setReminder(cursor.getInt(cursor.getColumnIndex("reminder")));
				li.setListId(cursor.getString(cursor.getColumnIndex("listid")));
				li.setListName(cursor.getString(cursor.getColumnIndex("listname")));			
				items.add(li);	
			    adapter.add(cursor.getString(cursor.getColumnIndex("item")));				
			} while (cursor.moveToNext());						
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}	
		// The cursor is closed once items holds copies of every value, so nothing afterwards reads
		// from it.
		cursor.close();
		Main ta = (Main) this.getApplication();
		// The adapter is recreated on every load with the theme currently held by Main, so a theme
		// change takes effect on the next reload.
		this.adapter = new ItemAdapter(this, items, ta.getTheme());	
		this.adapter.setSelectionMode(true);
	    listView.setAdapter(this.adapter);	
	    // Scroll back to the given position
	    listView.post(new Runnable() {
	        @Override
	        public void run() {
	        	// smoothScrollToPositionFromTop is only called above SDK 7; on older platforms the
	        	// list stays at the top.
	        	if (android.os.Build.VERSION.SDK_INT > 7){
		        	listView.smoothScrollToPositionFromTop(scrollPosition, 0, 750);
	        	}
	        }
	    });
		
	}	
	
	@Override
    public void onBackPressed() {	
		// Without changes the previous screen is reused as is; with changes aListView is brought
		// to the front with CLEAR_TOP so the activities above it are closed and it shows the new
		// state.
		if (listChanged == 0)
		{
			this.finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
		else
		{
			Intent intent = new Intent(this, aListView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);	
		}  
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Entries are matched by their displayed title, not by the ids given in
	    // onCreateContextMenu, so those titles must stay distinct strings.
	    super.onContextItemSelected(item);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    if(item.getTitle().equals(getResources().getString(R.string.action_copy)))
	    {  
	    	//Tracker
	    	Tracker t = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
	        // The screen name sent with context-menu events is "aItemView", while the Home event
	        // below uses "aItemViewImportant".
	        t.setScreenName("aItemView");
	        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
	        event.setCategory("UI");
	        event.setAction("Context Menu");
	        event.setLabel("Copy to clipboard");
		    t.send(event.build());
	    	
	    	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    	// info.position is the long-pressed row index, which lines up with items because the
	    	// adapter is built on that list.
	    	ClipData clip = ClipData.newPlainText("Copied Text", items.get(info.position).getItem());
	    	clipboard.setPrimaryClip(clip);
	      	Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemcopiedtoclipboard), Toast.LENGTH_SHORT).show();  
	    } 
	    else if(item.getTitle().equals(getResources().getString(R.string.action_edit)))
	    {	
	    	Bundle bundle = new Bundle();
			bundle.putString("uuid", items.get(info.position).getUuid());
			bundle.putInt("position", info.position);
			// The "source" value tells aItemEdit which screen opened it; position is passed along
			// with the uuid.
			bundle.putString("source", "iviewimportant");
			Intent intent = new Intent(this, aItemEdit.class);
			intent.putExtras(bundle);
			startActivity(intent);     
	    } 
	    else if(item.getTitle().equals(getResources().getString(R.string.action_share)))
	    {
	    	//Tracker
	    	Tracker t = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
	        t.setScreenName("aItemView");
	        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
	        event.setCategory("UI");
	        event.setAction("Context Menu");
	        event.setLabel("Share");
		    t.send(event.build());
		    
	    	Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_TEXT, items.get(info.position).getItem());
	    	startActivity(Intent.createChooser(i, getResources().getString(R.string.sharevia)));  
	    } 
		 else if(item.getTitle().equals(getResources().getString(R.string.action_delete)))
		{	
			ContentValues values = new ContentValues();
			// Status 13 is outside the 1/11/12 filter in loadItems, so the item disappears on the
			// next load; the visible row is removed separately after the animation.
			values.put("status", 13);
			int db = database.update("Item", values, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getUuid())});			
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT).show();
        	// Animation
        	listChanged = 1;
        	Animation animation = null;
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    			@Override
    			public void onAnimationEnd(Animation arg0)
    			{
    				// The removal is posted instead of run inside onAnimationEnd, so the list
    				// changes after the animation callback has returned.
    				Handler handler = new Handler();
    				handler.post(new Runnable() {
    				     public void run() {
    				    	 // info.position is captured when the menu was opened; if another
    				    	 // removal shifts the list before this runs, a different entry is
    				    	 // removed.
    				    	 items.remove(info.position);
    				    	 adapter.notifyDataSetChanged();
    				 		if (items.size() == 0)
    				 		{
    				 			listView.setVisibility(View.VISIBLE);
    				 			emptyView.setVisibility(View.VISIBLE);
    				 		}
    				     }
    				});
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {									 

    			}

    			@Override
    			public void onAnimationStart(Animation animation) {							
    				
    			}    			  					
            };            
			// Only the pressed row view is animated; the data change waits for onAnimationEnd.
			animation = AnimationUtils.loadAnimation(this, R.anim.slideouttorightitem);  
			animation.setAnimationListener(animationListener); 
			info.targetView.startAnimation(animation);	
			final Animation finalAnimation = animation;					
			// 2000 ms after starting, the animation is cancelled on SDK above 7.
			new Handler().postDelayed(new Runnable(){
                public void run() {
                	if (android.os.Build.VERSION.SDK_INT > 7){
                		finalAnimation.cancel();
                	}
                }
            }, 2000);	        	        	
        	 
			
			
		} 
		else if(item.getTitle().equals(getResources().getString(R.string.action_markasimportant)))
	    {
			// Every loaded item has marked = 1, so this toggle normally writes 0 and the reload
			// drops the item; the else branch writes 1 when the held value is anything else.
			int marked = items.get(info.position).getMarked();	
			// Update Item	
			ContentValues values = new ContentValues();
			if (marked == 1)
			{
				values.put("marked", 0);
			}
			else{
				values.put("marked", 1);
			}
			// The item and its parent list are both given status 12 and the same timestamp, so the
			// list's updatedate follows the item change.
			values.put("status", 12);				    	
	    	Date currentTime = Calendar.getInstance().getTime();
			values.put("updatedate", dateFormat.format(currentTime).toString());
			int update = database.update("Item", values, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getUuid())});	
			
			// Update list			
			values = new ContentValues();	
	    	values.put("updatedate", dateFormat.format(currentTime).toString());
	    	values.put("status", 12);
	    	update = database.update("List", values, "uuid = ?", new String[] {String.valueOf(items.get(info.position).getListId())});								    	
			listChanged = 1;
			// Reloading from the database shows the new mark state and scrolls back to the index
			// that was acted on.
			loadItems(info.position);
	    } 
	     
	    return true;
	}	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main ta = (Main) this.getApplication();
		// The theme must be applied before setContentView for the layout to use it.
		setTheme(ta.getThemeStyle());		
		setContentView(R.layout.itemviewimportant);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		getSupportActionBar().setSubtitle(getResources().getString(R.string.titleimportant));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().show();			
		// Get category from shared prefs		
		SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		// Read once here, so a category change elsewhere takes effect only when this activity is
		// recreated.
		category = shared.getString("Category", "");
		@SuppressWarnings("unused")
		NoteSyncStore dataStore = new NoteSyncStore(aItemViewImportant.this);		
		items = new ArrayList<ItemData>();		
		listView = (ListView) findViewById(R.id.listItem);		
		emptyView = (TextView)findViewById(R.id.textEmpty);
		registerForContextMenu(listView);		
		// position is the initial scroll target and listchanged carries an earlier change forward,
		// so Back still restarts aListView after this screen is reopened.
		position = getIntent().getIntExtra("position", 0);
		listChanged = getIntent().getIntExtra("listchanged", 0);
		// The swipe detector sees the touch events before the click is delivered, so isSwiping and
		// getDirection describe the gesture that produced the click.
		listView.setOnTouchListener(swipeListener);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	           
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	        	if (swipeListener.isSwiping()) {
                    // A left-to-right swipe trashes the item with the same status 13 update and
                    // slide-out animation as the Delete menu entry.
                    if (swipeListener.getDirection() == SwipeDetector.Direction.LR) {
                        // Left to right swipe action                    	
                    	ContentValues values = new ContentValues();
            			values.put("status", 13);
            			int db = database.update("Item", values, "uuid = ?", new String[] {String.valueOf(items.get(position).getUuid())});
                    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemmovedtotrash), Toast.LENGTH_SHORT).show();
                    	// Animation
                    	listChanged = 1;
                    	Animation animation = null;
			            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			    			@Override
			    			public void onAnimationEnd(Animation arg0)
			    			{
			    				Handler handler = new Handler();
			    				handler.post(new Runnable() {
			    				     public void run() {
			    				    	 // position is the clicked index captured by this click;
			    				    	 // the removal is posted after the animation ends, like
			    				    	 // the context-menu path.
			    				    	 items.remove(position);
			    				    	 adapter.notifyDataSetChanged();
			    				 		if (items.size() == 0)
			    				 		{
			    				 			listView.setVisibility(View.VISIBLE);
			    				 			emptyView.setVisibility(View.VISIBLE);
			    				 		}
			    				     }
			    				});
			    			}

			    			@Override
			    			public void onAnimationRepeat(Animation animation) {									 

			    			}

			    			@Override
			    			public void onAnimationStart(Animation animation) {							
			    				
			    			}    			  					
			            };            
						animation = AnimationUtils.loadAnimation(aItemViewImportant.this, R.anim.slideouttorightitem);  
						animation.setAnimationListener(animationListener); 
						view.startAnimation(animation);		
						final Animation finalAnimation = animation;					
						new Handler().postDelayed(new Runnable(){
		                    public void run() {
		                    	if (android.os.Build.VERSION.SDK_INT > 7){
		                    		finalAnimation.cancel();
		                    	}
		                    }
		                }, 2000);	        	        	
                    	
                    	
                    } 
                    else if (swipeListener.getDirection() == SwipeDetector.Direction.RL) {
                        // Right to left swipe action
                    	 int marked = items.get(position).getMarked();
         				 // Update Item	
         				 ContentValues values = new ContentValues();
         				 if (marked == 1)
         				 {
         					 values.put("marked", 0);
         				 }
         				 else{
         					values.put("marked", 1);
         				 }
         				 values.put("status", 12);
     					 Date currentTime = Calendar.getInstance().getTime();
         				 values.put("updatedate", dateFormat.format(currentTime).toString());
         				 int update = database.update("Item", values, "uuid = ?", new String[] {String.valueOf(items.get(position).getUuid())});
         				 
         				 // Update list			
         					values = new ContentValues();	
         			    	values.put("updatedate", dateFormat.format(currentTime).toString());
         			    	values.put("status", 12);
         			    	update = database.update("List", values, "uuid = ?", new String[] {String.valueOf(items.get(position).getListId())});												    	
         					listChanged = 1;
         					loadItems(position);
                    }	            	
                } 
                else {	                   
                	// A tap that was not a swipe opens the editor for that item.
                	Bundle bundle = new Bundle();
        			bundle.putString("uuid", items.get(position).getUuid());
        			bundle.putInt("position", position);
        			bundle.putString("source", "iviewimportant");
        			Intent intent = new Intent(aItemViewImportant.this, aItemEdit.class);
        			intent.putExtras(bundle);
        			startActivity(intent);
	            }	          
	        }  
		});
		// Hidden first; loadItems decides whether the empty message shows.
		emptyView.setVisibility(View.GONE);
		loadItems(position);
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_itemviewimportant, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Ids 1 to 5 are set here, but onContextItemSelected matches titles, so renaming a string
		// changes which branch an entry reaches.
		menu.add(0, 1, 0, getResources().getString(R.string.action_copy));
		menu.add(0, 2, 1, getResources().getString(R.string.action_edit));
		menu.add(0, 3, 2, getResources().getString(R.string.action_share));
		menu.add(0, 4, 3, getResources().getString(R.string.action_delete)); 
		menu.add(0, 5, 4, getResources().getString(R.string.action_markasimportant)); 
		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		// loadItems closes the previous handle on every reload, so only the last opened handle is
		// left to close here.
		if (database != null && database.isOpen()){
			database.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each forward navigation passes source "iviewimportant" and slides in from the right; Up
		// mirrors onBackPressed's changed-data path, always restarting aListView with CLEAR_TOP.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, aSettings.class);	    		
    		Bundle bundle = new Bundle();
			bundle.putString("source", "iviewimportant");
			intent.putExtras(bundle);	        	
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;
		}
		else if(id == android.R.id.home){
			// This is called when the Home (Up) button is pressed												
			//Tracker
			Tracker t = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
	        t.setScreenName("aItemViewImportant");
	        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
	        event.setCategory("UI");
	        event.setAction("Action Bar Menu");
	        event.setLabel("Home");
		    t.send(event.build());
			
			Intent intent = new Intent(this, aListView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);	
			return true;
		}
		else if (id == R.id.action_search) {    		
    		Intent intent = new Intent(this, aSearch.class);	    		
    		Bundle bundle = new Bundle();
			bundle.putString("source", "iviewimportant");
			intent.putExtras(bundle);	        	
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;
		}
		else if (id == R.id.action_trashcan){	
			Intent intent = new Intent(this, aTrash.class);	    		
    		Bundle bundle = new Bundle();
			bundle.putString("source", "iviewimportant");
			intent.putExtras(bundle);	        	
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;			
		}
		else if (id == R.id.action_share){
			// Shares the subtitle plus every loaded item as one text block, or shows a toast if
			// nothing is loaded.
			share();
	        return true;
		}
		// Ids not handled above go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();    	
        
        // Reload the items when the application flag is set, then reset the flag
        Main ta = (Main) this.getApplication();
        
        // The application's premium flag acts as a reload signal here: when set, the list is
        // reloaded scrolled to the top and the flag is cleared so later resumes skip the reload.
        if (ta.isPremium()){
        	loadItems(0);
        	ta.setPremium(false);
        }        
    }
}
