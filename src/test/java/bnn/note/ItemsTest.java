/*
 * Drives the note screens as a user would and checks both the rows shown and the stored table
 * columns. Every test starts with the default lists sorted by description ascending. A test opens
 * a list from the lists screen with open, follows each started screen with next, and reads rows
 * with rows and stored values with cols. Reminder tests take the alarms scheduled with
 * AlarmManager and fire them through fire. Stored codes are compared as they appear in the table,
 * such as status 13 after an item is trashed.
 */
package bnn.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The items of a list, item editing, reminders and important items. */
public class ItemsTest extends AppTest {
    /**
     * Shadowed by Robolectric, so scheduled alarms can be listed, taken and fired without waiting.
     */
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    String lifeGoals;

    @Before
    public void defaultLists() {
        new NoteSyncStore(context).populateDefaults();
        lifeGoals = str(R.string.deflistlifegoals);
        // commit writes synchronously, so the screens built next read the alphabetical order. The
        // row indexes below rely on it: in the lifeGoals list, row 2 is Read twenty books this
        // year and row 3 is Run a marathon.
        prefs().edit().putString("sortBy", "DescriptionAsc").commit();
    }

    String str(int id) {
        return context.getString(id);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(str(R.string.app_name), 0);
    }

    /** Taps the named list (null: row 0, Important) on the list screen. */
    <T extends Activity> T open(String name, Class<T> screen) {
        // Each call builds a fresh lists screen. With name null the search loop never runs and row
        // 0 is tapped, while a name that is absent runs the index past the end and throws.
        aListView lists = Robolectric.buildActivity(aListView.class).setup().get();
        int i = 0;
        while (name != null && !lists.listItems.get(i).getText().equals(name)) i++;
        ((ListView) lists.findViewById(R.id.listList)).performItemClick(null, i, 0);
        idle();
        return next(lists, screen);
    }

    /**
     * The row numbers follow the alphabetical order set in defaultLists.
     */
    aItemEdit editItem(int row) {
        aItemView view = open(lifeGoals, aItemView.class);
        ((ListView) view.findViewById(R.id.listItem)).performItemClick(null, row, 0);
        return next(view, aItemEdit.class);
    }

    static String rows(ListView lv) {
        StringBuilder out = new StringBuilder();
        // Each row is built with a fresh getView, and the R.id.text strings are joined with a
        // trailing bar. An empty list therefore yields an empty string, as the last assertion of
        // importantItemsOfUnlockedLists expects.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text)).getText()).append('|');
        }
        return out.toString();
    }

    /** Long-presses row pos and picks the context menu entry with this title. */
    static void menu(ListView lv, int pos, int title) {
        // Gives the list a size so that its children are laid out and getChildAt(pos) finds the
        // row to long-press.
        lv.layout(0, 0, 1000, 3000);
        assertTrue(lv.getChildAt(pos).performLongClick());
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        while (!entries.getAdapter().getItem(i).toString().equals(lv.getContext().getString(title))) i++;
        entries.performItemClick(null, i, 0);
        idle();
    }

    /** Swipes across row pos; the tap that ends the gesture then reaches the row. */
    static void swipe(ListView lv, int pos, boolean leftToRight) {
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and y 5. Left to right moves x from 10 to 400, right to
        // left moves it from 400 to 10, and no ACTION_UP is sent.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, leftToRight ? 10 : 400, 5, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, leftToRight ? 400 : 10, 5, 0));
        lv.layout(0, 0, 1000, 3000);
        // Per the assertions below, left to right trashes the row (status 13 and the trash toast)
        // and right to left toggles its mark.
        lv.performItemClick(lv.getChildAt(pos), pos, 0);
        idle();
    }

    /** Columns of the item row with this text, space-separated. */
    String cols(String text, String... names) {
        // Reads Data.db directly and takes the first row whose item equals the text exactly. For
        // example, cols("Run a marathon", "marked", "status") gives "1 12" once that item is
        // marked.
        Cursor c = context.openOrCreateDatabase("Data.db", 0, null).rawQuery("select * from Item where item = ?", new String[] {text});
        assertTrue("no row " + text, c.moveToFirst());
        StringBuilder out = new StringBuilder();
        for (String name : names) out.append(out.length() > 0 ? " " : "").append(c.getString(c.getColumnIndex(name)));
        return out.toString();
    }

    String clip() {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Checks the reminder box and runs the date, time and repeat popups. */
    static void pickReminder(aItemEdit edit, Calendar at, int repeat) {
        edit.findViewById(R.id.checkBoxReminder).performClick();
        idle();
        View popup = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) popup.findViewById(R.id.datePicker1)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.buttonNext).performClick();
        idle();
        // Each Next replaces the popup, so the latest popup window is fetched again before each
        // step.
        popup = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) popup.findViewById(R.id.timePicker1)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) popup.findViewById(R.id.timePicker1)).setMinute(at.get(Calendar.MINUTE));
        popup.findViewById(R.id.buttonNext).performClick();
        idle();
        popup = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnRepeat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, repeat, 0);
        popup.findViewById(R.id.buttonOK).performClick();
    }

    static Calendar inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Only the seconds are cleared; the milliseconds keep their current value, which is why
        // trigger times below are compared within 999 ms.
        at.set(Calendar.SECOND, 0);
        return at;
    }

    /** Delivers the alarm's broadcast to the receiver it names, as the system does when it fires. */
    void fire(ScheduledAlarm alarm) throws Exception {
        // The saved intent must name its receiver class explicitly. The receiver is created
        // through its no-argument constructor and run synchronously with the test context.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(context, intent);
    }

    @Test
    public void itemViewShowsSortedItemsMarkedFirstAndAddsOne() {
        // With important items first, marking row 3, Run a marathon, moves it to the top ahead of
        // the alphabetical rows.
        prefs().edit().putString("showImportantItemsFirst", "Yes").commit();
        aItemView view = open(lifeGoals, aItemView.class);
        ListView lv = view.findViewById(R.id.listItem);
        assertEquals("Learn a new language|Learn to play an instrument|Read twenty books this year|Run a marathon|Save for a trip abroad|", rows(lv));
        menu(lv, 3, R.string.action_markasimportant);
        assertEquals(str(R.string.markedasimportant), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(lv).startsWith("Run a marathon|Learn a new language|"));
        assertEquals("1 12", cols("Run a marathon", "marked", "status"));

        view.findViewById(R.id.buttonAddItem).performClick();
        assertEquals(str(R.string.itemdescblank), ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.editAddItem)).setText("  Climb  a hill ");
        view.findViewById(R.id.buttonAddItem).performClick();
        // The added row appears first and is stored with status 11 under the lifeGoals list name.
        assertTrue(rows(lv).startsWith("Climb a hill|"));
        assertEquals("11 " + lifeGoals, cols("Climb a hill", "status", "listname"));

        lv.performItemClick(null, 0, 0);
        aItemEdit edit = next(view, aItemEdit.class);
        assertEquals("Climb a hill", ((EditText) edit.findViewById(R.id.editEditItem)).getText().toString());
    }

    @Test
    public void itemViewRowsTrashMarkCopyAndShare() {
        // Schedules an alarm tied to the first row's uuid before the screen opens, so that
        // trashing that row can be seen to cancel it.
        new ReminderScheduler(context, 0, -1, -1, 2999, -1, -1, -1).schedule("", "", cols("Learn a new language", "uuid"));
        aItemView view = open(lifeGoals, aItemView.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ListView lv = view.findViewById(R.id.listItem);
        swipe(lv, 0, true);
        assertEquals("13", cols("Learn a new language", "status"));
        assertEquals(str(R.string.itemmovedtotrash), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(rows(lv).contains("Learn a new language"));
        // After the trash, row 1 is Read twenty books this year, so this right-to-left swipe marks
        // that item.
        swipe(lv, 1, false);
        assertEquals("1 12", cols("Read twenty books this year", "marked", "status"));

        // Row 2 is now Run a marathon. Copy, share and delete all act on it, and share carries an
        // ACTION_SEND intent in the EXTRA_INTENT of the started intent.
        menu(lv, 2, R.string.action_copy);
        assertEquals("Run a marathon", clip());
        menu(lv, 2, R.string.action_share);
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Run a marathon", send.getStringExtra(Intent.EXTRA_TEXT));
        menu(lv, 2, R.string.action_delete);
        assertEquals("13", cols("Run a marathon", "status"));
        assertFalse(rows(lv).contains("Run a marathon"));
    }

    @Test
    public void itemViewSendsItemToAnotherList() {
        aItemView view = open(lifeGoals, aItemView.class);
        // Row 4 is Save for a trip abroad. On the share screen, row 1 is the deflistgroceries
        // list, which the confirmation message names.
        menu(view.findViewById(R.id.listItem), 4, R.string.titlesendtoanotherlist);
        aListViewShare share = next(view, aListViewShare.class);
        ((ListView) share.findViewById(R.id.listList)).performItemClick(null, 1, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send to " + str(R.string.deflistgroceries) + "?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the item's listid column holds the list name of the share screen's row
        // 1, and the lists screen is started.
        assertEquals(share.items.get(1).getListName() + " 12", cols("Save for a trip abroad", "listid", "status"));
        assertEquals(aListView.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemViewOptionsAndCamera() {
        aItemView view = open(str(R.string.deflistreadinglist), aItemView.class);
        shadowOf(view).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the list name, then a newline, a dash and the default item.
        assertEquals(str(R.string.deflistreadinglist) + "\n - " + str(R.string.defitemreadinglist1), send.getStringExtra(Intent.EXTRA_TEXT));
        int[] ids = {R.id.action_edit, R.id.action_settings, R.id.action_search, R.id.action_trashcan};
        Class<?>[] screens = {aListEdit.class, aSettings.class, aSearch.class, aTrash.class};
        // Each option must start its screen with source "iview".
        for (int i = 0; i < ids.length; i++) {
            shadowOf(view).clickMenuItem(ids[i]);
            Intent started = shadowOf(view).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("iview", started.getStringExtra("source"));
        }
        // Subscribing here leaves "subscribed" at its "N" default, and the subscribe option stays
        // in the menu.
        shadowOf(view).clickMenuItem(R.id.action_subscribe);
        idle();
        assertEquals("N", prefs().getString("subscribed", "N"));
        assertNotNull(shadowOf(view).getOptionsMenu().findItem(R.id.action_subscribe));

        // The camera button starts aCameraCapture, which in turn asks for an image capture result.
        view.findViewById(R.id.buttonCameraCapture).performClick();
        aCameraCapture camera = next(view, aCameraCapture.class);
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void itemEditSavesDeletesAndShowsLinks() {
        aItemEdit edit = editItem(2);
        EditText text = edit.findViewById(R.id.editEditItem);
        // A single space counts as blank here, and nothing is saved.
        text.setText(" ");
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals(str(R.string.itemdescblank), ShadowToast.getTextOfLatestToast());
        text.setText("Read  ten books, see https://example.org");
        TextView preview = edit.findViewById(R.id.textEditItem);
        // Show links swaps the editor for a preview in which the URL becomes one link span; a
        // second tap brings the editor back.
        edit.findViewById(R.id.textShowLinks).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(1, preview.getUrls().length);
        edit.findViewById(R.id.textShowLinks).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        edit.findViewById(R.id.checkBoxMark).performClick();
        edit.findViewById(R.id.buttonSave).performClick();
        String saved = "Read ten books, see https://example.org";
        assertEquals("1 12", cols(saved, "marked", "status"));
        aItemView back = next(edit, aItemView.class);
        // Saving returns to the item view with the edited row's position 2 in the intent.
        assertEquals(2, back.getIntent().getIntExtra("position", -1));
        assertTrue(rows(back.findViewById(R.id.listItem)).contains(saved));

        ((ListView) back.findViewById(R.id.listItem)).performItemClick(null, 2, 0);
        // The edited text sorts to row 2 again, so the reopened editor is on the saved item.
        // Delete sets its status to 13 and drops it from the returned list.
        edit = next(back, aItemEdit.class);
        edit.findViewById(R.id.buttonDelete).performClick();
        assertEquals("13", cols(saved, "status"));
        assertFalse(rows(next(edit, aItemView.class).findViewById(R.id.listItem)).contains(saved));
    }

    @Test
    public void itemEditReminderSchedulesAndUncheckCancels() {
        aItemEdit edit = editItem(3);
        Calendar at = inMinutes(0);
        int year = at.get(Calendar.YEAR) + 1;
        // Month 4 is May in Calendar's zero-based months: the label shows 5, while the
        // remindermonth column stores 4. Using next year keeps the time in the future.
        at.set(year, 4, 17, 9, 5);
        pickReminder(edit, at, 2);
        assertEquals("Alarm set for 17.5." + year + " at 9:05\nRepeats daily", ((TextView) edit.findViewById(R.id.textReminder)).getText().toString());
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("1 2 17 4 " + year + " 9 5", cols("Run a marathon", "reminder", "reminderrepeats", "reminderday", "remindermonth", "reminderyear", "reminderhour", "reminderminute"));
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        // The trigger matches the picked time within the milliseconds that inMinutes leaves set.
        // The alarm's intent targets cAlarmReceiver with the list name in its "list" extra.
        assertEquals(at.getTimeInMillis(), set.get(0).getTriggerAtMs(), 999.0);
        Intent fires = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(cAlarmReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals(lifeGoals, fires.getStringExtra("list"));

        aItemView back = next(edit, aItemView.class);
        ((ListView) back.findViewById(R.id.listItem)).performItemClick(null, 3, 0);
        edit = next(back, aItemEdit.class);
        // Unchecking the reminder and saving clears the reminder column and removes the alarm.
        edit.findViewById(R.id.checkBoxReminder).performClick();
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("0", cols("Run a marathon", "reminder"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderSetAgainOnNormalStartThenNotifiesAndClears() throws Exception {
        aItemEdit edit = editItem(0);
        Calendar at = inMinutes(90);
        pickReminder(edit, at, 0);
        edit.findViewById(R.id.buttonSave).performClick();
        // Taking the alarm removes it from the shadow list, so the next assertion confirms that
        // exactly one was set and that the start below begins with none scheduled.
        shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        faLoginSignup first = Robolectric.buildActivity(faLoginSignup.class).setup().get();
        // A normal start passes through a second faLoginSignup and then aSplash. By the time the
        // lists screen is started, the stored reminder is scheduled again at its original time.
        aSplash splash = next(next(first, faLoginSignup.class), aSplash.class);
        assertEquals(aListView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(at.getTimeInMillis(), set.get(0).getTriggerAtMs(), 999.0);

        assertEquals("1", cols("Learn a new language", "reminder"));
        // Firing the non-repeating reminder posts one notification titled with the list and
        // holding the item text. The reminder column then reads 0 with status 12, and no alarm
        // remains.
        fire(shadowOf(alarms).getNextScheduledAlarm());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(lifeGoals, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Learn a new language", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("0 12", cols("Learn a new language", "reminder", "status"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatingReminderIsSetAgainOneIntervalLater() throws Exception {
        // Expected step for repeat codes 1 to 5: one hour, one day, seven days, fourteen days and
        // one month.
        int[][] steps = {{Calendar.HOUR_OF_DAY, 1}, {Calendar.DATE, 1}, {Calendar.DATE, 7}, {Calendar.DATE, 14}, {Calendar.MONTH, 1}};
        for (int repeat = 1; repeat <= 5; repeat++) {
            Calendar at = inMinutes(5);
            new ReminderScheduler(context, repeat, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH), at.get(Calendar.YEAR), at.get(Calendar.HOUR_OF_DAY),
                    at.get(Calendar.MINUTE), 0).schedule("Run a marathon", lifeGoals, cols("Run a marathon", "uuid"));
            fire(shadowOf(alarms).getNextScheduledAlarm());
            Calendar expected = Calendar.getInstance();
            // The expected time counts from now, not from the stored time five minutes ahead. The
            // 5 s tolerance is far below those five minutes, so the receiver must set the next
            // alarm from the moment it fires.
            expected.add(steps[repeat - 1][0], steps[repeat - 1][1]);
            ScheduledAlarm again = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals("repeat " + repeat, expected.getTimeInMillis(), again.getTriggerAtMs(), 5000.0);
            // The rescheduled intent keeps the repeat code in its repeats extra.
            assertEquals(repeat, shadowOf(again.operation).getSavedIntent().getIntExtra("repeats", 0));
        }
        // A stored time that has passed moves on by whole intervals from its own weekday, date and time.
        for (int repeat = 3; repeat <= 5; repeat++) {
            Calendar at = inMinutes(5);
            // Eight days back puts a weekly, two-weekly or monthly reminder in the past. Weekly
            // goes -8+7 = -1 day, still past, and +7 more gives 6 days ahead. Two-weekly goes
            // -8+14, giving 6 days ahead. Monthly lands one month minus 8 days ahead.
            at.add(Calendar.DATE, -8);
            Calendar expected = (Calendar) at.clone();
            // Calendar is lenient, so setting a field past its range, such as day 35, rolls over
            // into the next month.
            while (!expected.after(Calendar.getInstance()))
                expected.set(steps[repeat - 1][0], expected.get(steps[repeat - 1][0]) + steps[repeat - 1][1]);
            new ReminderScheduler(context, repeat, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH), at.get(Calendar.YEAR), at.get(Calendar.HOUR_OF_DAY),
                    at.get(Calendar.MINUTE), 0).schedule("Run a marathon", lifeGoals, cols("Run a marathon", "uuid"));
            assertEquals("passed, repeat " + repeat, expected.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs(), 60000.0);
        }
    }

    @Test
    public void importantItemsOfUnlockedLists() {
        ListView lv = open(lifeGoals, aItemView.class).findViewById(R.id.listItem);
        // Important first is off, so the rows keep their places and swiping rows 0 to 2 marks the
        // first three alphabetical items.
        for (int row = 0; row < 3; row++) swipe(lv, row, false);
        String reading = str(R.string.deflistreadinglist);
        swipe(open(reading, aItemView.class).findViewById(R.id.listItem), 0, false);
        // Sets the reading list's password column directly; its marked item must then be missing
        // from the Important screen.
        context.openOrCreateDatabase("Data.db", 0, null).execSQL("update List set password = 1 where list = ?", new Object[] {reading});

        // open(null) taps row 0 of the lists screen, which opens the Important screen.
        aItemViewImportant important = open(null, aItemViewImportant.class);
        ListView il = important.findViewById(R.id.listItem);
        assertEquals("Learn a new language|Learn to play an instrument|Read twenty books this year|", rows(il));
        il.performItemClick(null, 1, 0);
        aItemEdit edit = next(important, aItemEdit.class);
        ((EditText) edit.findViewById(R.id.editEditItem)).setText("Learn Welsh");
        edit.findViewById(R.id.buttonSave).performClick();
        important = next(edit, aItemViewImportant.class);
        il = important.findViewById(R.id.listItem);
        // Editing from the Important screen returns to it, with the renamed item in its sorted
        // place.
        assertEquals("Learn a new language|Learn Welsh|Read twenty books this year|", rows(il));

        // Left to right trashes Learn a new language. Right to left on the new row 0, Learn Welsh,
        // then clears its mark, so it leaves the screen.
        swipe(il, 0, true);
        assertEquals("13", cols("Learn a new language", "status"));
        swipe(il, 0, false);
        assertEquals("0", cols("Learn Welsh", "marked"));
        assertEquals("Read twenty books this year|", rows(il));
        menu(il, 0, R.string.action_copy);
        assertEquals("Read twenty books this year", clip());
        menu(il, 0, R.string.action_share);
        assertEquals("Read twenty books this year", ((Intent) shadowOf(important).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu(il, 0, R.string.action_edit);
        // Edit from this screen sends source "iviewimportant".
        assertEquals("iviewimportant", shadowOf(important).getNextStartedActivity().getStringExtra("source"));
        // The mark-as-important entry toggles the mark off here, leaving the screen empty.
        menu(il, 0, R.string.action_markasimportant);
        assertEquals("0", cols("Read twenty books this year", "marked"));
        assertEquals("", rows(il));
    }
}
