/*
 * Drives the fingerprint step that must pass before a note row is deleted. Every non-success
 * callback paints the popup content with the fingerprintfailed text and red icon and leaves the
 * popup open, so the user can try again. Success paints the passed state, and after the delay
 * FingerprintReauthTask calls deleteList with position and itemView and then dismisses the popup.
 */
package bnn.note;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Fingerprint callback that leads to deleteList. view is the popup content holding the
 * fingerprint text and icon. itemView is the list row passed on.
 */
class FingerprintReauthCallback extends FingerprintManager.AuthenticationCallback {
    final SearchItemClickListener listener;
    final View view;
    /**
     * Row index handed to deleteList; it is read only when the delayed task runs, not when this
     * object is built.
     */
    final int position;
    final View itemView;
    final PopupWindow popup;

    FingerprintReauthCallback(SearchItemClickListener listener, View view, int position, View itemView, PopupWindow popup) {
        this.listener = listener;
        this.view = view;
        this.position = position;
        this.itemView = itemView;
        this.popup = popup;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors end in the same red state as a failed match; errMsgId and errString are not shown
        // to the user.
        super.onAuthenticationError(errMsgId, errString);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationFailed() {
        // A non-matching finger only changes the text and icon; nothing here counts attempts or
        // closes the popup.
        super.onAuthenticationFailed();
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help hints reuse the failed text rather than showing helpString.
        super.onAuthenticationHelp(helpMsgId, helpString);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintpassed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintgreen);
        // The 500 ms delay lets the green state show before deleteList runs and the popup
        // closes.
        new Handler().postDelayed(new FingerprintReauthTask(this), 500);
    }
}
