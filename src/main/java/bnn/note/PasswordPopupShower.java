/*
 * Runnable that shows the password popup from ItemOpenAdListener centered over listmain, then
 * calls update on it.
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class PasswordPopupShower implements Runnable {
    final ItemOpenAdListener adListener;
    final PopupWindow popup;

    PasswordPopupShower(ItemOpenAdListener adListener, PopupWindow popup) {
        this.adListener = adListener;
        this.popup = popup;
    }

    @Override
    public void run() {
        // Zero offsets with Gravity.CENTER center the popup over the anchor view's window.
        popup.showAtLocation((View) adListener.listener.listView.findViewById(R.id.listmain), Gravity.CENTER, 0,0);
        popup.update();
    }
}
