/*
 * Robolectric tests of the search screen, driven the way a user would drive it. start() seeds the
 * default lists and walks the launcher chain to the lists screen, and search() opens the search
 * screen from its menu and types a query. Helpers then tap, swipe or long-press result rows,
 * answer the password or fingerprint popup, and read the app's Data.db database directly to check
 * the outcome. Helpers that trigger UI work end with settle(), so delayed tasks and activity
 * starts have run before the next assertion reads them.
 */
package bnn.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SearchTest extends AppTest {

    /** Default lists and items, then the launcher: faLoginSignup, aSplash, the lists screen. */
    static ActivityController<aListView> start() {
        // The default data must exist before any screen is built, because the tests look up rows
        // such as "Reading list" and "Life goals" by their text.
        new NoteSyncStore(RuntimeEnvironment.getApplication()).populateDefaults();
        faLoginSignup first = Robolectric.buildActivity(faLoginSignup.class).setup().get();
        // The first faLoginSignup leads to a second faLoginSignup, which leads to aSplash.
        aSplash splash = next(next(first, faLoginSignup.class), aSplash.class);
        // The lists screen is built from the intent that aSplash started, so it receives whatever
        // extras the splash put on it.
        ActivityController<aListView> lists = Robolectric.buildActivity(aListView.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return lists;
    }

    static <T extends Activity> T menu(Activity from, int id, Class<T> expected) {
        // The clicked item usually starts a screen, and settle() lets any delayed start happen
        // before next() looks for an activity of the expected class.
        shadowOf(from).clickMenuItem(id);
        settle();
        return next(from, expected);
    }

    static void settle() {
        // This advances the main looper clock by three seconds and runs every task posted with a
        // delay up to that; anything delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The rows a list view shows, one line each. */
    static String rows(ListView list) {
        // Robolectric does not lay out a ListView's children until asked, so without this
        // getChildCount() would be 0.
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row needs a TextView with id text. Every row ends in a newline, so an empty
            // list gives "" and a single match gives "Reading list\n".
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText()).append('\n');
        }
        return out.toString();
    }

    static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match is exact and case-sensitive, and the first equal row wins.
            if (((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes the rows that were shown, so a typo or stale result can be
        // seen without debugging.
        throw new AssertionError(text + " not shown in\n" + rows(list));
    }

    /** A tap (dx 0) or a swipe (dx > 0 left to right, dx < 0 right to left) on a row. */
    static void touch(ListView list, String text, float dx) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        // Swipes are detected by the list's own touch listener, so the test feeds it events
        // directly instead of dispatching them through the view tree.
        View.OnTouchListener swipe = shadowOf(list).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and y = 10. dx = -400 moves x from 300 to -100 (right to
        // left), and dx = 400 moves it from 300 to 700.
        swipe.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        swipe.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300 + dx, 10, 0));
        // A tap and a swipe end in the same item click. Only the movement recorded just before it
        // differs, so the result depends on what the touch listener saw.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Touch and hold a row, then pick an entry of its context menu. */
    static void contextMenu(ListView list, String text, String entry) {
        // showContextMenuForChild returns false when no menu was created, and the assertion stops
        // the test there.
        assertTrue(list.showContextMenuForChild(row(list, text)));
        // Robolectric shows the context menu as an AlertDialog whose list adapter holds the
        // MenuItems, so an entry is found by its title.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
                // The view is null and the id is 0 because only the position is used to pick the
                // MenuItem.
                entries.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        fail(entry + " not in the menu");
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow still returns a popup after it is dismissed, so the isShowing check
        // turns a closed popup into null, which the tests assert as "popup gone".
        return popup.isShowing() ? popup : null;
    }

    /** The first column of the first row the query gives. */
    static String db(String sql, String... args) {
        // This opens the same database file the app writes. The first column comes back as a
        // string, so select count(*) returning two rows gives "2", and no row gives null.
        Cursor cursor = RuntimeEnvironment.getApplication().openOrCreateDatabase("Data.db", 0, null).rawQuery(sql, args);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    static void update(String table, String where, String arg, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Arguments alternate column and value, and each value is stored as its string form,
            // so ("password", 1) writes "1". An odd count throws ArrayIndexOutOfBoundsException.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        RuntimeEnvironment.getApplication().openOrCreateDatabase("Data.db", 0, null).update(table, values, where, new String[] {arg});
    }

    static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // starts. This is why assertNull(started(...)) proves nothing new was started. Short names
        // are relative to the package, e.g. ".aItemEdit".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static aSearch search(aListView lists, String text) {
        // No settle follows setText, so the result lists are read as soon as the text is set.
        aSearch search = menu(lists, R.id.action_search, aSearch.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText(text);
        return search;
    }

    static void signInEmail() {
        FirebaseAuth.addAccountForTest("ann@example.com", "secret1");
        // The account's password is also what the lock popup accepts in
        // lockedListAsksForThePasswordFirst.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
    }

    static void signInGoogle() {
        GoogleSignIn.resultFor("gus@example.com", "token-gus");
        // The credential uses the same token registered by resultFor, so the sign-in resolves to
        // that Google account.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-gus", null));
    }

    /** A Google user on a device with an enrolled fingerprint and a secure lock screen. */
    static ShadowFingerprintManager signInGoogleWithFingerprint() {
        signInGoogle();
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware, one enrolled fingerprint, a secure keyguard, the permission and the keystore
        // provider are all set up. The returned shadow lets tests make an authentication pass or
        // fail.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        device.AndroidKeyStoreProvider.install();
        return sensor;
    }

    static int highlight(ListView list, String text) {
        Spanned shown = (Spanned) ((TextView) row(list, text).findViewById(R.id.text)).getText();
        BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // Exactly one background span is expected, so a missing highlight or a doubled one fails
        // here instead of being returned.
        assertEquals(1, spans.length);
        return spans[0].getBackgroundColor();
    }

    @Test
    public void typingShowsMatchingListsAndItemsOfUnlockedListsHighlighted() {
        aListView lists = start().get();
        // Locking Life goals keeps its items out of the results. Unlocked, "read" also matches
        // "Read twenty books this year", as itemResultsOpenMarkTrashCopyAndShare shows. Here only
        // one item is left.
        update("List", "list = ?", "Life goals", "password", 1);
        aSearch search = search(lists, "read");
        ListView foundLists = search.findViewById(R.id.listList), foundItems = search.findViewById(R.id.listItem);
        assertEquals("Reading list\n", rows(foundLists));
        assertEquals("A classic novel I have never read\n", rows(foundItems));
        assertEquals(0xFFFDD845, highlight(foundItems, "A classic novel I have never read"));
        assertEquals(0xFFFDD845, highlight(foundLists, "Reading list"));
        ((EditText) search.findViewById(R.id.editSearch)).setText(" ");
        assertEquals("", screenText(search.findViewById(R.id.listmain)).replace(" \n", ""));
    }

    @Test
    public void itemResultsOpenMarkTrashCopyAndShare() {
        aSearch search = search(start().get(), "read");
        ListView items = search.findViewById(R.id.listItem);
        touch(items, "A classic novel I have never read", 0);
        // Tapping an item opens aItemEdit with its text, and the Edit entry of the context menu
        // starts the same screen.
        assertEquals("A classic novel I have never read", ((EditText) next(search, aItemEdit.class).findViewById(R.id.editEditItem)).getText().toString());
        contextMenu(items, "A classic novel I have never read", "Edit");
        assertEquals(".aItemEdit", started(search));
        // A right-to-left swipe sets marked to 1, and "Mark as important" then toggles it back to
        // 0.
        touch(items, "A classic novel I have never read", -400);
        assertEquals("1", db("select marked from Item where item = ?", "A classic novel I have never read"));
        contextMenu(items, "A classic novel I have never read", "Mark as important");
        assertEquals("0", db("select marked from Item where item = ?", "A classic novel I have never read"));
        contextMenu(items, "A classic novel I have never read", "Copy");
        ClipboardManager clipboard = search.getSystemService(ClipboardManager.class);
        assertEquals("A classic novel I have never read", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        contextMenu(items, "A classic novel I have never read", "Share");
        // Sharing starts a chooser, and the actual share intent is wrapped inside its
        // EXTRA_INTENT.
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A classic novel I have never read", share.getStringExtra(Intent.EXTRA_TEXT));
        touch(items, "A classic novel I have never read", 400);
        assertEquals("Item moved to the trash.", ShadowToast.getTextOfLatestToast());
        contextMenu(items, "Read twenty books this year", "Delete");
        assertEquals("", rows(items));
        // Both the swipe to the trash and the Delete entry leave items at status 13, so the two
        // matching items count 2.
        assertEquals("2", db("select count(*) from Item where item like ? and status = 13", "%read%"));
    }

    @Test
    public void listResultsViewEditAndDeleteAsOnTheListsScreen() {
        aSearch search = search(start().get(), "read");
        ListView lists = search.findViewById(R.id.listList);
        touch(lists, "Reading list", 0);
        // Tapping a list opens aItemView showing that list's items.
        assertEquals("A classic novel I have never read\n", rows(next(search, aItemView.class).findViewById(R.id.listItem)));
        contextMenu(lists, "Reading list", "View");
        assertEquals(".aItemView", started(search));
        touch(lists, "Reading list", -400);
        assertEquals("Reading list", ((EditText) next(search, aListEdit.class).findViewById(R.id.editEditList)).getText().toString());
        contextMenu(lists, "Reading list", "Edit");
        assertEquals(".aListEdit", started(search));
        touch(lists, "Reading list", 400);
        // Sending a list to the trash gives status 13 to the list and to its item as well.
        assertEquals("13", db("select status from List where list = ?", "Reading list"));
        assertEquals("13", db("select status from Item where item = ?", "A classic novel I have never read"));
        ((EditText) search.findViewById(R.id.editSearch)).setText("work");
        contextMenu(lists, "Work to-do", "Delete");
        assertEquals("List deleted.", ShadowToast.getTextOfLatestToast());
        // Delete on a list shows its own toast and sets status 14, unlike the 13 of the trash
        // swipe.
        assertEquals("14", db("select status from List where list = ?", "Work to-do"));
        assertEquals("", rows(lists));
    }

    @Test
    public void lockedListAsksForThePasswordFirst() {
        signInEmail();
        aListView start = start().get();
        update("List", "list = ?", "Reading list", "password", 1);
        aSearch search = search(start, "read");
        ListView lists = search.findViewById(R.id.listList);
        touch(lists, "Reading list", 0);
        // A tap on a locked list only opens the password popup, and nothing is started yet.
        assertNull(started(search));
        enterPassword("wrong");
        assertEquals("Wrong password. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(started(search));
        enterPassword("secret1");
        assertEquals(".aItemView", started(search));
        assertNull(popup());
        touch(lists, "Reading list", -400);
        enterPassword("secret1");
        assertEquals(".aListEdit", started(search));
        touch(lists, "Reading list", 400);
        // Swiping the locked list to the trash leaves its status at 11 until the password is
        // accepted.
        assertEquals("11", db("select status from List where list = ?", "Reading list"));
        enterPassword("secret1");
        assertEquals("13", db("select status from List where list = ?", "Reading list"));
    }

    static void enterPassword(String password) {
        // A showing popup is required; otherwise popup() returns null and getContentView() throws.
        View form = popup().getContentView();
        ((EditText) form.findViewById(R.id.editPassword)).setText(password);
        form.findViewById(R.id.buttonpsok).performClick();
        settle();
    }

    @Test
    public void lockedListAsksAGoogleUserForTheFingerprintFirst() {
        ShadowFingerprintManager sensor = signInGoogleWithFingerprint();
        aListView start = start().get();
        update("List", "list = ?", "Reading list", "password", 1);
        aSearch search = search(start, "read");
        ListView lists = search.findViewById(R.id.listList);
        touch(lists, "Reading list", 0);
        sensor.authenticationFails();
        // A failed scan leaves the popup open and shows the failure text in it, with no screen
        // started.
        assertEquals(search.getString(R.string.fingerprintfailed), ((TextView) popup().getContentView().findViewById(R.id.textfingerprint)).getText().toString());
        assertNull(started(search));
        sensor.authenticationSucceeds();
        settle();
        assertEquals(".aItemView", started(search));
        touch(lists, "Reading list", 0);
        popup().getContentView().findViewById(R.id.buttonpscancel).performClick();
        // After cancel, the sensor has no pending authentication, so Robolectric's shadow throws
        // IllegalStateException on success. This proves that cancelling stops listening.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        settle();
        assertNull(started(search));
        contextMenu(lists, "Reading list", "Delete");
        popup().getContentView().findViewById(R.id.buttonpscancel).performClick();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        settle();
        // A delete that is cancelled at the fingerprint popup leaves the list's status unchanged
        // at 11.
        assertEquals("11", db("select status from List where list = ?", "Reading list"));
        touch(lists, "Reading list", -400);
        sensor.authenticationSucceeds();
        settle();
        assertEquals(".aListEdit", started(search));
        touch(lists, "Reading list", 400);
        sensor.authenticationSucceeds();
        settle();
        assertEquals("13", db("select status from List where list = ?", "Reading list"));
    }
}
