package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Posted to the list root so showAtLocation runs only once that view is attached and has a window
 * token.
 */
class ShowPopupTask implements Runnable {
    final ItemClickListener listener;
    final PopupWindow popup;

    // stores values used by this, edit function variant
    ShowPopupTask(ItemClickListener listener, PopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    // edit function variant task to show the popup centred on the list layout
    @Override
    public void run() {
        popup.showAtLocation((View) listener.listView.findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
        popup.update();
    }
}
