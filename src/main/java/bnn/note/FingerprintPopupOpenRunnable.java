/*
 * Opens aItemView after a passed fingerprint check from the ad-closed flow. It takes the row from
 * adListener.position, passes the list name as listID and the index as listposition, slides
 * right-to-left, then dismisses the fingerprint popup.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;

class FingerprintPopupOpenRunnable implements Runnable {
    final FingerprintPopupCallback callback;

    FingerprintPopupOpenRunnable(FingerprintPopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        // adListener.position must still index listItems when this delayed runnable runs, or get
        // throws.
        bundle.putString("listID", callback.adListener.listener.listView.listItems.get(callback.adListener.position).getListName());
        bundle.putInt("listposition", callback.adListener.position);

        Intent intent = new Intent(callback.adListener.listener.listView, aItemView.class);
        intent.putExtras(bundle);

        callback.adListener.listener.listView.startActivity(intent);
        callback.adListener.listener.listView.overridePendingTransition(
                R.anim.slideinfromright, R.anim.slideouttoleft);
        callback.popup.dismiss();
    }
}
