package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

// The Runnable that is posted to the main view's message queue to show the TimePicker popup
class ShowTimePickerPopupRunnable implements Runnable {
    final DatePickerNextClickListener datePickerListener;
    final PopupWindow timePickerPopup;

    ShowTimePickerPopupRunnable(DatePickerNextClickListener datePickerListener, PopupWindow timePickerPopup) {
        this.datePickerListener = datePickerListener;
        this.timePickerPopup = timePickerPopup;
    }

    @Override
    public void run() {
        // Shown centered on itemmain, the same place as the date popup.
        timePickerPopup.showAtLocation((View) datePickerListener.reminderListener.itemEdit.findViewById(R.id.itemmain), Gravity.CENTER, 0, 0);
        timePickerPopup.update();
    }
}
