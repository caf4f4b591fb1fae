/*
 * Robolectric tests of the background sync between the local Data.db and the Firebase test double.
 * Tests seed server records with seed() and local rows with NoteSyncStore and setLocal().
 * alarmFires() then runs cSyncReceiver directly, and the result is read back with record() on the
 * server and local() on the device. The shared preferences named after app_name carry the state
 * the tests set and check: without "UpdateFirebase" a run restores trashed records first, and with
 * "1" it pushes local rows by status. Other tests cover alarm scheduling, error reporting and the
 * splash screen rebuilding a signed-in user's data.
 */
package bnn.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

public class SyncTest extends AppTest {

    private String signIn(String email) {
        FirebaseAuth.addAccountForTest(email, "secret1");
        // idle() lets the sign-in finish before the uid is read. The uid becomes the path segment
        // under Lists, Items and Users.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** The alarm's broadcast, handed to the manifest's receiver (Robolectric registers none). */
    static void alarmFires() {
        Context context = RuntimeEnvironment.getApplication();
        // An explicit intent is handed straight to onReceive, and idle() then runs the
        // asynchronous work the receiver queued.
        new cSyncReceiver().onReceive(context, new Intent(context, cSyncReceiver.class));
        idle();
    }

    private static void seed(String path, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments alternate key and value, each written under path. Numbers are read back by
            // the test double as Long, so a seeded 99 is compared as 99L.
            FirebaseDatabase.getInstance().getReference(path).child((String) keyValues[i]).setValue(keyValues[i + 1]);
        }
    }

    /** The server record under Items/uid or Lists/uid whose uuid is given, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(String path, String uuid) {
        // Records sit under push keys such as "a" or "b" that differ from their uuids, so the map
        // is scanned by its uuid field. A missing path gives null.
        Map<String, Object> all = (Map<String, Object>) FirebaseDatabase.valueAt(path);
        if (all != null) {
            for (Object r : all.values()) {
                if (uuid.equals(((Map<String, Object>) r).get("uuid"))) {
                    return (Map<String, Object>) r;
                }
            }
        }
        return null;
    }

    private SQLiteDatabase db() {
        return context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);
    }

    /** column of the local row where key = value, or null when there is no row. */
    private String local(String table, String key, String value, String column) {
        // The cursor is closed by try-with-resources, and the column comes back as a string, e.g.
        // status "1".
        try (Cursor c = db().query(table, new String[]{column}, key + " = ?", new String[]{value}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void setLocal(String table, String uuid, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        db().update(table, values, "uuid = ?", new String[]{uuid});
    }

    @Test
    public void firstRunRestoresTrashedRecordsOnlyWhenOnline() {
        String uid = signIn("ann@example.com");
        seed("Lists/" + uid + "/a", "uuid", "L1", "list", "Old", "status", 99);
        seed("Lists/" + uid + "/b", "uuid", "L2", "list", "Bin", "status", 0);
        seed("Items/" + uid + "/c", "uuid", "I1", "item", "Note", "status", 99);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline, and the connected info saved just
        // before restores it below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        alarmFires();
        assertEquals(99L, record("Lists/" + uid, "L1").get("status"));
        // Offline, the run changes nothing: the record keeps 99 and the first-run flag stays
        // unset.
        assertNull(prefs().getString("UpdateFirebase", null));

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        alarmFires();
        // Online, the first run turns status 99 into 1 for lists and items alike, leaves 0 as it
        // is, and then records the flag and the run time.
        assertEquals(1L, record("Lists/" + uid, "L1").get("status"));
        assertEquals(0L, record("Lists/" + uid, "L2").get("status"));
        assertEquals(1L, record("Items/" + uid, "I1").get("status"));
        assertEquals("1", prefs().getString("UpdateFirebase", null));
        assertNotNull(prefs().getString("syncJobLastRun", null));
    }

    @Test
    public void laterRunsPushLocalRowsByStatus() {
        String uid = signIn("bob@example.com");
        // Setting the flag first skips the restore pass, so this run only pushes.
        prefs().edit().putString("UpdateFirebase", "1").commit();
        NoteSyncStore store = new NoteSyncStore(context);
        String books = store.addList("Books");
        String films = store.addList("Films");
        store.addItem("Dune", books);
        store.addItem("Emma", books);
        store.addItem("Ulysses", books);
        alarmFires();
        assertNotNull(prefs().getString("syncJobLastRun", null));
        assertEquals("bob@example.com", record("Lists/" + uid, books).get("email"));
        String dune = local("Item", "item", "Dune", "uuid"), emma = local("Item", "item", "Emma", "uuid");
        String ulysses = local("Item", "item", "Ulysses", "uuid");
        assertEquals(1L, record("Items/" + uid, dune).get("status"));
        assertEquals("1", local("Item", "uuid", dune, "status"));
        // The Films list has no items and is still marked 1 locally after the push.
        assertEquals("1", local("List", "uuid", films, "status"));

        // Kim is added after the first push, so it has no server record until the next run.
        store.addItem("Kim", books);
        String kim = local("Item", "item", "Kim", "uuid");
        setLocal("Item", kim, "status", 12);      // never reached the server: pushed
        setLocal("Item", dune, "status", 12);
        setLocal("Item", dune, "item", "Dune Messiah");
        setLocal("Item", emma, "status", 13);
        setLocal("Item", ulysses, "status", 14);
        setLocal("List", books, "status", 13);
        setLocal("List", films, "status", 14);
        alarmFires();
        // A row at status 12 is pushed with its edited text and comes back as 1 on both sides.
        assertEquals("Dune Messiah", record("Items/" + uid, dune).get("item"));
        assertEquals(1L, record("Items/" + uid, dune).get("status"));
        assertEquals(1L, record("Items/" + uid, kim).get("status"));
        // Status 13 becomes 0 on the server and locally, and the same happens for the Books list.
        assertEquals(0L, record("Items/" + uid, emma).get("status"));
        assertEquals(0L, record("Lists/" + uid, books).get("status"));
        // Status 14 rows are removed both from the server and from the local table.
        assertNull(record("Items/" + uid, ulysses));
        assertNull(record("Lists/" + uid, films));
        assertEquals("1", local("Item", "uuid", dune, "status"));
        assertEquals("1", local("Item", "uuid", kim, "status"));
        assertEquals("0", local("Item", "uuid", emma, "status"));
        assertEquals("0", local("List", "uuid", books, "status"));
        assertNull(local("Item", "uuid", ulysses, "status"));
        assertNull(local("List", "uuid", films, "status"));
    }

    @Test
    public void listScreenSchedulesRepeatingSync() {
        signIn("cy@example.com");
        NoteSyncStore store = new NoteSyncStore(context);
        store.addItem("Dune", store.addList("Books"));
        Robolectric.buildActivity(aListView.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 480 minutes is 28,800,000 ms, so the alarm repeats every eight hours.
        assertEquals(480 * 60 * 1000L, alarm.interval);
        assertEquals(cSyncReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        new SyncScheduler(context).cancelSync();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void failuresAreWrittenUnderErrors() {
        prefs().edit().putString("newSyncInterval", "daily").putString("UpdateFirebase", "never").commit();
        new SyncScheduler(context).scheduleSync();
        alarmFires();
        SQLiteDatabase db = db();
        db.execSQL("create table Schema (_id integer primary key, v integer)");
        db.execSQL("insert into Schema (v) values (1)");
        Robolectric.buildActivity(aSplash.class).setup();
        String errors = String.valueOf(FirebaseDatabase.valueAt("Errors"));
        // Splitting on "stacktrace=" gives four parts, so three error records were written. The
        // quoted preference values show that the bad settings go into what is written.
        assertEquals(4, errors.split("stacktrace=").length);
        assertTrue(errors.contains("\"daily\""));
        assertTrue(errors.contains("\"never\""));
    }

    @Test
    public void splashRebuildsSignedInUsersData() {
        String uid = signIn("dee@example.com");
        seed("Lists/" + uid + "/a", "uuid", "L1", "list", "Books", "status", 1, "password", 0, "createdate", "2020-01-01 10:00:00");
        seed("Items/" + uid + "/b", "uuid", "I1", "item", "Dune", "listid", "L1", "status", 1, "marked", 1);
        seed("Users/" + uid, "themeunlocked", "Yes");
        new NoteSyncStore(context).addList("Only on this device");
        aSplash splash = Robolectric.buildActivity(aSplash.class).setup().get();
        idle();
        assertNotNull(FirebaseDatabase.valueAt("Users/" + uid + "/lastlogindate"));
        // The splash replaces local data with the server's, so a list that exists only on this
        // device is gone.
        assertNull(local("List", "list", "Only on this device", "uuid"));
        // The item's list name is filled in from the server list whose uuid matches its listid.
        assertEquals("Books", local("Item", "uuid", "I1", "listname"));
        assertEquals("1", local("Item", "uuid", "I1", "marked"));
        // User settings under Users/uid are copied into the preferences.
        assertEquals("Yes", prefs().getString("themeunlocked", null));
        next(splash, aListView.class);
    }

    @Test
    public void dataMadeOnOneSignInComesBackOnAFreshDatabase() {
        signIn("eve@example.com");
        new NoteSyncStore(context).populateDefaults();   // a new user's data, as after Google sign-in
        next(Robolectric.buildActivity(aSplash.class).setup().get(), aListView.class);
        alarmFires();                    // first run: restore pass
        alarmFires();                    // later run: push
        // The session is dropped and the database deleted, so all that is left is on the server.
        FirebaseAuth.resetForTest();     // signed out; signed in again on a fresh device
        context.deleteDatabase("Data.db");
        next(Robolectric.buildActivity(aSplash.class).setup().get(), aListView.class);   // signed out, nothing local yet
        signIn("eve@example.com");
        aSplash splash = Robolectric.buildActivity(aSplash.class).setup().get();
        idle();
        ListView shown = next(splash, aListView.class).findViewById(R.id.listList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            names.append(((NoteItem) shown.getAdapter().getItem(i)).getText()).append('|');
        }
        assertEquals(11, shown.getAdapter().getCount());
        assertTrue(names.toString().contains(context.getString(R.string.deflistgroceries) + "|"));
        assertEquals(context.getString(R.string.deflistquotes), local("Item", "item", context.getString(R.string.defitemquotes1), "listname"));
        // The restored data holds 27 items: 24 at status 1 and 3 at status 0.
        assertEquals(24, DatabaseUtils.queryNumEntries(db(), "Item", "status = 1"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db(), "Item", "status = 0"));
    }
}
