package bnn.note;

/**
 * Posted by FingerprintAuthCallback so the delete runs only after its delay, on the handler's
 * thread.
 */
class FingerprintDismissTask implements Runnable {
    final FingerprintAuthCallback callback;

    // stores the callback holding the values used here
    FingerprintDismissTask(FingerprintAuthCallback callback) {
        this.callback = callback;
    }

    // delete item and dismiss popup
    @Override
    public void run() {
        callback.listener.listView.deleteListAt(callback.position, callback.itemView);
        callback.popup.dismiss();
    }
}
