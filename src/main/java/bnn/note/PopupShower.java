/*
 * Runnable that shows the given window centered over the listmain view of listener.listView, then
 * calls update on it.
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class PopupShower implements Runnable {
    final ItemClickListener listener;
    final PopupWindow window;

    PopupShower(ItemClickListener listener, PopupWindow window) {
        this.listener = listener;
        this.window = window;
    }

    @Override
    public void run() {
        // Gravity.CENTER with offsets 0,0 puts the window in the middle of the anchor's window.
        window.showAtLocation((View) listener.listView.findViewById(R.id.listmain), Gravity.CENTER, 0,0);
        window.update();
    }
}
