/*
 * Cancel on the date popup closes that popup and unticks the reminder checkbox on the edit screen,
 * so backing out of the date choice leaves no reminder selected.
 */
package bnn.note;

import android.view.View;
import android.widget.PopupWindow;

// The onClickListener for the cancel button on the Date Picker popup
class DatePickerCancelClickListener implements View.OnClickListener {
    final ItemEditReminderClickListener reminderListener;
    final PopupWindow popupWindow;

    DatePickerCancelClickListener(ItemEditReminderClickListener reminderListener, PopupWindow popupWindow) {
        this.reminderListener = reminderListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        reminderListener.itemEdit.reminderCheckBox.setChecked(false);
    }
}
