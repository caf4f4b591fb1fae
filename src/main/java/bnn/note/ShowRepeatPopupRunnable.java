package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

// Posted to the main view's message queue; shows the popup for the repeat options
class ShowRepeatPopupRunnable implements Runnable {
    final TimePickerNextClickListener timeNextListener;
    final PopupWindow popupWindow;

    ShowRepeatPopupRunnable(TimePickerNextClickListener timeNextListener, PopupWindow popupWindow) {
        this.timeNextListener = timeNextListener;
        this.popupWindow = popupWindow;
    }

    /**
     * Uses the same placement as the date and time popups: centered on itemmain, then updated.
     */
    @Override
    public void run() {
        popupWindow.showAtLocation((View) timeNextListener.datePickerListener.reminderListener.itemEdit.findViewById(R.id.itemmain), Gravity.CENTER, 0, 0);
        popupWindow.update();
    }
}
