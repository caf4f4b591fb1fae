/*
 * Cancel on the repeat popup closes it and unticks the reminder checkbox, dropping the reminder
 * even though a date and time were picked. The picked values stay in the edit screen's fields.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;

// The cancel button on the Repeat Popup
class RepeatCancelClickListener implements View.OnClickListener {
    final TimePickerNextClickListener timeNextListener;
    final PopupWindow popupWindow;

    RepeatCancelClickListener(TimePickerNextClickListener timeNextListener, PopupWindow popupWindow) {
        this.timeNextListener = timeNextListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        timeNextListener.datePickerListener.reminderListener.itemEdit.reminderCheckBox.setChecked(false);
    }
}
