/*
 * Second step of the reminder flow. When Next is pressed on the date popup, it copies the chosen
 * day, month and year into the edit screen's reminder fields, closes the date popup and builds the
 * time popup. The time popup is shown later by a Runnable posted to the main view. Its Next and
 * Cancel buttons get listeners that keep a reference back to this object, and later steps reach
 * the edit screen through that reference.
 */
package bnn.note;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

// OnClickListener for the Next button on the DatePicker popup view.  This shows the TimePicker popup
class DatePickerNextClickListener implements View.OnClickListener {
    final ItemEditReminderClickListener reminderListener; // reference to the reminder checkbox listener
    final DatePicker datePicker; // reference to the datePicker in the inflated popup view
    final PopupWindow popupWindow; // reference to the popup

    DatePickerNextClickListener(ItemEditReminderClickListener reminderListener, DatePicker datePicker, PopupWindow popupWindow) {
        this.reminderListener = reminderListener;
        this.datePicker = datePicker;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        reminderListener.itemEdit.reminderDay = datePicker.getDayOfMonth();
        // DatePicker months are zero-based, so January is 0. The value is stored unchanged, and
        // the display code adds 1 when it formats the date.
        reminderListener.itemEdit.reminderMonth = datePicker.getMonth();
        reminderListener.itemEdit.reminderYear = datePicker.getYear();
        popupWindow.dismiss();

        // Next popup - Time Picker
        LayoutInflater layoutInflater = (LayoutInflater) reminderListener.itemEdit.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupViewTime = layoutInflater.inflate(R.layout.popupshowtimepicker, (ViewGroup) reminderListener.itemEdit.findViewById(R.layout.itemedit));
        // The final true makes the popup focusable, so the TimePicker inside it can take touches
        // and keys.
        final PopupWindow timePickerPopup = new PopupWindow(popupViewTime, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TimePicker timePicker = (TimePicker) popupViewTime.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(Boolean.TRUE);
        timePickerPopup.setAnimationStyle(R.style.PopupAnimation);
        // setElevation exists only from API 21, so older devices show the popup without this
        // shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            timePickerPopup.setElevation(24.0f);
        }
        // View.post queues the Runnable on the UI thread. The popup therefore appears only after
        // this click handler has returned.
        reminderListener.itemEdit.findViewById(R.id.itemmain).post(new ShowTimePickerPopupRunnable(this, timePickerPopup));
        Button nextButton2 = (Button) popupViewTime.findViewById(R.id.buttonNext);
        // The buttons are wired after the post. The posted Runnable cannot run until this method
        // returns, so they are ready before the popup appears.
        nextButton2.setOnClickListener(new TimePickerNextClickListener(this, timePicker, timePickerPopup));
        Button cancelPopupButton2 = (Button) popupViewTime.findViewById(R.id.buttonCancel);
        cancelPopupButton2.setOnClickListener(new TimePickerCancelClickListener(this, timePickerPopup));
    }
}
