package bnn.note;

/**
 * Calls deleteList for the row before the popup is dismissed.
 */
class FingerprintReauthTask implements Runnable {
    final FingerprintReauthCallback parent;

    FingerprintReauthTask(FingerprintReauthCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.listener.search.deleteList(parent.position, parent.itemView);
        parent.popup.dismiss();
    }
}
