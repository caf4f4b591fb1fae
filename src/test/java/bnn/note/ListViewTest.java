/*
 * Robolectric tests of the screen that shows a user's lists. start() signs in a password user
 * unless one is already signed in, writes the LISTS and ITEMS rows to the fake server under that
 * user's uid, and follows the splash screen to aListView. The static helpers drive that screen.
 * They touch or swipe rows, pick context-menu and category entries, read the latest popup, and
 * query the app's local Data.db. Each test then checks the rows shown, the toasts, the activities
 * started and the stored status values after one kind of action: adding, opening, deleting,
 * editing, unlocking, filtering, the menus and the first-run tutorial.
 */
package bnn.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ListViewTest extends AppTest {
    /**
     * One password account; start() creates and signs it in only when no user is signed in yet.
     */
    static final String EMAIL = "ann@example.org", PASSWORD = "secret1";
    /** Server lists: name, uuid, password (1 locks), createdate, category. */
    static final String[][] LISTS = {{"Groceries", "g1", "0", "2024-01-02", "Home"}, {"Empty", "e1", "0", "2024-01-01", "Work"},
            {"Secret", "s1", "1", "2024-01-03", null}};
    /** Server items: text, listid, marked. */
    static final String[][] ITEMS = {{"Milk", "g1", "1"}, {"Eggs", "g1", "0"}, {"Pin", "s1", "0"}};
    /**
     * Positions in a row's context menu, where View is 0. They are passed to contextMenu as the
     * entry to click.
     */
    static final int EDIT = 1, DELETE = 2;

    /** The signed-in user (a password user unless one is signed in) with LISTS and ITEMS on the server starts at aSplash, which opens aListView. */
    aListView start() throws Exception {
        // The fingerprint test signs in a Google user before calling start(), so this branch
        // leaves that user in place instead of adding the password account.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseAuth.addAccountForTest(EMAIL, PASSWORD);
            FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        }
        // Every server path below is keyed by this uid, so the rows belong to whoever is signed in
        // at this point.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (String[] l : LISTS) {
            // The password column turns the "0"/"1" strings into Long values, and createdate
            // doubles as updatedate. The Secret list pushes a null category.
            push("Lists/" + uid, "list", l[0], "uuid", l[1], "password", Long.valueOf(l[2]), "status", 1L, "createdate", l[3], "updatedate", l[3], "category", l[4]);
        }
        for (String[] i : ITEMS) {
            // Each item uses its own text as its uuid, which is why the tests can look up an item
            // in the local Item table by uuid "Eggs".
            push("Items/" + uid, "item", i[0], "uuid", i[0], "listid", i[1], "marked", Long.valueOf(i[2]), "status", 1L);
        }
        // The rows must be on the server before aSplash is built, because the splash is the step
        // that leads into aListView.
        return next(Robolectric.buildActivity(aSplash.class).setup().get(), aListView.class);
    }

    static void push(String path, Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at
        // i + 1, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // push() gives each row a new child key, so calling it twice with the same values stores
        // two rows.
        FirebaseDatabase.getInstance().getReference(path).push().setValue(row);
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.listList);
    }

    /** The texts a row shows, each followed by "|". */
    static String row(Activity screen, int position) {
        // For example, a row that shows "Groceries" above "2" gives "Groceries|2|".
        return screenText(list(screen).getChildAt(position)).replace('\n', '|');
    }

    static void idleFor(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due in
        // that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down on a row, moved by dx (0: a tap, 155: a swipe left to right, -155: right to left) and lifted. */
    static void touch(Activity screen, int position, float dx) {
        ListView list = list(screen);
        View child = list.getChildAt(position);
        // The touch starts at the horizontal centre of the list and the vertical centre of the
        // row, and only x moves.
        float x = list.getWidth() / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN at t, MOVE by dx 50 ms later, UP 10 ms after that. The list sees the MOVE as a
        // horizontal swipe, or as a tap when dx is 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Half a second lets swipe animations and delayed handlers finish before the test asserts.
        idleFor(500);
    }

    /** Long-presses a row and picks an entry of its context menu (View, Edit, Delete). */
    static void contextMenu(Activity screen, int position, int entry) {
        // The shadow exposes the context menu as the latest alert dialog, so the next line clicks
        // its list entry by position.
        list(screen).showContextMenuForChild(list(screen).getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(entry);
        idle();
    }

    static void chooseCategory(Activity screen, int which) {
        // The category menu opens a dialog list. The tests use 0 for all categories and 1 for
        // "Home".
        shadowOf(screen).clickMenuItem(R.id.action_category);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(which);
        idle();
    }

    static View popup() {
        // Idles first so a popup opened by posted work exists. The content is returned only while
        // the popup is showing, so null means the latest popup was dismissed.
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.isShowing() ? window.getContentView() : null;
    }

    static String column(String table, String column, String where, String arg) {
        // Reads the first matching row of the app's local Data.db. The where column is put into
        // the SQL as it is, and only arg is bound.
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null)
                .query(table, new String[] {column}, where + " = ?", new String[] {arg}, null, null, null)) {
            // Returns null when no row matches, so a missing row fails an assertEquals against a
            // string.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void assertToast(int... texts) {
        // The texts are joined with no separator. For example, passwordinvalid then pleasetryagain
        // must equal the latest toast as one string.
        String expected = "";
        for (int text : texts) {
            expected += RuntimeEnvironment.getApplication().getString(text);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    static Intent started(Activity screen, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once. When nothing was started, the expected class name is compared with
        // null and the assertion fails.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsShowNewestFirstUnderImportantWithCountsAndLocks() throws Exception {
        aListView screen = start();
        // Four rows: an "Important" row above the three lists.
        assertEquals(4, list(screen).getCount());
        assertEquals("Important|1|", row(screen, 0));
        // The lists follow in createdate order, newest first: Secret (2024-01-03), Groceries
        // (01-02), Empty (01-01). The locked Secret row shows no item count.
        assertEquals("Secret|", row(screen, 1));
        // Groceries shows 2, its two items Milk and Eggs; Empty has none.
        assertEquals("Groceries|2|", row(screen, 2));
        assertEquals("Empty|0|", row(screen, 3));
        assertEquals(View.VISIBLE, list(screen).getChildAt(1).findViewById(R.id.locked).getVisibility());
    }

    @Test
    public void addListGoesOnTopWithCurrentCategory() throws Exception {
        aListView screen = start();
        EditText name = screen.findViewById(R.id.editAddList);
        // A name of only spaces is refused with the listdescblank toast.
        name.setText("  ");
        screen.findViewById(R.id.buttonAddList).performClick();
        assertToast(R.string.listdescblank);
        // Category 1 is "Home", which the new list must take on.
        chooseCategory(screen, 1);
        name.setText("Books");
        screen.findViewById(R.id.buttonAddList).performClick();
        idle();
        // The new list appears at position 1, right under the Important row, ahead of all older
        // lists.
        assertEquals("Books|0|", row(screen, 1));
        assertEquals("11", column("List", "status", "list", "Books"));
        assertEquals("Home", column("List", "category", "list", "Books"));
    }

    @Test
    public void tapOpensListAfterAdAndImportantRowItsView() throws Exception {
        aListView screen = start();
        // The tap on Groceries starts nothing at once; the item screen opens only after the main
        // looper runs.
        list(screen).performItemClick(list(screen).getChildAt(2), 2, 0);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        idle();
        Intent open = started(screen, aItemView.class);
        assertEquals("g1", open.getStringExtra("listID"));
        // The intent carries the list's uuid and the row position that was tapped.
        assertEquals(2, open.getIntExtra("listposition", -1));
        // The Important row opens aItemViewImportant instead of aItemView.
        touch(screen, 0, 0);
        started(screen, aItemViewImportant.class);
    }

    @Test
    public void deleteBySwipeOrMenu() throws Exception {
        aListView screen = start();
        // A swipe on the Important row deletes nothing and shows the importantlistlimitations
        // toast.
        touch(screen, 0, 155);
        assertToast(R.string.importantlistlimitations);
        touch(screen, 2, 155);
        assertToast(R.string.deleteditemsmovedtotrash);
        // Deleting a list by swipe sets status "13" on the list and on its item Eggs. Empty then
        // moves up to position 2.
        assertEquals("13", column("List", "status", "uuid", "g1"));
        assertEquals("13", column("Item", "status", "uuid", "Eggs"));
        assertEquals("Empty|0|", row(screen, 2));
        // Delete from the context menu gives a different toast and status "14", and the list
        // leaves the screen, so only Important and Secret remain.
        contextMenu(screen, 2, DELETE);
        assertToast(R.string.listpermdeleted);
        assertEquals("14", column("List", "status", "uuid", "e1"));
        assertEquals(2, list(screen).getCount());
    }

    @Test
    public void editBySwipeOrMenu() throws Exception {
        aListView screen = start();
        // A right-to-left swipe opens aListEdit with the list's uuid and its row position.
        touch(screen, 2, -155);
        Intent edit = started(screen, aListEdit.class);
        assertEquals("g1", edit.getStringExtra("uuid"));
        assertEquals(2, edit.getIntExtra("listposition", -1));
        contextMenu(screen, 3, EDIT);
        assertEquals("e1", started(screen, aListEdit.class).getStringExtra("uuid"));
    }

    @Test
    public void lockedListAsksPasswordUser() throws Exception {
        aListView screen = start();
        // A tap on the locked Secret row opens a password popup instead of the list.
        touch(screen, 1, 0);
        View popup = popup();
        EditText password = popup.findViewById(R.id.editPassword);
        popup.findViewById(R.id.buttonpsok).performClick();
        assertToast(R.string.passwordblank);
        password.setText("wrong");
        popup.findViewById(R.id.buttonpsok).performClick();
        idle();
        // A wrong password starts no activity.
        assertToast(R.string.passwordinvalid, R.string.pleasetryagain);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // For a password user, the list is unlocked with the account password. The list then opens
        // and the popup closes.
        password.setText(PASSWORD);
        popup.findViewById(R.id.buttonpsok).performClick();
        idle();
        assertEquals("s1", started(screen, aItemView.class).getStringExtra("listID"));
        assertNull(popup());
    }

    @Test
    public void lockedListAsksGoogleUserForFingerprint() throws Exception {
        // Prepares a device that can scan: a keystore provider, the fingerprint permission,
        // detected hardware, one enrolled finger and a secure lock screen.
        device.AndroidKeyStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // A Google user is signed in before start(), so start() keeps this user, and the locked
        // list asks for a fingerprint instead of a password.
        GoogleSignIn.resultFor(EMAIL, "token1");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token1", null));
        aListView screen = start();
        // Cancelling the popup of a swipe delete, of a tap after the ad and of View after the ad
        // stops the scan, so a later touch of the sensor deletes or opens nothing.
        touch(screen, 1, 155);
        popup().findViewById(R.id.buttonpscancel).performClick();
        // The shadow's authenticationSucceeds throws IllegalStateException here, which the test
        // takes to mean that no scan is running after the cancel.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        touch(screen, 1, 0);
        popup().findViewById(R.id.buttonpscancel).performClick();
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        ((Main) screen.getApplication()).setAdsEnabled(false);
        contextMenu(screen, 1, 0);
        popup().findViewById(R.id.buttonpscancel).performClick();
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        // None of the three cancelled popups started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        touch(screen, 1, 155);
        View popup = popup();
        ImageView image = popup.findViewById(R.id.imagefingerprint);
        // A failed scan turns the image red and leaves the list's status at "1".
        fingerprints.authenticationFails();
        idle();
        assertEquals(R.drawable.fingerprintred, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("1", column("List", "status", "uuid", "s1"));
        fingerprints.authenticationSucceeds();
        // A successful scan turns the image green. After a second of looper time, the list has
        // status "13" and the popup is closed.
        idleFor(1000);
        assertEquals(R.drawable.fingerprintgreen, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("13", column("List", "status", "uuid", "s1"));
        assertNull(popup());
    }

    @Test
    public void categoryMenuFiltersLists() throws Exception {
        aListView screen = start();
        chooseCategory(screen, 1);
        // Choosing "Home" sets it as the subtitle and leaves two rows: the Important row and
        // Groceries.
        assertEquals("Home", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals(2, list(screen).getCount());
        assertEquals("Groceries|2|", row(screen, 1));
        chooseCategory(screen, 0);
        // Category 0 clears the subtitle and shows all four rows again.
        assertEquals("", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals(4, list(screen).getCount());
    }

    @Test
    public void subscribeShareSettingsSearchTrashMenus() throws Exception {
        aListView screen = start();
        shadowOf(screen).clickMenuItem(R.id.action_subscribe);
        // Upgrade starts the billing flow. The test's billing setup reports a user cancel, which
        // closes the popup and stores "N" under "subscribed".
        popup().findViewById(R.id.buttonUpgrade).performClick();
        idle();
        assertNull(popup());
        String billing = ShadowLog.getLogsForTag("BillingManager").toString();
        assertTrue(billing.contains("Launching in-app purchase flow") && billing.contains("user cancelled"));
        assertEquals("N", screen.getSharedPreferences(screen.getString(R.string.app_name), 0).getString("subscribed", null));
        shadowOf(screen).clickMenuItem(R.id.action_subscribe);
        popup().findViewById(R.id.buttonLater).performClick();
        assertNull(popup());
        shadowOf(screen).clickMenuItem(R.id.action_sharebananote);
        // Sharing starts a chooser, so the text is read from the intent wrapped in EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.appshareurl), share.getStringExtra(Intent.EXTRA_TEXT));
        int[] menus = {R.id.action_settings, R.id.action_search, R.id.action_trashcan};
        Class<?>[] screens = {aSettings.class, aSearch.class, aTrash.class};
        for (int i = 0; i < menus.length; i++) {
            shadowOf(screen).clickMenuItem(menus[i]);
            idle();
            // Settings, search and trash each start their screen with source "lview". Idling first
            // lets the start happen.
            assertEquals("lview", started(screen, screens[i]).getStringExtra("source"));
        }
    }

    @Test
    public void tutorialShowsOnceAfterFirstSignIn() throws Exception {
        // The login screen is reached through next, as the app's first start does;
        // LoginSignupTest.launch shows that the first start restarts it.
        faLoginSignup login = next(Robolectric.buildActivity(faLoginSignup.class).setup().get(), faLoginSignup.class);
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Answers the Google sign-in request with a successful result for the test account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, GoogleSignIn.resultFor(EMAIL, "token1"));
        idle();
        aOnboarding1 onboarding = next(next(login, aSplash.class), aOnboarding1.class);
        // Three tasks are added in onboarding before its OK popup leads to the list screen.
        for (int i = 0; i < 3; i++) {
            ((EditText) onboarding.findViewById(R.id.editAddItem)).setText("Task " + i);
            onboarding.findViewById(R.id.buttonAddItem).performClick();
        }
        popup().findViewById(R.id.buttonOk).performClick();
        aListView screen = next(onboarding, aListView.class);
        View tutorial = screen.findViewById(R.id.relativeTutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // While the tutorial overlay shows, adding a list is disabled; the tutorial button hides
        // the overlay and enables it.
        assertFalse(screen.findViewById(R.id.buttonAddList).isEnabled());
        screen.findViewById(R.id.buttonTutorial).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(screen.findViewById(R.id.buttonAddList).isEnabled());
        // A fresh aListView keeps the tutorial hidden, so dismissing it is remembered beyond the
        // instance.
        aListView again = Robolectric.buildActivity(aListView.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.relativeTutorial).getVisibility());
    }
}
