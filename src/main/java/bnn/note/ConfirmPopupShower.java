/*
 * Runnable that shows the given popup centered over the listmain view of listener.listView and
 * then refreshes its layout.
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class ConfirmPopupShower implements Runnable {
    final ItemClickListener listener;
    final PopupWindow popup;

    ConfirmPopupShower(ItemClickListener listener, PopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void run() {
        // Gravity.CENTER with zero x and y offsets places the popup in the middle of the window
        // that holds the anchor view.
        popup.showAtLocation((View) listener.listView.findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
        popup.update();
    }
}
