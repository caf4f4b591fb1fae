/*
 * Launch screen that decides whether to rebuild or download the note tables before routing to the
 * list screen, the share screen or onboarding. It works from two things: the state of the local
 * SQLite file Data.db and whether a Firebase user is signed in. onCreate compares the version in a
 * Schema table with the schema_version resource and checks whether List holds rows; when work is
 * needed it starts DataLoadTask. DataLoadTask's background step rebuilds List and Item locally for
 * signed-out users, and its completion step either calls syncFromFirebase or routes directly.
 * syncFromFirebase replaces List and then Item with the user's server copies, reloads reminders
 * through cancelReminders and setReminders, and then routes. The database and itemCursor fields
 * are shared by all these steps and are reopened or replaced as they go.
 */
package bnn.note;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every path that leaves this activity does so through startActivity and finish, except the
 * offline and failed-read paths, which only show a toast and leave the splash on screen.
 */
public class aSplash extends AppCompatActivity {
    /**
     * Main handle on Data.db. setReminders, cancelReminders and syncFromFirebase close and reopen
     * it before use, so no cursor from the old handle may be kept across those calls.
     */
    SQLiteDatabase database;
    /**
     * Second handle on the same Data.db, opened only in the Items callback of syncFromFirebase and
     * closed in onDestroy.
     */
    SQLiteDatabase itemDatabase;
    /**
     * Reused for the Schema probe, the List row check and the reminder queries. setReminders and
     * cancelReminders close it first, so it must be non-null before either runs; onCreate ensures
     * this by assigning it from the Schema probe.
     */
    Cursor itemCursor;
    /**
     * Holds one short-lived list lookup at a time; each use closes it before the next query.
     */
    Cursor listCursor;
    private NoteSyncStore networkHelper;
    /**
     * Formats the timestamp used as a key under Errors in onCreate; SimpleDateFormat follows the
     * device's default time zone and locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Schedules an alarm for each item whose reminder flag is 1 and whose status is 1, 11 or 12,
     * in createdate order. For each item it looks up the owning list by listid to pass its name
     * along; when no list matches, the name stays the empty string. The reminder columns go to
     * ReminderScheduler in the order repeats, day, month, year, hour, minute, followed by 0.
     */
    protected void setReminders() {

        // Closing and reopening leaves database as a new handle, so any cursor from the old one
        // must already be closed, as itemCursor is just below.
        database.close();
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

        // Throws if itemCursor is null, so this method relies on onCreate having run its Schema
        // probe first.
        itemCursor.close();
        // Selection example: a row with status 11 and reminder 1 matches; status 11 with reminder
        // 0, or status 2 with reminder 1, does not.
        itemCursor = database.query("Item", null, "(status = ? OR status = ? OR status = ?) AND reminder = ?", new String[]{"1", "11", "12", "1"}, null, null, "createdate");
        if (itemCursor.moveToFirst()) {
            do {
                String listName = "";
                // Sorted newest first, so if several lists share a uuid, the most recently created
                // one supplies the name.
                listCursor = database.query("List", null, "uuid = ?", new String[]{String.valueOf(itemCursor.getString(itemCursor.getColumnIndex("listid")))}, null, null, "createdate DESC");
                if (listCursor.moveToFirst()) {
                    listName = listCursor.getString(listCursor.getColumnIndex("list"));
                }
                listCursor.close();
                ReminderScheduler s = new ReminderScheduler(getApplicationContext(), itemCursor.getInt(itemCursor.getColumnIndex("reminderrepeats")), itemCursor.getInt(itemCursor.getColumnIndex("reminderday")), itemCursor.getInt(itemCursor.getColumnIndex("remindermonth")), itemCursor.getInt(itemCursor.getColumnIndex("reminderyear")), itemCursor.getInt(itemCursor.getColumnIndex("reminderhour")), itemCursor.getInt(itemCursor.getColumnIndex("reminderminute")), 0);
                s.schedule(itemCursor.getString(itemCursor.getColumnIndex("item")), listName, itemCursor.getString(itemCursor.getColumnIndex("uuid")));
            } while (itemCursor.moveToNext());
        }
    }

    /**
     * Cancels the alarm of every item with reminder = 1, whatever its status, keyed by the item's
     * uuid. Because it runs right before setReminders, only active statuses end up rescheduled. An
     * item with status 0 and reminder 1 is cancelled here and not scheduled again, while one with
     * status 12 is cancelled and then scheduled again.
     */
    protected void cancelReminders() {

        database.close();
        database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

        itemCursor.close();
        itemCursor = database.query("Item", null, "reminder = ?", new String[]{"1"}, null, null, "createdate");
        if (itemCursor.moveToFirst()) {
            do {
                // The scheduler is built from the row's reminder columns, though only cancelAlarm
                // with the uuid follows.
                ReminderScheduler s = new ReminderScheduler(getApplicationContext(), itemCursor.getInt(itemCursor.getColumnIndex("reminderrepeats")), itemCursor.getInt(itemCursor.getColumnIndex("reminderday")), itemCursor.getInt(itemCursor.getColumnIndex("remindermonth")), itemCursor.getInt(itemCursor.getColumnIndex("reminderyear")), itemCursor.getInt(itemCursor.getColumnIndex("reminderhour")), itemCursor.getInt(itemCursor.getColumnIndex("reminderminute")), 0);
                s.cancelAlarm(itemCursor.getString(itemCursor.getColumnIndex("uuid")));
            } while (itemCursor.moveToNext());
        }
    }

    /**
     * Reads the signed-in user's Lists, then Items, then reloads reminders and routes. A user must
     * be signed in, because getCurrentUser() is dereferenced for each path. The Users read is
     * started alongside the Lists read and is not ordered with it. If either list or item read
     * fails, only a toast is shown and the splash stays up.
     */
    protected void syncFromFirebase() {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.child("Lists").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The local List table is dropped and rebuilt from the server copy, so local lists
                // that are not on the server are not kept.
                database.close();
                database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                database.execSQL("DROP TABLE IF EXISTS List");
                database.execSQL("create table if not exists List ( " +
                        "_id integer primary key, list string not null, " +
                        "uuid string null, " +
                        "createdate string null, " +
                        "updatedate string null, " +
                        "status integer, " +
                        "password integer default 0, " +
                        "category string null);");

                // Each child becomes one list row. A missing field is put as null, which stores
                // NULL rather than the column default. A missing list name breaks the not null
                // column, and in that case insert returns -1 and the row is not stored.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    ContentValues values = new ContentValues();
                    values.put("list", (String) postSnapshot.child("list").getValue());
                    values.put("uuid", (String) postSnapshot.child("uuid").getValue());
                    values.put("status", (Long) postSnapshot.child("status").getValue());
                    values.put("password", (Long) postSnapshot.child("password").getValue());
                    values.put("category", (String) postSnapshot.child("category").getValue());
                    values.put("createdate", (String) postSnapshot.child("createdate").getValue());
                    values.put("updatedate", (String) postSnapshot.child("updatedate").getValue());
                    database.insert("List", null, values);
                }

                // Items are read only after List has been refilled, because each item's listname
                // is looked up from the new List rows below.
                rootRef.child("Items").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Opened on the same file as database without closing it; onDestroy closes
                        // both.
                        itemDatabase = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);
                        // As with List, the whole Item table is replaced by the server copy.
                        itemDatabase.execSQL("DROP TABLE IF EXISTS Item");

                        itemDatabase.execSQL("create table if not exists Item ( " +
                                "_id integer primary key, item string not null, " +
                                "uuid string null, " +
                                "createdate string null, " +
                                "updatedate string null, " +
                                "listid string, " +
                                "listname string, " +
                                "status integer default 1, " +
                                "marked integer default 0, " +
                                "reminder integer default 0, " +
                                "reminderrepeats integer default 0, " +
                                "reminderday integer default -1, " +
                                "remindermonth integer default -1, " +
                                "reminderyear integer default -1, " +
                                "reminderhour integer default -1, " +
                                "reminderminute integer default -1);");

                        // A missing reminder or status field is stored as NULL rather than the -1,
                        // 0 or 1 default, since its key is still put.
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            ContentValues values = new ContentValues();
                            values.put("item", (String) postSnapshot.child("item").getValue());
                            values.put("uuid", (String) postSnapshot.child("uuid").getValue());
                            values.put("listid", (String) postSnapshot.child("listid").getValue());
                            values.put("status", (Long) postSnapshot.child("status").getValue());
                            values.put("marked", (Long) postSnapshot.child("marked").getValue());
                            values.put("reminder", (Long) postSnapshot.child("reminder").getValue());
                            values.put("reminderrepeats", (Long) postSnapshot.child("reminderrepeats").getValue());
                            values.put("reminderday", (Long) postSnapshot.child("reminderday").getValue());
                            values.put("remindermonth", (Long) postSnapshot.child("remindermonth").getValue());
                            values.put("reminderyear", (Long) postSnapshot.child("reminderyear").getValue());
                            values.put("reminderhour", (Long) postSnapshot.child("reminderhour").getValue());
                            values.put("reminderminute", (Long) postSnapshot.child("reminderminute").getValue());
                            values.put("createdate", (String) postSnapshot.child("createdate").getValue());
                            values.put("updatedate", (String) postSnapshot.child("updatedate").getValue());
                            // Only a list with status 1 supplies listname. For an item whose list
                            // is missing or has another status, listname is never put, and the
                            // column stays NULL.
                            listCursor = itemDatabase.query("List", null, "uuid = ? AND status = ?", new String[]{(String) postSnapshot.child("listid").getValue(), "1"}, null, null, "createdate");
                            if (listCursor.moveToFirst()) {
                                values.put("listname", listCursor.getString(listCursor.getColumnIndex("list")));
                            }
                            listCursor.close();
                            itemDatabase.insert("Item", null, values);
                        }

                        // Reload Reminders
                        cancelReminders();
                        // Runs after cancelReminders, so every flagged item is cancelled first and
                        // then only the active ones are scheduled from the newly inserted rows.
                        setReminders();

                        Intent passedIntent = getIntent();

                        String action = passedIntent.getAction();
                        String type = passedIntent.getType();

                        // A text/plain share goes to aListViewShare with the shared text
                        // forwarded; any other share type, or a plain launch, goes to aListView.
                        // finish() then closes the splash in every case.
                        if (android.content.Intent.ACTION_SEND.equals(action) && type != null) {
                            if ("text/plain".equals(type)) {
                                Intent mainIntent = new Intent(aSplash.this, aListViewShare.class);
                                mainIntent.setAction(Intent.ACTION_SEND);
                                mainIntent.putExtra(Intent.EXTRA_TEXT, passedIntent.getStringExtra(Intent.EXTRA_TEXT));
                                mainIntent.setType("text/plain");
                                startActivity(mainIntent);
                                finish();
                            } else {
                                Intent mainIntent = new Intent(aSplash.this, aListView.class);
                                startActivity(mainIntent);
                            }
                        } else {
                            Intent mainIntent = new Intent(aSplash.this, aListView.class);
                            startActivity(mainIntent);
                        }
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // When the Items read fails, List has already been replaced but Item has
                        // not, and no navigation happens.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                    }

                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the Lists read fails, nothing local is changed and no navigation happens.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
            }

        });

        // Copies the user's themeunlocked value into the app-name preferences, defaulting to "No"
        // when the value is absent.
        rootRef.child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The value is read from the user node itself, not from each child, so every pass
                // writes the same value. When the node has no children, nothing is written and any
                // stored value stays.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    String themeunlockedValue = (String) dataSnapshot.child("themeunlocked").getValue();
                    if (themeunlockedValue == null) {
                        themeunlockedValue = "No";
                    }
                    editor.putString("themeunlocked", themeunlockedValue);
                    editor.commit();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    /**
     * Decides what to do in this order: a missing Schema table, then a stored version below the
     * schema_version resource, then whether List exists and has any row. Needing data while
     * offline only shows a toast. Any exception in these steps is logged remotely instead of
     * ending the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView for the layout to use it.
        Main application = (Main) getApplication();
        int theme = application.getThemeStyle();
        setTheme(theme);

        setContentView(R.layout.splash);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().show();

        networkHelper = new NoteSyncStore(this);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // updateLastLogin runs only when a user is signed in.
        if (mAuth.getCurrentUser() != null) {
            // User is signed in
            networkHelper.updateLastLogin();
        }

        try {
            database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

            // Probes sqlite_master. A count of 0 means the Schema table does not exist, and the
            // code then writes the current version and loads data.
            itemCursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'Schema'",null);

            if(itemCursor!=null)
            {
                if(itemCursor.getCount()==0)
                {
                    // Going offline on this path leaves the Schema table uncreated, so the next
                    // launch probes and tries again.
                    if (!networkHelper.isOnline()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                    } else {
                        database.execSQL("create table if not exists Schema ( _id integer primary key, version integer);");
                        ContentValues values = new ContentValues();
                        // The resource string is put as text into an integer column. SQLite's
                        // integer affinity stores numeric text as an integer, which the later
                        // getInt comparison relies on.
                        values.put("version", getResources().getString(R.string.schema_version));
                        database.insert("Schema", null, values);
                        new DataLoadTask().execute();
                    }
                }
                else
                {
                    // Only the first Schema row is read. If the table is empty, moveToFirst fails
                    // and neither a load nor navigation happens.
                    Cursor schemaCursor = database.query("Schema", null, null, null, null, null, null);
                    if (schemaCursor.moveToFirst()) {
                        int version = schemaCursor.getInt(schemaCursor.getColumnIndex("version"));
                        int id = schemaCursor.getInt(schemaCursor.getColumnIndex("_id"));
                        // Example: a stored 3 against a resource 4 triggers an upgrade, while a
                        // stored 4 or 5 falls through to the List check. parseInt throws on a
                        // non-numeric resource, and the catch below handles that.
                        if (version < Integer.parseInt(getResources().getString(R.string.schema_version))) {
                            // A signed-in user needs the network because DataLoadTask will sync
                            // from Firebase. A signed-out user only gets the local rebuild, so
                            // that branch skips the online check.
                            if (mAuth.getCurrentUser() != null) {
                                if (!networkHelper.isOnline()) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("version", Integer.parseInt(getResources().getString(R.string.schema_version)));
                                    // The new version is written before the load starts, so this
                                    // upgrade branch is not taken again on the next launch even if
                                    // the load does not finish.
                                    database.update("Schema", values, "_id = ?", new String[]{String.valueOf(id)});
                                    new DataLoadTask().execute();
                                }
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("version", Integer.parseInt(getResources().getString(R.string.schema_version)));
                                database.update("Schema", values, "_id = ?", new String[]{String.valueOf(id)});
                                new DataLoadTask().execute();
                            }
                        } else {
                            // Confirms that a List table exists before querying it, since querying
                            // a missing table would throw.
                            Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'List'", null);
                            if(c!=null)
                            {
                                if (c.getCount() > 0) {
                                    c.close();
                                    itemCursor.close();
                                    // Only whether List has at least one row matters here. An
                                    // empty List is handled like a missing one and triggers a load
                                    // when online.
                                    itemCursor = database.query("List", null, null, null, null, null, null);
                                    if (itemCursor.moveToFirst()) {
                                        // Get intent, action and MIME type
                                        Intent passedIntent = getIntent();
                                        String action = passedIntent.getAction();
                                        String type = passedIntent.getType();

                                        if (android.content.Intent.ACTION_SEND.equals(action) && type != null) {
                                            if ("text/plain".equals(type)) {
                                                Intent mainIntent = new Intent(aSplash.this, aListViewShare.class);
                                                mainIntent.setAction(Intent.ACTION_SEND);
                                                mainIntent.putExtra(Intent.EXTRA_TEXT, passedIntent.getStringExtra(Intent.EXTRA_TEXT));
                                                mainIntent.setType("text/plain");
                                                startActivity(mainIntent);
                                                finish();
                                            } else {
                                                Intent mainIntent = new Intent(aSplash.this, aListView.class);
                                                startActivity(mainIntent);
                                                finish();
                                            }
                                        } else {
                                            // With no share intent, the dark-mode flag wins over
                                            // onboarding, and onboarding wins over the normal
                                            // path. Only the normal path reloads reminders here.
                                            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                                            String onboardingRequired = settings.getString("onboardingRequired", "No");
                                            if (application.isDarkMode()) {
                                                // The flag is cleared right after the load starts,
                                                // so the next launch takes the onboarding or normal
                                                // path.
                                                new DataLoadTask().execute();
                                                application.setDarkMode(false);
                                            } else if (onboardingRequired.equals("Yes")) {
                                                Intent mainIntent = new Intent(aSplash.this, aOnboarding1.class);
                                                startActivity(mainIntent);
                                                finish();
                                            } else {
                                                // Reminders are rebuilt from local rows on each
                                                // normal launch: everything flagged is cancelled
                                                // first, then only active items are scheduled.
                                                cancelReminders();
                                                setReminders();
                                                Intent mainIntent = new Intent(aSplash.this, aListView.class);
                                                startActivity(mainIntent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        if (!networkHelper.isOnline()) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                                        } else {
                                            new DataLoadTask().execute();
                                        }
                                    }
                                } else {
                                    c.close();
                                    if (!networkHelper.isOnline()) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                                    } else {
                                        new DataLoadTask().execute();
                                    }
                                }
                            }
                            else
                            {
                                if (!networkHelper.isOnline()) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletoreachserver), Toast.LENGTH_SHORT).show();
                                } else {
                                    new DataLoadTask().execute();
                                }
                            }
                        }
                    }
                    schemaCursor.close();
                }
            }
        } catch (Exception ex) {
            // Report the failure to the remote error log
            DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference("Errors");
            Calendar c = Calendar.getInstance();
            Date now = c.getTime();
            // Each failure is stored under Errors, then the timestamp, then a push key, then
            // stacktrace. The push key keeps two failures in the same second from overwriting each
            // other.
            rootRef.child(dateFormat.format(now).toString()).push().child("stacktrace").setValue(Log.getStackTraceString(ex));
        }

    }

    /**
     * Closes whichever handles and cursors are still open. Each one is checked first because,
     * depending on the path taken, it may be null or already closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (database != null && database.isOpen()) {
            database.close();
        }
        if (itemDatabase != null && itemDatabase.isOpen()) {
            itemDatabase.close();
        }
        if (itemCursor != null && !itemCursor.isClosed()) {
            itemCursor.close();
        }
        if (listCursor != null && !listCursor.isClosed()) {
            listCursor.close();
        }

    }

    /**
     * Runs the local rebuild off the main thread, then on the main thread either syncs from
     * Firebase or routes. For a signed-in user the background step does nothing, since
     * syncFromFirebase drops and recreates both tables anyway.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Signed-out users keep their local rows: the tables are rebuilt in place instead of
            // downloaded.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                // Rebuild the local tables with the current schema, keeping their rows

                database.close();
                database = openOrCreateDatabase("Data.db", MODE_PRIVATE, null);

                // A ListTemp left by an earlier run would make the rename below fail, so it is
                // dropped first. ListTemp is left in place after the copy.
                database.execSQL("DROP TABLE IF EXISTS ListTemp");
                // Renaming and copying back keeps the rows while the table is rebuilt with the
                // current columns and defaults. This expects List to hold every column named in
                // the copy below; a missing List (fresh install) is first created empty.
                database.execSQL("create table if not exists List (_id, list, uuid, createdate, updatedate, status, password, category)");
                database.execSQL("ALTER table List RENAME TO ListTemp");
                // After the rename no List remains, so this drop finds nothing, and the create
                // that follows always builds the typed table.
                database.execSQL("DROP TABLE IF EXISTS List");

                database.execSQL("create table if not exists List ( " +
                        "_id integer primary key, list string not null, " +
                        "uuid string null, " +
                        "createdate string null, " +
                        "updatedate string null, " +
                        "status integer, " +
                        "password integer default 0, " +
                        "category string null);");

                // Columns are copied by position, so this select list must match the create
                // statement's column order. _id values are carried over, so list row ids do not
                // change.
                database.execSQL("INSERT INTO List select _id, list, uuid, createdate, updatedate, status, password, category from ListTemp");

                // Item goes through the same steps as List: drop, create-if-missing, rename,
                // recreate and copy. ItemTemp is likewise left behind for the next run's drop.
                database.execSQL("DROP TABLE IF EXISTS ItemTemp");
                database.execSQL("create table if not exists Item (_id, item, uuid, createdate, updatedate, listid, listname, status, marked, reminder, reminderrepeats, reminderday, remindermonth, reminderyear, reminderhour, reminderminute)");
                database.execSQL("ALTER table Item RENAME TO ItemTemp");
                database.execSQL("DROP TABLE IF EXISTS Item");

                database.execSQL("create table if not exists Item ( " +
                        "_id integer primary key, item string not null, " +
                        "uuid string null, " +
                        "createdate string null, " +
                        "updatedate string null, " +
                        "listid string, " +
                        "listname string, " +
                        "status integer default 1, " +
                        "marked integer default 0, " +
                        "reminder integer default 0, " +
                        "reminderrepeats integer default 0, " +
                        "reminderday integer default -1, " +
                        "remindermonth integer default -1, " +
                        "reminderyear integer default -1, " +
                        "reminderhour integer default -1, " +
                        "reminderminute integer default -1);");

                // Carries over _id too, so item row ids are unchanged by the rebuild.
                database.execSQL("INSERT INTO Item select _id, item, uuid, createdate, updatedate, listid, listname, status, marked, reminder, reminderrepeats, reminderday, remindermonth, reminderyear, reminderhour, reminderminute from ItemTemp");
            }
            return null;
        }

        /**
         * Sign-in is checked again here rather than carried over from the background step. A
         * signed-in user goes through syncFromFirebase, which does its own routing.
         */
        @Override
        protected void onPostExecute(Void result) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) {
                syncFromFirebase();
            } else {

                // Get intent, action and MIME type
                Intent passedIntent = getIntent();
                String action = passedIntent.getAction();
                String type = passedIntent.getType();

                // Mirrors the routing at the end of syncFromFirebase: a text/plain share goes to
                // aListViewShare with its text, and anything else goes to aListView.
                if (android.content.Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        Intent mainIntent = new Intent(aSplash.this, aListViewShare.class);
                        mainIntent.setAction(Intent.ACTION_SEND);
                        mainIntent.putExtra(Intent.EXTRA_TEXT, passedIntent.getStringExtra(Intent.EXTRA_TEXT));
                        mainIntent.setType("text/plain");
                        startActivity(mainIntent);
                        finish();
                    } else {
                        Intent mainIntent = new Intent(aSplash.this, aListView.class);
                        startActivity(mainIntent);
                    }
                } else {
                    Intent mainIntent = new Intent(aSplash.this, aListView.class);
                    startActivity(mainIntent);
                }
                finish();
            }
        }
    }

}
