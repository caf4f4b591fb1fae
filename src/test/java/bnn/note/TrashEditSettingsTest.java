/*
 * Drives the app's screens under Robolectric to check the trash, the list editor, list locking,
 * the settings screen and the settings sign-up button. Each test opens the lists screen through
 * start(), seeds or changes rows with update(), moves between screens with touch, menu and next,
 * and then checks toasts, widget state and database columns read back through db(). Columns come
 * back as strings, so status and password values are compared as strings such as "14" or "0".
 * Sign-in state, the in-memory Firebase tree and the billing client's answers are static, and the
 * later steps of a test build on what its earlier steps set up.
 */
package bnn.note;

import static bnn.note.SearchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TrashEditSettingsTest extends AppTest {

    @Test
    public void trashRestoresAndDeletesForGood() {
        // The controller is kept, not just the activity, so the test can pause and resume the
        // lists screen further down.
        ActivityController<aListView> start = start();
        aListView lists = start.get();
        // These two touches moved 400 on list rows come before the trash is opened, and the items
        // of both lists are then found in the trash.
        touch(lists.findViewById(R.id.listList), "Reading list", 400);
        touch(lists.findViewById(R.id.listList), "Wish list", 400);
        // The reminder is set for 1 January 2100 at 9:30 (Calendar months count from 0), far
        // enough ahead to still be due; after the restore, the alarm's year is read back to prove
        // it was scheduled again.
        update("Item", "item = ?", "A new bicycle", "reminder", 1, "reminderyear", 2100, "remindermonth", 0, "reminderday", 1, "reminderhour", 9, "reminderminute", 30);
        String oldest = "In the trash, touch and hold an item for more options";
        // Backdating this item's createdate to 2000 makes it the oldest entry, and the trash is
        // expected to show it as its last row.
        update("Item", "item = ?", oldest, "createdate", "2000-01-01 00:00:00");
        aTrash trash = menu(lists, R.id.action_trashcan, aTrash.class);
        ListView items = trash.findViewById(R.id.listItem);
        assertEquals(6, items.getCount());
        assertTrue(rows(items).endsWith("\n" + oldest + "\n"));

        // In the trash, a touch moved +400 deletes for good and one moved -400 restores; each is
        // confirmed by its toast and by the status column.
        touch(items, "A classic novel I have never read", 400);
        assertEquals("Item deleted for good.", ShadowToast.getTextOfLatestToast());
        // Reading list holds only this item, and the list row's status changes to 14 along with
        // it.
        assertEquals("14", db("select status from Item where item = ?", "A classic novel I have never read"));
        assertEquals("14", db("select status from List where list = ?", "Reading list"));
        touch(items, "A new bicycle", -400);
        assertEquals("Item restored.", ShadowToast.getTextOfLatestToast());
        // Restoring the item changes its list as well, so Wish list reads 12 and shows up again on
        // the lists screen after the resume below.
        assertEquals("12", db("select status from Item where item = ?", "A new bicycle"));
        assertEquals("12", db("select status from List where list = ?", "Wish list"));
        Calendar alarm = Calendar.getInstance();
        // The trigger time of the scheduled alarm is turned into a Calendar so its year can be
        // compared with the 2100 set above.
        alarm.setTimeInMillis(shadowOf(trash.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(2100, alarm.get(Calendar.YEAR));
        // Six rows, less the one deleted and the one restored, leaves 4.
        assertEquals(4, items.getCount());
        start.pause().resume();
        assertTrue(rows(lists.findViewById(R.id.listList)).contains("Wish list"));

        // The long-press menu does the same two jobs as the touches: Delete gives the item 14 and
        // Restore gives it 12.
        contextMenu(items, oldest, "Delete");
        assertEquals("14", db("select status from Item where item = ?", oldest));
        assertEquals("11", db("select status from List where list = ?", "Tutorial"));
        contextMenu(items, "Good headphones", "Restore");
        assertEquals("12", db("select status from Item where item = ?", "Good headphones"));
    }

    /**
     * A touch moved -400 on a list row opens the editor, and next returns the aListEdit started by
     * the lists screen.
     */
    static aListEdit edit(aListView lists, String list) {
        touch(lists.findViewById(R.id.listList), list, -400);
        return next(lists, aListEdit.class);
    }

    @Test
    public void listEditSavesSharesAndDeletes() {
        aListView lists = start().get();
        aListEdit edit = edit(lists, "Reading list");
        shadowOf(edit).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, so the Intent carrying the text is read from the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the list name on its own line, followed by one " - item" line per
        // item.
        assertEquals("Reading list\n - A classic novel I have never read\n", share.getStringExtra(Intent.EXTRA_TEXT));
        EditText name = edit.findViewById(R.id.editEditList);
        // A name made only of a space is rejected with a toast; the save after it renames the list
        // to Books.
        name.setText(" ");
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please enter a list name.", ShadowToast.getTextOfLatestToast());
        name.setText("Books");
        ((EditText) edit.findViewById(R.id.editListCategory)).setText("Home");
        edit.findViewById(R.id.buttonSave).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(".aListView", started(edit));
        // Status, category and password flag are joined with spaces in SQL so one assert checks
        // all three; an unlocked list stores 0, as the lock test also expects.
        assertEquals("12 Home 0", db("select status || ' ' || category || ' ' || password from List where list = ?", "Books"));

        edit = edit(lists, "Work to-do");
        shadowOf(edit).clickMenuItem(R.id.action_share);
        // Work to-do has no items, so sharing it only shows a toast.
        assertEquals("This list is empty.", ShadowToast.getTextOfLatestToast());
        edit = edit(lists, "Life goals");
        // Deleting a list goes back to the lists screen and sets the list to 13; the join counts
        // the Life goals items that are also at 13 and expects 5.
        edit.findViewById(R.id.buttonDelete).performClick();
        assertEquals(".aListView", started(edit));
        assertEquals("13", db("select status from List where list = ?", "Life goals"));
        assertEquals("5", db("select count(*) from Item i join List l on i.listid = l.uuid where l.list = ? and i.status = 13", "Life goals"));
    }

    @Test
    public void lockNeedsASignedInUserAndAnUpgradeForASecondList() {
        aListView lists = start().get();
        CheckBox lock = edit(lists, "Quotes").findViewById(R.id.checkBoxPassword);
        // While signed out the click is refused: after settle the box is unchecked and the popup
        // asks the user to sign in.
        lock.performClick();
        settle();
        assertFalse(lock.isChecked());
        assertTrue(screenText(popup().getContentView()).contains("Sign in to lock lists with a password."));

        // A Google sign-in alone is not enough: the box stays unchecked and a fingerprint toast is
        // shown.
        signInGoogle();
        lock = edit(lists, "Quotes").findViewById(R.id.checkBoxPassword);
        lock.performClick();
        assertFalse(lock.isChecked());
        assertEquals("Fingerprint is not set up on this device.", ShadowToast.getTextOfLatestToast());

        // After an email sign-in, locking the first list goes through and its saved password flag
        // becomes 1.
        signInEmail();
        aListEdit edit = edit(lists, "Quotes");
        edit.findViewById(R.id.checkBoxPassword).performClick();
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("1", db("select password from List where list = ?", "Quotes"));
        // Locking a second list brings up the upgrade popup instead; after the upgrade button the
        // box is still unchecked, so saving stores 0.
        edit = edit(lists, "Wish list");
        lock = edit.findViewById(R.id.checkBoxPassword);
        lock.performClick();
        settle();
        PopupWindow upgrade = popup();
        assertTrue(screenText(upgrade.getContentView()).contains(edit.getString(R.string.popupsubscribe)));
        upgrade.getContentView().findViewById(R.id.buttonUpgrade).performClick();
        settle();
        assertFalse(lock.isChecked());
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("0", db("select password from List where list = ?", "Wish list"));
    }

    @Test
    public void settingsChangeWhatTheListItemAndSearchScreensShow() {
        signInGoogle();
        ActivityController<aListView> start = start();
        aListView lists = start.get();
        // The marked item is expected first in Life goals, and it is the row whose highlight
        // colour is checked at the end.
        update("Item", "item = ?", "Save for a trip abroad", "marked", 1);
        aSettings settings = menu(lists, R.id.action_settings, aSettings.class);
        ((Spinner) settings.findViewById(R.id.spinnerSortBy)).setSelection(2);
        settings.findViewById(R.id.checkImportantList).performClick();
        settings.findViewById(R.id.checkImportantItemsFirst).performClick();
        settle();
        start.pause().resume();
        ListView shown = lists.findViewById(R.id.listList);
        assertTrue(rows(shown).startsWith("General notes\nGroceries\nLife goals\nPersonal to-do\n"));
        // A touch with no movement opens the list itself, where ±400 would trash it or edit it.
        touch(shown, "Life goals", 0);
        assertTrue(rows(next(lists, aItemView.class).findViewById(R.id.listItem)).startsWith("Save for a trip abroad\nLearn a new language\n"));

        // Locked: the account's server record does not unlock the themes.
        Spinner theme = settings.findViewById(R.id.spinnerTheme);
        assertFalse(theme.isEnabled());
        // THEMES is indexed by spinner position, and the application's theme style must match the
        // selected entry.
        assertEquals("Yellow", Main.THEMES[theme.getSelectedItemPosition()]);
        assertEquals(R.style.ThemeYellow, ((Main) settings.getApplication()).getThemeStyle());

        // Unlocked on the server; the data comes back from there after an app upgrade.
        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("themeunlocked").setValue("Yes");
        SyncTest.alarmFires();
        SyncTest.alarmFires();
        update("Schema", "_id = ?", "1", "version", 0);
        // A new splash activity is built, and the lists screen it starts is the one used from here
        // on.
        lists = next(Robolectric.buildActivity(aSplash.class).setup().get(), aListView.class);
        settings = menu(lists, R.id.action_settings, aSettings.class);
        theme = settings.findViewById(R.id.spinnerTheme);
        assertTrue(theme.isEnabled());
        // Position 3 applies at once: settings finishes and a new lists screen comes up with
        // ThemeBlue.
        theme.setSelection(3);
        settle();
        assertTrue(settings.isFinishing());
        aListView blue = next(settings, aListView.class);
        assertEquals(R.style.ThemeBlue, (int) shadowOf(blue).callGetThemeResId());
        aSearch search = SearchTest.search(blue, "abroad");
        // The item the search finds is drawn in this colour under the blue theme.
        assertEquals(0xFFB6E8FC, highlight(search.findViewById(R.id.listItem), "Save for a trip abroad"));
    }

    @Test
    public void signUpOpensTheSettingsSignUpForASignedOutUserOnly() {
        aListView lists = start().get();
        aSettings settings = menu(lists, R.id.action_settings, aSettings.class);
        // While signed out, the sign-up button opens faLoginSignup in its settings mode, and its
        // pager has a single page.
        settings.findViewById(R.id.buttonSignup).performClick();
        faLoginSignup signup = next(settings, faLoginSignup.class);
        assertFalse(signup.isFinishing());
        assertTrue(signup.isSettingsSignup());
        assertEquals(1, ((ViewPager) signup.findViewById(R.id.viewpager)).getAdapter().getCount());
        signInEmail();
        settings = menu(lists, R.id.action_settings, aSettings.class);
        // Once signed in, the settings screen hides the button entirely.
        assertEquals(View.GONE, settings.findViewById(R.id.buttonSignup).getVisibility());
    }
}
