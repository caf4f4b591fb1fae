/*
 * Third step of the reminder flow. Next on the time popup stores the selected hour and minute on
 * the edit screen, closes the time popup and builds the repeat popup. That popup has three
 * buttons: a repeat button that opens the frequency dialog, an OK button that writes the summary
 * text, and a Cancel button that unticks the reminder. Each of their listeners gets this object
 * and reaches the edit screen through datePickerListener and its reminderListener, the chain every
 * step shares.
 */
package bnn.note;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TimePicker;

// The OnClickListener for the Next button on the TimePicker popup.  This shows the RepeatPopup
class TimePickerNextClickListener implements View.OnClickListener {
    final DatePickerNextClickListener datePickerListener; // reference back to the DatePickerNextClickListener
    final TimePicker timePicker; // reference to the TimePicker in the inflated layout
    final PopupWindow popupWindow; // reference to the popup

    TimePickerNextClickListener(DatePickerNextClickListener datePickerListener, TimePicker timePicker, PopupWindow popupWindow) {
        this.datePickerListener = datePickerListener;
        this.timePicker = timePicker;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // getHour and getMinute exist from API 23. Older releases use getCurrentHour and
        // getCurrentMinute, whose Integer results are unboxed here. The hour is 0 to 23 whatever
        // the view mode.
        if (Build.VERSION.SDK_INT>22) {
            datePickerListener.reminderListener.itemEdit.reminderHour = timePicker.getHour();
            datePickerListener.reminderListener.itemEdit.reminderMinute = timePicker.getMinute();
        }
        else {
            datePickerListener.reminderListener.itemEdit.reminderHour = timePicker.getCurrentHour();
            datePickerListener.reminderListener.itemEdit.reminderMinute = timePicker.getCurrentMinute();
        }
        popupWindow.dismiss();

        // Repeat popup - remind once, hourly, daily, etc
        LayoutInflater layoutInflater = (LayoutInflater)datePickerListener.reminderListener.itemEdit.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupViewRepeat = layoutInflater.inflate(R.layout.popuprepeat, (ViewGroup)datePickerListener.reminderListener.itemEdit.findViewById(R.layout.itemedit));
        final PopupWindow repeatPopup = new PopupWindow(popupViewRepeat, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Six labels in the order the option listener maps to codes 0 to 5. Reordering them
        // changes which code each dialog row stores.
        final String[] repeatOptions = new String[]{datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatonce), datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeathourly), datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatdaily), datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatweekly), datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatbiweekly), "Monthly"};
        repeatPopup.setAnimationStyle(R.style.PopupAnimation);
        if (Build.VERSION.SDK_INT>=21) {
            repeatPopup.setElevation(24.0f);
        }
        // Shown through a posted Runnable like the earlier popups, so it appears after this
        // handler returns.
        datePickerListener.reminderListener.itemEdit.findViewById(R.id.itemmain).post(new ShowRepeatPopupRunnable(this, repeatPopup));
        Button btnRepeat = (Button) popupViewRepeat.findViewById(R.id.btnRepeat);
        // The button itself is passed so the option listener can relabel it with the chosen
        // frequency.
        btnRepeat.setOnClickListener(new RepeatButtonClickListener(this, repeatOptions, btnRepeat));
        Button repeatOK = (Button) popupViewRepeat.findViewById(R.id.buttonOK);
        // OK only updates the summary text. The reminder is written and scheduled when the edit
        // screen's Save is pressed.
        repeatOK.setOnClickListener(new RepeatOkClickListener(this, repeatPopup));
        Button repeatCancel = (Button) popupViewRepeat.findViewById(R.id.buttonCancel);
        repeatCancel.setOnClickListener(new RepeatCancelClickListener(this, repeatPopup));
    }
}
