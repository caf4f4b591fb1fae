/*
 * Shows the popup in the middle of the activity's window, using R.id.listmain only as the parent
 * view that supplies the window token, then refreshes it with update().
 */
package bnn.note;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class DeleteFingerprintPopupShowTask implements Runnable {
    final SearchItemClickListener listener;
    final PopupWindow popup;

    DeleteFingerprintPopupShowTask(SearchItemClickListener listener, PopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.showAtLocation((View) listener.search.findViewById(R.id.listmain), Gravity.CENTER, 0, 0);
        popup.update();
    }
}
