package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

// Posted to the main view's message queue; shows the DatePicker popup centered over the main view.
class ShowDatePickerPopupRunnable implements Runnable {
    final ItemEditReminderClickListener reminderListener;
    final PopupWindow datePickerPopup;

    ShowDatePickerPopupRunnable(ItemEditReminderClickListener reminderListener, PopupWindow datePickerPopup) {
        this.reminderListener = reminderListener;
        this.datePickerPopup = datePickerPopup;
    }

    /**
     * Anchoring on itemmain with CENTER and zero offsets puts the popup mid-window, and update
     * then applies its current layout.
     */
    @Override
    public void run() {
        datePickerPopup.showAtLocation((View) reminderListener.itemEdit.findViewById(R.id.itemmain), Gravity.CENTER, 0, 0);
        datePickerPopup.update();
    }
}
