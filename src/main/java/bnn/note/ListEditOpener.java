/*
 * Opens aListEdit for the list at callback.position after a passed fingerprint check. It puts the
 * list name under "uuid" and the index under "listposition", then closes the fingerprint popup.
 */
package bnn.note;

import android.content.Intent;
import android.os.Bundle;

class ListEditOpener implements Runnable {
    final FingerprintEditCallback callback;

    ListEditOpener(FingerprintEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        // The list name travels under the key "uuid" here, unlike the openers for aItemView, which
        // use "listID".
        bundle.putString("uuid", callback.listener.listView.listItems.get(callback.position).getListName());
        bundle.putInt("listposition", callback.position);

        Intent intent = new Intent(callback.listener.listView, aListEdit.class);
        intent.putExtras(bundle);

        callback.listener.listView.startActivity(intent);
        // No transition animation is overridden here, so the default activity animation applies.
        callback.window.dismiss();
    }
}
