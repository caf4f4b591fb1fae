/*
 * Robolectric tests of the sign-in screen and what follows it: Google and email sign-in, password
 * reset, onboarding, shared text and sign-up from settings. launch() plays the launcher's first
 * start, which finishes and restarts itself, and then builds the screen with the given intent.
 * googleSignIn() and login() drive the two pages that page() returns. uidOf() and serverList() put
 * a known user's lists on the fake server before the screen starts. Each test follows next() from
 * the sign-in screen through the splash to the screen it expects. It then checks the local Data.db
 * through rows(), the toasts and the server values.
 */
package bnn.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class LoginSignupTest extends AppTest {

    /** The launcher as a person meets it: the first start restarts it once. */
    private faLoginSignup launch(Intent intent) {
        // A plain start finishes itself and starts a new instance. The next line drops that queued
        // intent so it does not confuse later started-activity checks.
        faLoginSignup first = Robolectric.buildActivity(faLoginSignup.class).setup().get();
        assertTrue(first.isFinishing());
        shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(faLoginSignup.class, intent).setup().get();
    }

    private static View page(faLoginSignup screen, int page) {
        FragmentTabAdapter pages = (FragmentTabAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
        // Math.min clamps the index to the last page. With one page (count 1), page(screen, 1)
        // gives min(1, 0) = 0, so login() still finds the login page when it is the only one.
        return pages.getItem(Math.min(page, pages.getCount() - 1)).getView();
    }

    private static void googleSignIn(faLoginSignup screen, String email) {
        // The Google button is a frame; its inner button takes the tap.
        ((ViewGroup) page(screen, 0).findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The Google button starts an activity for a result. Replying RESULT_OK with a token built
        // from the email gives each address its own stable token.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignIn.resultFor(email, "token-" + email));
        idle();
    }

    private static void login(faLoginSignup screen, String email, String password) {
        View login = page(screen, 1);
        ((EditText) login.findViewById(R.id.editUsername)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Idling lets the sign-in answer and the screen's reaction run before the test asserts.
        idle();
    }

    /** The uid the auth service gives this Google account. */
    private static String uidOf(String email) {
        // Signing in with the same token that googleSignIn() would use yields the same uid, so
        // data can be put on the server before the app signs in. The auth state is then reset; the
        // email tests call addAccountForTest again after this.
        GoogleSignIn.resultFor(email, "token-" + email);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + email, null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.resetForTest();
        return uid;
    }

    private static void serverList(String uid, String name, String listUuid) {
        Map<String, Object> list = new HashMap<>();
        list.put("list", name);
        list.put("uuid", listUuid);
        list.put("status", 1);
        list.put("password", 0);
        list.put("createdate", "2020-01-01 10:00:00");
        list.put("updatedate", "2020-01-01 10:00:00");
        FirebaseDatabase.getInstance().getReference("Lists").child(uid).push().setValue(list);
        // Besides the list, a lastlogindate is written under the user's record.
        FirebaseDatabase.getInstance().getReference("Users").child(uid).child("lastlogindate").setValue("2020-01-01 10:00:00");
    }

    private long rows(String sql, String... args) {
        SQLiteDatabase db = context.openOrCreateDatabase("Data.db", 0, null);
        // longForQuery returns the first column of the first row as a long, such as a count(*) or
        // a status.
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    @Test
    public void firstStartShowsBothSignInPages() {
        faLoginSignup first = Robolectric.buildActivity(faLoginSignup.class).setup().get();
        // The first build finishes itself; next follows it to the instance that shows the pages.
        assertTrue(first.isFinishing());
        faLoginSignup screen = next(first, faLoginSignup.class);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        String signIn = screenText(page(screen, 0));
        String login = screenText(page(screen, 1));
        // Prints both pages' texts to the test output.
        System.out.println("--- page 1 ---\n" + signIn + "--- page 2 ---\n" + login);
        assertTrue(signIn.contains(screen.getString(R.string.signin)));
        assertTrue(login.contains(screen.getString(R.string.forgotpassword)));
    }

    @Test
    public void newGoogleUserGetsDefaultListsAndOnboarding() {
        faLoginSignup screen = launch(new Intent());
        googleSignIn(screen, "new@example.com");
        aSplash splash = next(screen, aSplash.class);
        next(splash, aOnboarding1.class);
        // A new Google user gets exactly one deflistpersonaltodo list with status 11, one Schema
        // row and a lastlogindate on the server.
        assertEquals(1, rows("select count(*) from List where list = ? and status = 11", screen.getString(R.string.deflistpersonaltodo)));
        assertEquals(1, rows("select count(*) from Schema"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotNull(FirebaseDatabase.valueAt("Users/" + uid + "/lastlogindate"));
    }

    @Test
    public void returningGoogleUserGetsListsFromServer() {
        String uid = uidOf("back@example.com");
        // The returning user's list and its item are on the server before the app starts.
        serverList(uid, "Errands", "list-1");
        Map<String, Object> item = new HashMap<>();
        item.put("item", "Post the letter");
        item.put("uuid", "item-1");
        item.put("listid", "list-1");
        item.put("status", 1);
        FirebaseDatabase.getInstance().getReference("Items/" + uid).push().setValue(item);
        faLoginSignup screen = launch(new Intent());
        googleSignIn(screen, "back@example.com");
        aSplash splash = next(screen, aSplash.class);
        aListView lists = next(splash, aListView.class);
        assertTrue(screenText(lists.findViewById(R.id.listList)).contains("Errands"));
        // The local item row carries the name of the list its listid points to.
        assertEquals(1, rows("select count(*) from Item where item = 'Post the letter' and listname = 'Errands'"));
    }

    @Test
    public void emailLoginChecksFieldsAndPassword() {
        FirebaseAuth.addAccountForTest("mail@example.com", "secret");
        faLoginSignup screen = launch(new Intent());
        login(screen, "", "");
        // Empty fields show namepasswordblank.
        assertEquals(screen.getString(R.string.namepasswordblank), ShadowToast.getTextOfLatestToast());

        login(screen, "mail@example.com", "wrong");
        // A wrong password shows a toast that starts with loginfailed, enables the login button
        // again and leaves no user signed in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.loginfailed)));
        assertTrue(page(screen, 1).findViewById(R.id.buttonLogin).isEnabled());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());

        // uidOf resets the auth state, so the account is added again before the correct login.
        serverList(uidOf("mail@example.com"), "Work", "list-w");
        FirebaseAuth.addAccountForTest("mail@example.com", "secret");
        login(screen, "mail@example.com", "secret");
        aListView lists = next(next(screen, aSplash.class), aListView.class);
        assertTrue(screenText(lists.findViewById(R.id.listList)).contains("Work"));
    }

    @Test
    public void forgotPasswordSendsResetMailToKnownAccountsOnly() {
        FirebaseAuth.addAccountForTest("known@example.com", "secret");
        faLoginSignup screen = launch(new Intent());
        page(screen, 1).findViewById(R.id.textForgotPassword).performClick();
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText email = popup.findViewById(R.id.editEmail);
        popup.findViewById(R.id.buttonsave).performClick();
        // An empty address shows emailblank.
        assertEquals(screen.getString(R.string.emailblank), ShadowToast.getTextOfLatestToast());
        email.setText("known@example.com");
        popup.findViewById(R.id.buttonsave).performClick();
        idle();
        // A known address gets passwordresetemailsent; an unknown one gets a toast that starts
        // with unabletoresetpass.
        assertEquals(screen.getString(R.string.passwordresetemailsent), ShadowToast.getTextOfLatestToast());
        email.setText("nobody@example.com");
        popup.findViewById(R.id.buttonsave).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.unabletoresetpass)));
        // The user leaves the login page before the answer comes.
        popup.findViewById(R.id.buttonsave).performClick();
        FragmentTabAdapter pages = (FragmentTabAdapter) ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter();
        // The login page's fragment is removed before the reset answer is handled. The test passes
        // if handling the late answer throws nothing.
        screen.getSupportFragmentManager().beginTransaction().remove(pages.getItem(1)).commitNow();
        idle();
    }

    @Test
    public void onboardingAddsItemsAndOpensListsFromTheSeventh() {
        faLoginSignup screen = launch(new Intent());
        googleSignIn(screen, "onboard@example.com");
        aOnboarding1 onboarding = next(next(screen, aSplash.class), aOnboarding1.class);
        EditText input = onboarding.findViewById(R.id.editAddItem);
        for (int i = 1; i <= 3; i++) {
            input.setText("Task " + i);
            onboarding.findViewById(R.id.buttonAddItem).performClick();
            idle();
        }
        // Each added task is stored as an item with status 11 in the default deflistpersonaltodo
        // list, and that list's status becomes 12.
        assertEquals(3, rows("select count(*) from Item where item like 'Task %' and status = 11 and listname = ?", screen.getString(R.string.deflistpersonaltodo)));
        assertEquals(12, rows("select status from List where list = ?", screen.getString(R.string.deflistpersonaltodo)));
        // OK on the popup leads to the list screen and stores "No" under onboardingRequired.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buttonOk).performClick();
        next(onboarding, aListView.class);
        assertEquals("No", context.getSharedPreferences(context.getString(R.string.app_name), 0).getString("onboardingRequired", null));
    }

    @Test
    public void sharedTextBecomesAnItemOfTheChosenList() {
        FirebaseAuth.addAccountForTest("share@example.com", "secret");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("share@example.com", "secret");
        // The signed-in user already has the default local lists, which the share chooser offers.
        new NoteSyncStore(context).populateDefaults();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy stamps");
        // A text shared to the launcher leads through the splash to aListViewShare instead of the
        // list screen.
        faLoginSignup launcher = launch(share);
        aListViewShare chooser = next(next(launcher, aSplash.class), aListViewShare.class);
        ListView lists = chooser.findViewById(R.id.listList);
        shadowOf(lists).performItemClick(0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog adds the text to the first list and returns to aListView.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(chooser, aListView.class);
        // The item's listid is compared with what getListName returns for the chooser's first
        // entry.
        String listId = chooser.items.get(0).getListName();
        assertEquals(1, rows("select count(*) from Item where item = 'Buy stamps' and listid = ?", listId));
    }

    @Test
    public void signUpFromSettingsShowsLoginOnlyAndReloadsFromServer() {
        new NoteSyncStore(context).populateDefaults();
        FirebaseAuth.addAccountForTest("later@example.com", "secret");
        serverList(uidOf("later@example.com"), "From the cloud", "list-c");
        FirebaseAuth.addAccountForTest("later@example.com", "secret");
        // Coming from settings with destination "signup" shows only the login page and does not
        // restart the launcher.
        Intent signup = new Intent().putExtra("source", "settings").putExtra("destination", "signup");
        faLoginSignup screen = launch(signup);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(screen.isFinishing());
        login(screen, "later@example.com", "secret");
        aListView lists = next(next(screen, aSplash.class), aListView.class);
        // After the login, exactly one local list remains: the one from the server, not the
        // defaults created first.
        assertEquals(1, rows("select count(*) from List"));
        assertTrue(screenText(lists.findViewById(R.id.listList)).contains("From the cloud"));
    }
}
