/*
 * Shows the lists a plain-text share can be sent to and lets the user pick one. onCreate accepts
 * only an ACTION_SEND intent of type text/plain, keeps the shared text and an optional itemID
 * extra, wires the swipe detector and ShareItemClickListener to the list view, then calls
 * loadItems. loadItems fills items from the List table in the user's chosen sort order and binds
 * them to a ListAdapter. When a list is confirmed, the click listeners read items, sharedText,
 * database and dateFormat from this activity.
 */
package bnn.note;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class aListViewShare extends AppCompatActivity {

    SwipeDetector touchListener = new SwipeDetector();
    private TextView emptyView;
    private ListAdapter adapter;
    private ListView listView;
    /**
     * Kept in the same order as the list view rows, so a click position indexes straight into it.
     */
    List<NoteItem> items;
    String sharedText;
    SQLiteDatabase database;
    Cursor cursor;
    /**
     * The fixed-width, largest-unit-first format makes stored dates sort by time when compared as
     * text, which the createdate and updatedate orderings in loadItems rely on.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void loadItems() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.listrow);
        items.clear();
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
        SharedPreferences pref = this.getSharedPreferences(this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing preference defaults to NewestFirst; a stored value matching none of the
        // branches below falls back to oldest first by createdate.
        String sortByEntry = pref.getString("sortBy", "NewestFirst");

        if (sortByEntry.toString().equals("OldestFirst")) {
            // Every branch selects the same rows, those with status 1, 11 or 12, and differs only
            // in the ORDER BY clause.
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "createdate");
        } else if (sortByEntry.toString().equals("NewestFirst")) {
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "createdate DESC");
        } else if (sortByEntry.toString().equals("DescriptionAsc")) {
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "list");
        } else if (sortByEntry.toString().equals("DescriptionDesc")) {
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "list DESC");
        } else if (sortByEntry.toString().equals("LastChanged")) {
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "updatedate DESC");
        } else {
            cursor = database.query("List", null, "status = ? OR status = ? OR status = ?", new String[]{"1", "11", "12"}, null, null, "createdate");
        }

        if (cursor.moveToFirst()) {
            cursor.getCount();
            do {
                NoteItem lto = new NoteItem();
                // The list's uuid goes into listName, which ConfirmClickListener uses as the
                // target list's key. The password and category columns fill status and uuid as
                // written.
                lto.setListName(cursor.getString(cursor.getColumnIndex("uuid")));
                lto.setText(cursor.getString(cursor.getColumnIndex("list")));
                lto.setStatus(cursor.getInt(cursor.getColumnIndex("password")));
                lto.setUuid(cursor.getString(cursor.getColumnIndex("category")));
                items.add(lto);
                arrayAdapter.add(cursor.getString(cursor.getColumnIndex("list")));
            } while (cursor.moveToNext());
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // With no matching lists, the empty message is made visible alongside the list view.
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        Main application = (Main) getApplication();
        adapter = new ListAdapter(this, items, false, application.getTheme());
        adapter.setReorderMode(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(((Main) getApplication()).getThemeStyle());
        setContentView(R.layout.listviewshare);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().show();
        items = new ArrayList<NoteItem>();
        listView = (ListView) this.findViewById(R.id.listList);
        emptyView = (TextView) this.findViewById(R.id.textEmpty);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Null when the intent has no itemID extra, which makes ConfirmClickListener insert a new
        // item instead of moving one.
        final String itemID = intent.getStringExtra("itemID");
        // Any other launch, including a send of another type, leaves the list unloaded and without
        // click handling.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

                // The same detector is read by ShareItemClickListener, so a tap that ends a swipe does
                // not open the confirm dialog.
                listView.setOnTouchListener(touchListener);
                listView.setOnItemClickListener(new ShareItemClickListener(aListViewShare.this, itemID));
                emptyView.setVisibility(View.INVISIBLE);
                loadItems();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cursor from the last loadItems call is left open until here, so both it and the
        // database are released on destroy.
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
