/*
 * Runnable that shows the fingerprint popup built in ItemOpenAdListener centered over the listmain
 * view, then refreshes the popup's layout.
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class FingerprintPopupShower implements Runnable {
    final ItemOpenAdListener adListener;
    final PopupWindow popup;

    FingerprintPopupShower(ItemOpenAdListener adListener, PopupWindow popup) {
        this.adListener = adListener;
        this.popup = popup;
    }

    @Override
    public void run() {
        // Zero offsets with Gravity.CENTER center the popup in the anchor view's window.
        popup.showAtLocation((View) adListener.listener.listView.findViewById(R.id.listmain), Gravity.CENTER, 0,0);
        popup.update();
    }
}
