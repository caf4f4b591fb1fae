/*
 * Opens aItemView for the note at parent.position, passing its list name as "listID" and the index
 * as "listposition", with a right-to-left slide, then closes the fingerprint popup.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;

class ItemViewLaunchTask implements Runnable {
    final FingerprintItemViewCallback parent;

    ItemViewLaunchTask(FingerprintItemViewCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        // position must still index listList when this runs, or get() throws.
        bundle.putString("listID", parent.listener.search.listList.get(parent.position).getListName());
        bundle.putInt("listposition", parent.position);
        Intent intent = new Intent(parent.listener.search, aItemView.class);
        intent.putExtras(bundle);
        parent.listener.search.startActivity(intent);
        parent.listener.search.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
        parent.popup.dismiss();
    }
}
