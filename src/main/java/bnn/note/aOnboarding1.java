/*
 * Runs an onboarding step in which the user adds items to the personal to-do list whose uuid is
 * stored under personalTodoUuid in preferences. On start it shows an instruction popup and loads
 * that list's items from the Item table into an ItemAdapter. Each add writes an Item row, marks
 * the list row as changed and prepends the item in memory. At five items an analytics event is
 * sent, and from seven items on a popup appears whose OK button records onboarding as done and
 * opens aListView. The database is opened in loadItems and reused by the add handler, so loadItems
 * must run before any add.
 */
package bnn.note;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import java.util.UUID;

public class aOnboarding1 extends AppCompatActivity {

    /**
     * Backs the ItemAdapter and mixes rows loaded from the database with items added in this
     * session; its size drives the milestones in the add handler.
     */
    private List<ItemData> items;
    private ItemAdapter adapter;
    /**
     * Uuid of the list being filled. It is an empty string if the preference is absent, in which
     * case queries match only rows whose listid is empty.
     */
    private String listUuid;
    private EditText inputField;
    private ImageButton addButton;
    private ListView itemList;

    SQLiteDatabase database;
    Cursor cursor;
    Cursor listCursor;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void loadItems() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.itemrow);
        items.clear();
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        cursor = database.query("Item", null, "status = ?", new String[]{"11"}, null, null, "createdate");
        cursor.close();
        // Only rows of the target list with status 1, 11 or 12 are shown, oldest first by
        // createdate.
        cursor = database.query("Item", null, "listid = ? AND (status = ? OR status = ? OR status = ?)", new String[]{String.valueOf(listUuid), "1", "11", "12"}, null, null, "createdate");

        if (cursor.moveToFirst()) {
            do {
                ItemData item = new ItemData();
                item.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                item.setText(cursor.getString(cursor.getColumnIndex("item")));
                item.setMarked(cursor.getInt(cursor.getColumnIndex("marked")));
                item.setReminder(cursor.getInt(cursor.getColumnIndex("reminder")));
                item.setListId(cursor.getString(cursor.getColumnIndex("listid")));
                items.add(item);
                arrayAdapter.add(cursor.getString(cursor.getColumnIndex("item")));
            } while (cursor.moveToNext());
            itemList.setVisibility(View.VISIBLE);
        } else {
            itemList.setVisibility(View.VISIBLE);
        }
        // Row values are copied into ItemData objects, so the cursor can be closed before the
        // adapter is built.
        cursor.close();

        Main application = (Main) getApplication();
        adapter = new ItemAdapter(this, items, application.getTheme());
        itemList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without writing onboardingRequired, unlike the final popup's OK
        // button.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(((Main) getApplication()).getThemeStyle());
        setContentView(R.layout.onboarding1);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().show();
        new NoteSyncStore(this);
        items = new ArrayList<>();
        itemList = (ListView) this.findViewById(R.id.listItem);
        inputField = (EditText) this.findViewById(R.id.editAddItem);
        addButton = (ImageButton) this.findViewById(R.id.buttonAddItem);

        SharedPreferences pref = this.getSharedPreferences(this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        listUuid = pref.getString("personalTodoUuid", "");

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popupinfo, (ViewGroup) findViewById(R.layout.onboarding1));
        // The final true makes the popup focusable, so it takes input focus while shown.
        final PopupWindow popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        View popupHost = findViewById(R.id.itemmain);
        // showAtLocation needs the host view attached to a window, which it is not yet during
        // onCreate. Posting to the view defers the call until after it is attached.
        popupHost.post(new Runnable() {
            public void run() {
                popupWindow.showAtLocation((View) findViewById(R.id.itemmain), Gravity.CENTER, 0, 0);
                popupWindow.update();
            }
        });

        Button btnDismiss = (Button) popupView.findViewById(R.id.buttonOk);
        TextView textInfo = (TextView) popupView.findViewById(R.id.textInfo);
        textInfo.setText(this.getResources().getString(R.string.add3items));

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check trims, but the text is stored as typed: "  milk " is saved with
                // its spaces, while "   " is rejected with a toast.
                if (!inputField.getText().toString().trim().equals("")) {
                    String newUuid = UUID.randomUUID().toString();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("item", inputField.getText().toString());
                    contentValues.put("listid", listUuid);
                    contentValues.put("uuid", newUuid);
                    // New items start at status 11, one of the statuses loadItems reads, so they
                    // reappear on reload.
                    contentValues.put("status", 11);
                    contentValues.put("marked", 0);
                    Calendar calendar = Calendar.getInstance();
                    Date now = calendar.getTime();
                    contentValues.put("createdate", dateFormat.format(now).toString());
                    contentValues.put("updatedate", dateFormat.format(now).toString());
                    // The list's name is copied into the item's listname column only when the list
                    // row exists with status 1, 11 or 12; otherwise the item is inserted without
                    // it.
                    listCursor = database.query("List", null, "uuid = ? AND (status = ? OR status = ? OR status = ?)", new String[]{listUuid, "1", "11", "12"}, null, null, "createdate");

                    if (listCursor.moveToFirst()) {
                        contentValues.put("listname", listCursor.getString(listCursor.getColumnIndex("list")));
                    }
                    listCursor.close();
                    database.insert("Item", null, contentValues);
                    ContentValues contentValuesUpdate = new ContentValues();
                    contentValuesUpdate.put("updatedate", dateFormat.format(now).toString());
                    // The list row is set to status 12 and its updatedate refreshed, whatever its
                    // earlier status was.
                    contentValuesUpdate.put("status", 12);
                    database.update("List", contentValuesUpdate, "uuid = ?", new String[]{String.valueOf(listUuid)});
                    ItemData item = new ItemData();
                    item.setUuid(newUuid);
                    item.setText(inputField.getText().toString());
                    item.setImportant(1);
                    // Inserted at index 0 so the newest item is on top. A later loadItems orders
                    // by createdate, oldest first, which moves it to the bottom.
                    items.add(0, item);
                    adapter.setShowSubtitle(true);
                    adapter.notifyDataSetChanged();
                    itemList.setSelection(0);
                    itemList.setVisibility(View.VISIBLE);
                    inputField.setText("");
                    // items.size() counts loaded rows plus items added now, so with two items
                    // already in the list, the third add reaches five. Exactly five sends one
                    // analytics event, six does nothing, and seven and every add after it builds
                    // and shows a new completion popup.
                    if (items.size() == 5) {
                        // A new tracker is created for this single event and not kept.
                        Tracker tracker = GoogleAnalytics.getInstance(aOnboarding1.this.getApplicationContext()).newTracker("UA-00000000-0");
                        tracker.setScreenName(aOnboarding1.class.getSimpleName());
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                        builder.setCategory("UI");
                        builder.setAction("Button Click");
                        builder.setLabel("Onboarding Added 5 Items");
                        tracker.send(builder.build());
                    } else if (items.size() >= 7) {
                        LayoutInflater inflaterFirstAdded3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View popupHostFirstAdded3 = inflaterFirstAdded3.inflate(R.layout.popupinfo, (ViewGroup) findViewById(R.layout.onboarding1));
                        final PopupWindow popupWindowFirstAdded3 = new PopupWindow(popupHostFirstAdded3, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                        popupWindowFirstAdded3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        popupWindowFirstAdded3.setAnimationStyle(R.style.PopupAnimation);

                        View popupHostAdded3 = findViewById(R.id.itemmain);
                        popupHostAdded3.post(new Runnable() {
                            public void run() {
                                popupWindowFirstAdded3.showAtLocation((View) findViewById(R.id.itemmain), Gravity.CENTER, 0, 0);
                                popupWindowFirstAdded3.update();
                            }
                        });

                        Button btnDismissFirstAd3 = (Button) popupHostFirstAdded3.findViewById(R.id.buttonOk);
                        TextView textInfoAdded3 = (TextView) popupHostFirstAdded3.findViewById(R.id.textInfo);
                        textInfoAdded3.setText(getResources().getString(R.string.added3items));

                        btnDismissFirstAd3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindowFirstAdded3.dismiss();
                                // commit writes the preference synchronously, so it is saved
                                // before this activity finishes.
                                SharedPreferences pref = aOnboarding1.this.getSharedPreferences(aOnboarding1.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("onboardingRequired", "No");
                                editor.commit();
                                Intent i = new Intent(aOnboarding1.this, aListView.class);
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.itemdescblank), Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both cursors are closed right after use, so only the database needs closing here.
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Main application = (Main) getApplication();
        // Reloads only while the application's premium flag is set and then clears it, so one
        // setting causes one reload; onCreate has already loaded once.
        if (application.isPremium()) {
            loadItems();
            application.setPremium(false);
        }
    }

}
