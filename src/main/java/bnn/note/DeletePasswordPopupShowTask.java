/*
 * Runnable that puts the held popup on screen centered over R.id.listmain; it touches views, so it
 * must run on the UI thread, for example posted through a Handler.
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class DeletePasswordPopupShowTask implements Runnable {
    final SearchItemClickListener listener;
    final PopupWindow popup;

    DeletePasswordPopupShowTask(SearchItemClickListener listener, PopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.showAtLocation((View) listener.search.findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
        popup.update();
    }
}
