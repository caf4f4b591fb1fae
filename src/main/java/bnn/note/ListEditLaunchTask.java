/*
 * Opens aListEdit for the note at parent.position, passing its list name under "uuid" and the
 * index under "listposition", then dismisses the fingerprint popup; no slide animation is set.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;

class ListEditLaunchTask implements Runnable {
    final SearchFingerprintEditCallback parent;

    ListEditLaunchTask(SearchFingerprintEditCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", parent.listener.search.listList.get(parent.position).getListName());
        bundle.putInt("listposition", parent.position);
        Intent intent = new Intent(parent.listener.search, aListEdit.class);
        intent.putExtras(bundle);
        parent.listener.search.startActivity(intent);
        parent.popup.dismiss();
    }
}
