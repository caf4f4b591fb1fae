/*
 * Opens aItemView for the list at callback.position once a fingerprint has passed. It passes the
 * list name as listID and the index as listposition, animates with a right-to-left slide, and then
 * closes the fingerprint popup.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;

class FingerprintItemOpenRunnable implements Runnable {
    final FingerprintItemCallback callback;

    FingerprintItemOpenRunnable(FingerprintItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        // get throws IndexOutOfBoundsException if listItems has fewer than position + 1 entries
        // when this runs.
        bundle.putString("listID", callback.listener.listView.listItems.get(callback.position).getListName());
        bundle.putInt("listposition", callback.position);

        Intent intent = new Intent(callback.listener.listView, aItemView.class);
        intent.putExtras(bundle);

        callback.listener.listView.startActivity(intent);
        callback.listener.listView.overridePendingTransition(
                R.anim.slideinfromright, R.anim.slideouttoleft);
        callback.popup.dismiss();
    }
}
