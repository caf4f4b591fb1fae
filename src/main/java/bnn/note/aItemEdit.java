/*
 * Edits one stored item. It loads the item by the uuid extra from the local SQLite database, then
 * fills the editor, the marked checkbox and any saved reminder, and looks up the name of the
 * item's list. Save writes the trimmed text, marked flag and reminder fields back, schedules or
 * cancels the item's alarm, stamps the item and its list with an update time, and returns to a
 * list screen. Delete changes the item's status and cancels its alarm. The reminder checkbox
 * starts the popup flow in the listener classes, which store their choices in the package-visible
 * reminder fields here.
 */
package bnn.note;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class aItemEdit extends AppCompatActivity implements View.OnClickListener {

	private EditText itemEditText;
	private TextView itemPreviewText;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private CheckBox markCheckBox;
	private String itemUuid;
	private String listUuid;
	/**
	 * 1 when the item is marked, else 0. It is loaded from the marked column and kept in step by
	 * the checkbox listener, but Save reads the checkbox directly.
	 */
	private int markedState = 0;
	/**
	 * Value of the reminder column of the loaded row; 1 means a stored reminder is shown on load.
	 */
	private int reminderState = 0;
	/**
	 * Package-visible so the reminder listeners can write their popup choices here. The repeat
	 * code is 0 to 5, the month is zero-based as DatePicker returns it, and the hour is 0 to 23.
	 */
	int reminderRepeats;
	int reminderDay;
	int reminderMonth;
	int reminderYear;
	int reminderHour;
	int reminderMinute;
	/**
	 * Package-visible: the listeners tick, untick and read it, and Save decides from its state
	 * whether to keep a reminder.
	 */
	CheckBox reminderCheckBox;
	TextView reminderText;
	private String itemText;
	private String listName;
	private int itemPosition;
	private TextView showLinksText;
	/**
	 * True while the preview is shown in place of the editor.
	 */
	private boolean linksShown = false;

	/**
	 * Format for the updatedate values written on Save. HH is the 24-hour clock, in the device's
	 * default time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	SQLiteDatabase database;
	/**
	 * Both cursors stay open after onCreate because Save, Copy and Share read the item text from
	 * the item cursor later. onDestroy closes them.
	 */
	Cursor itemCursor;
	Cursor listCursor;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Slides out in the direction opposite to the animation set in onCreate.
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The theme must be set before setContentView so the inflated views use it. The style comes
	// from the application object, which must be a Main.
	setTheme(((Main) getApplication()).getThemeStyle());
	setContentView(R.layout.itemedit);
    overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
	getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		getSupportActionBar().setSubtitle(getResources().getString(R.string.titleedititem));
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().show();
	itemEditText = (EditText) findViewById(R.id.editEditItem);
	itemPreviewText = (TextView) findViewById(R.id.textEditItem);
	saveButton = (Button) findViewById(R.id.buttonSave);
	cancelButton = (Button) findViewById(R.id.buttonCancel);
	deleteButton = (Button) findViewById(R.id.buttonDelete);
	markCheckBox = (CheckBox) findViewById(R.id.checkBoxMark);
	reminderCheckBox = (CheckBox) findViewById(R.id.checkBoxReminder);
	reminderText = (TextView) findViewById(R.id.textReminder);
	showLinksText = (TextView) findViewById(R.id.textShowLinks);
	SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
	prefs.getString("subscribed", "N");
	prefs.getString("subscribed2", "N");
	final Animation fadein, fadeout;
	fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
	fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
	// Lets the preview text scroll when it is longer than its view.
	itemPreviewText.setMovementMethod(new ScrollingMovementMethod());

		// Opens or creates Data.db in app-private storage. The handle is kept for Save and Delete
		// and closed in onDestroy.
		database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
		Intent intent = getIntent();
		itemUuid = intent.getStringExtra("uuid");
		itemPosition = intent.getIntExtra("position", 0);
		// If no uuid extra was sent, String.valueOf turns the null into the text null. The query
		// then finds no row and the fields stay empty.
		String[] itemArgs = { String.valueOf(itemUuid) };
		// Sorted newest first by createdate, and only the first row is used. If several rows share
		// the uuid, the newest one is edited.
		itemCursor = database.query("Item", null, "uuid = ?", itemArgs, null, null, "createdate DESC");
		if (itemCursor.moveToFirst()) {
			itemEditText.setText(itemCursor.getString(itemCursor.getColumnIndex("item")));
			itemPreviewText.setText(itemEditText.getText().toString());
			listUuid = itemCursor.getString(itemCursor.getColumnIndex("listid"));
			markedState = itemCursor.getInt(itemCursor.getColumnIndex("marked"));
			// Only 1 counts as marked; any other stored value leaves the box unticked.
			if (markedState==1) {
				markCheckBox.setChecked(true);
			}
			else {
				markCheckBox.setChecked(false);
			}
			reminderState = itemCursor.getInt(itemCursor.getColumnIndex("reminder"));
			// Reminder columns are read only when reminder is 1. Otherwise the fields keep their
			// default 0 until the popups set them.
			if (reminderState==1) {
				reminderCheckBox.setChecked(true);
				reminderRepeats = itemCursor.getInt(itemCursor.getColumnIndex("reminderrepeats"));
				reminderDay = itemCursor.getInt(itemCursor.getColumnIndex("reminderday"));
				reminderMonth = itemCursor.getInt(itemCursor.getColumnIndex("remindermonth"));
				reminderYear = itemCursor.getInt(itemCursor.getColumnIndex("reminderyear"));
				reminderHour = itemCursor.getInt(itemCursor.getColumnIndex("reminderhour"));
				reminderMinute = itemCursor.getInt(itemCursor.getColumnIndex("reminderminute"));
				reminderText.setVisibility(View.VISIBLE);
				// Same text RepeatOkClickListener builds: the month is shown plus 1 and minutes
				// are padded to two digits. Day 12, month 11, hour 18, minute 30 shows
				// 12.12.<year> at 18:30.
				if (reminderMinute>9) {
					reminderText.setText("Alarm set for " + reminderDay + "." + (reminderMonth+1) + "." + reminderYear + " at " + reminderHour + ":" + reminderMinute);
				}
				else {
					reminderText.setText("Alarm set for " + reminderDay + "." + (reminderMonth+1) + "." + reminderYear + " at " + reminderHour + ":" + "0" + reminderMinute);
				}
				// Codes 1 to 5 append the frequency on a new line; 0 and other codes add nothing.
				if (reminderRepeats> 0) {
					if (reminderRepeats== 1) {
						reminderText.setText(reminderText.getText() + System.getProperty("line.separator") + "Repeats hourly");
					}
					else if (reminderRepeats== 2) {
						reminderText.setText(reminderText.getText() + System.getProperty("line.separator") + "Repeats daily");
					}
					else if (reminderRepeats== 3) {
						reminderText.setText(reminderText.getText() + System.getProperty("line.separator") + "Repeats weekly");
					}
					else if (reminderRepeats== 4) {
						reminderText.setText(reminderText.getText() + System.getProperty("line.separator") + "Repeats bi-weekly");
					}
					else if (reminderRepeats== 5) {
						reminderText.setText(reminderText.getText() + System.getProperty("line.separator") + "Repeats monthly");
					}
				}
			}
			else {
				reminderCheckBox.setChecked(false);
				reminderText.setVisibility(View.GONE);
			}
		}
		String[] listArgs = { String.valueOf(listUuid) };
		// Only the list's display name is taken from this row, for the reminder scheduled on Save.
		listCursor = database.query("List", null, "uuid = ?", listArgs, null, null, "createdate DESC");
		if (listCursor.moveToFirst()) {
			listName = listCursor.getString(listCursor.getColumnIndex("list"));
		}
		markCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled when this runs, so markedState follows its new
				// state.
				if (markCheckBox.isChecked())
					markedState = 1;
				else
					markedState = 0;
			}
		});

		// The listener receives this activity and hands it down the popup chain.
		reminderCheckBox.setOnClickListener(new ItemEditReminderClickListener(aItemEdit.this));

	saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
  			public void onClick(View v) {
				Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
				tracker.setScreenName("aItemEdit");
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("UI");
				event.setAction("Button Click");
				event.setLabel("Save");
				tracker.send(event.build());
				// Text that is empty after trimming is rejected with a toast, and nothing is
				// written.
				if (!itemEditText.getText().toString().trim().equals("")) {
					// replace makes one left-to-right pass, turning each pair of spaces into one.
					// Three spaces therefore become two, and four also become two.
					itemPreviewText.setText(itemEditText.getText().toString().trim().replace("  "," "));
					itemText = itemCursor.getString(itemCursor.getColumnIndex("item"));
					ContentValues values = new ContentValues();
  					values.put("item", itemEditText.getText().toString().trim().replace("  "," "));
  					// Read from the checkbox itself, so markedState does not affect what is
  					// stored.
  					values.put("marked", markCheckBox.isChecked() ? 1 : 0);
					values.put("status", 12);
					// If the box is ticked, the reminder fields are stored and an alarm is
					// scheduled with the trimmed text, list name and item uuid. If unticked, only
					// reminder 0 is written, leaving the old reminder columns as they were, and
					// the alarm for this uuid is cancelled.
					if (reminderCheckBox.isChecked()) {
						values.put("reminder", 1);
						values.put("reminderrepeats", reminderRepeats);
						values.put("reminderday", reminderDay);
						values.put("remindermonth", reminderMonth);
						values.put("reminderyear", reminderYear);
						values.put("reminderhour", reminderHour);
						values.put("reminderminute", reminderMinute);
						ReminderScheduler scheduler = new ReminderScheduler(getApplicationContext(), reminderRepeats, reminderDay, reminderMonth, reminderYear, reminderHour, reminderMinute, 0);
						scheduler.schedule(itemEditText.getText().toString().trim().replace("  "," "), listName, itemUuid);
						tracker.setScreenName("aItemEdit");
						HitBuilders.EventBuilder reminderEvent = new HitBuilders.EventBuilder();
						reminderEvent.setCategory("UI");
						reminderEvent.setAction("Button Click");
						reminderEvent.setLabel("Enabled reminder");
						tracker.send(reminderEvent.build());
					}
					else {
						values.put("reminder", 0);
						ReminderScheduler scheduler = new ReminderScheduler(getApplicationContext(), 0, reminderDay, reminderMonth, reminderYear, reminderHour, reminderMinute, 0);
						scheduler.cancelAlarm(itemUuid);
					}
					// One timestamp serves both the item and its list, so their updatedate values
					// match.
					Calendar c = Calendar.getInstance();
					Date currentDate = c.getTime();
					values.put("updatedate", dateFormat.format(currentDate).toString());
  					String[] args = {String.valueOf(itemUuid)};
 					database.update("Item", values, "uuid = ?", args);

					ContentValues values2 = new ContentValues();
					values2.put("updatedate", dateFormat.format(currentDate).toString());
					values2.put("status", 12);
					String[] args2 = {String.valueOf(listUuid)};
					// The parent list gets the same updatedate and status value as the item.
					database.update("List", values2, "uuid = ?", args2);

					// Extras for the list screen are the list uuid, a changed flag and the item's
					// position. changeditemid is added only when the showImportantItemsFirst
					// preference is Yes.
					Bundle bundle = new Bundle();
					bundle.putString("listID", listUuid);
					bundle.putInt("listchanged", 1);
					bundle.putInt("position",itemPosition);
					SharedPreferences sharedPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
					String showImportantItemsFirst = sharedPrefs.getString("showImportantItemsFirst", "No");
					if (showImportantItemsFirst.equals("Yes")) {
						bundle.putString("changeditemid", itemUuid);
					}
					Intent intent = null;
					// The return screen depends on the source extra. iviewimportant, in any letter
					// case, goes to aItemViewImportant; no source extra goes to aItemView.
					if (getIntent().getStringExtra("source")!=null) {
						if (getIntent().getStringExtra("source").toString().equalsIgnoreCase("iviewimportant")){
							intent = new Intent(aItemEdit.this, aItemViewImportant.class);
						}
					}
					else {
						intent = new Intent(aItemEdit.this, aItemView.class);
					}
					intent.putExtras(bundle);
					intent.addFlags(67108864);
					startActivity(intent);
					// finish removes this editor from the back stack, so Back from the list screen
					// does not return to it.
					finish();
					overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				}
				else {
					CharSequence text = getResources().getString(R.string.itemdescblank);
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(getApplicationContext(), text, duration);
					toast.show();
				}
 			}

  		});

 		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
  			public void onClick(View v) {
				Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
				tracker.setScreenName("aItemEdit");
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("UI");
				event.setAction("Button Click");
				event.setLabel("Cancel");
				tracker.send(event.build());
				// Nothing is written, so edits and any reminder chosen in the popups are dropped.
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
 			}

  		});

 		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
  			public void onClick(View v) {
				Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
				tracker.setScreenName("aItemEdit");
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("UI");
				event.setAction("Button Click");
				event.setLabel("Delete");
				tracker.send(event.build());
				ContentValues values = new ContentValues();
				// The row is not removed; only its status value changes, and the toast reports the
				// item as moved to trash.
				values.put("status", 13);
				String[] args = {String.valueOf(itemUuid)};
				database.update("Item", values, "uuid = ?", args);
				// The alarm for this uuid is cancelled whatever the checkbox shows.
				ReminderScheduler scheduler = new ReminderScheduler(getApplicationContext(), 0, reminderDay, reminderMonth, reminderYear, reminderHour, reminderMinute, 0);
				scheduler.cancelAlarm(itemUuid);
				CharSequence text = getResources().getString(R.string.itemmovedtotrash);
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(getApplicationContext(), text, duration);
				toast.show();
				Bundle bundle = new Bundle();
				// Unlike Save, no position or changeditemid extra is sent back.
				bundle.putString("listID", listUuid);
				bundle.putInt("listchanged", 1);
				Intent intent = null;
				if (getIntent().getStringExtra("source")!=null) {
					if (getIntent().getStringExtra("source").toString().equalsIgnoreCase("iviewimportant")){
						intent = new Intent(aItemEdit.this, aItemViewImportant.class);
					}
				}
				else {
					intent = new Intent(aItemEdit.this, aItemView.class);
				}
				intent.putExtras(bundle);
				intent.addFlags(67108864);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
 			}

  		});

		showLinksText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
				tracker.setScreenName("aItemEdit");
				HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
				event.setCategory("UI");
				event.setAction("Button Click");
				event.setLabel("Highlight links");
				tracker.send(event.build());
				// The preview is refreshed from the editor on each tap, so it shows unsaved edits
				// too.
				itemPreviewText.setText(itemEditText.getText().toString());
				// Toggles between editor and preview. Each view gets its fade as its visibility
				// changes, and the link text switches to name the other mode.
				if (linksShown==false) {
					itemPreviewText.setVisibility(View.VISIBLE);
					itemEditText.setVisibility(View.GONE);
					linksShown = true;
					showLinksText.setText(getResources().getString(R.string.edititem));
					itemEditText.startAnimation(fadeout);
					itemPreviewText.startAnimation(fadein);
				}
				else {
					itemPreviewText.setVisibility(View.GONE);
					itemEditText.setVisibility(View.VISIBLE);
					linksShown = false;
					showLinksText.setText(getResources().getString(R.string.showlinks));
					itemEditText.startAnimation(fadein);
					itemPreviewText.startAnimation(fadeout);
				}
			}

		});
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_itemedit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
 	public void onDestroy() {
  		super.onDestroy();
 		if (database != null && database.isOpen())
  			database.close();
		// Both cursors are created in onCreate, so closing them relies on onCreate having reached
		// its queries.
		if (!itemCursor.isClosed()) {
			itemCursor.close();
		}
		if (!listCursor.isClosed()) {
			listCursor.close();
		}
 	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemID = item.getItemId();
		// Settings, Search and Trash open their screen with source iedit and leave this editor
		// open underneath.
		if (itemID == R.id.action_settings) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Settings");
			tracker.send(event.build());
			Intent intent = new Intent(aItemEdit.this, aSettings.class);
			Bundle bundle = new Bundle();
			bundle.putString("source","iedit");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;
		}
		if (itemID == R.id.action_search) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Search");
			tracker.send(event.build());
			Intent intent = new Intent(aItemEdit.this, aSearch.class);
			Bundle bundle = new Bundle();
			bundle.putString("source","iedit");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;
		}
		if (itemID == R.id.action_sendtoanotherlist) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Send to another list");
			tracker.send(event.build());
			Intent intent = new Intent(aItemEdit.this, aListViewShare.class);
			// A plain-text ACTION_SEND to an explicitly named screen, carrying only the item's
			// uuid. This editor finishes afterwards.
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			Bundle bundle = new Bundle();
			bundle.putString("itemID", itemUuid);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			finish();
			return true;
		}
		if (itemID == R.id.action_copy) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Copy");
			tracker.send(event.build());
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copy and Share use the text as loaded from the cursor, not unsaved edits in the
			// editor.
			ClipData clip = ClipData.newPlainText("Copied Text", itemCursor.getString(itemCursor.getColumnIndex("item")));
			clipboard.setPrimaryClip(clip);
			CharSequence text = getResources().getString(R.string.itemcopiedtoclipboard);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
			return true;
		}
		// android.R.id.home is the action bar's up arrow, enabled in onCreate. It closes the
		// editor without saving.
		if (itemID == android.R.id.home) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Home");
			tracker.send(event.build());
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			return true;
		}
		if (itemID == R.id.action_share) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Share");
			tracker.send(event.build());
			android.content.Intent sendIntent = new android.content.Intent();
			sendIntent.setAction(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemCursor.getString(itemCursor.getColumnIndex("item")));
			// createChooser lets the user pick the receiving app, with the sharevia string as the
			// title.
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharevia)));
			return true;
		}
		if (itemID == R.id.action_trashcan) {
			Tracker tracker = GoogleAnalytics.getInstance(getApplicationContext()).newTracker("UA-XXXXXXXX-X");
			tracker.setScreenName("aItemEdit");
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			event.setCategory("UI");
			event.setAction("Action Bar Menu");
			event.setLabel("Trash");
			tracker.send(event.build());
			Intent intent = new Intent(aItemEdit.this, aTrash.class);
			Bundle bundle = new Bundle();
			bundle.putString("source","iedit");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}
}
