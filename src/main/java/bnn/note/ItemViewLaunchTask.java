package bnn.note;

import android.content.Intent;
import android.os.Bundle;

/**
 * Runs 500 ms after a fingerprint match. It opens aItemView for the note at position, keyed
 * "listID", and then closes the popup.
 */
class ItemViewLaunchTask implements Runnable {
    final FingerprintItemViewCallback parent;

    ItemViewLaunchTask(FingerprintItemViewCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("listID", parent.listener.activity.notes.get(parent.position).getListName());
        bundle.putInt("listposition", parent.position);
        Intent intent = new Intent(parent.listener.activity, aItemView.class);
        intent.putExtras(bundle);
        parent.listener.activity.startActivity(intent);
        // The slide transition takes effect only when called right after startActivity.
        parent.listener.activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
        parent.popup.dismiss();
    }
}
