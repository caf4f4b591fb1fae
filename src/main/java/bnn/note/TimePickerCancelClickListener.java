/*
 * Cancel on the time popup closes it and unticks the reminder checkbox. The day, month and year
 * from the date step stay in the edit screen's fields but are not saved while the box is unticked.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;

// The onClickListener for the cancel button on the time picker popup
class TimePickerCancelClickListener implements View.OnClickListener {
    final DatePickerNextClickListener datePickerListener;
    final PopupWindow popupWindow;

    TimePickerCancelClickListener(DatePickerNextClickListener datePickerListener, PopupWindow popupWindow) {
        this.datePickerListener = datePickerListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        datePickerListener.reminderListener.itemEdit.reminderCheckBox.setChecked(false);
    }
}
