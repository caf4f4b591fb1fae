/*
 * Final step of the reminder flow. OK on the repeat popup closes it, makes the edit screen's
 * reminder text visible and writes a summary of the chosen reminder into it. It only reads the
 * day, month, year, hour, minute and repeat code stored by earlier steps. Nothing is saved or
 * scheduled until the edit screen's Save runs. The edit screen builds the same text when it loads
 * a stored reminder, so the two formats must change together.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;

// The OK button on the repeat popup - this does not set the alarm, its purpose is to update the view
class RepeatOkClickListener implements View.OnClickListener {
    final TimePickerNextClickListener timeNextListener;
    final PopupWindow popupWindow;

    RepeatOkClickListener(TimePickerNextClickListener timeNextListener, PopupWindow popupWindow) {
        this.timeNextListener = timeNextListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setVisibility(View.VISIBLE);
        // update the reminder text view
        if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderMinute>9) {
            timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText("Alarm set for " + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderDay + "." + (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderMonth + 1) + "." + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderYear + " at " + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderHour + ":" + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderMinute);
        }
        else {
            timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText("Alarm set for " + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderDay + "." + (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderMonth + 1) + "." + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderYear + " at " + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderHour + ":" + "0" + timeNextListener.datePickerListener.reminderListener.itemEdit.reminderMinute);
        }
        // Repeat code 0 means once and adds nothing. Codes 1 to 5 append a second line naming the
        // frequency, built from the text already set above, so the date line must be written
        // first. Any other code adds no line.
        if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats>0) {
            if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats==1) {
                // line.separator is the platform line break, a newline on Android.
                timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText(timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.getText() + System.getProperty("line.separator") + "Repeats hourly");
            }
            else if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats==2) {
                timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText(timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.getText() + System.getProperty("line.separator") + "Repeats daily");
            }
            else if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats==3) {
                timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText(timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.getText() + System.getProperty("line.separator") + "Repeats weekly");
            }
            else if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats==4) {
                timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText(timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.getText() + System.getProperty("line.separator") + "Repeats bi-weekly");
            }
            else if (timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats==5) {
                timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.setText(timeNextListener.datePickerListener.reminderListener.itemEdit.reminderText.getText() + System.getProperty("line.separator") + "Repeats monthly");
            }
        }
    }
}
