/*
 * Reports fingerprint results in the popup that guards a note's view screen. Error, failure and
 * help all show the fingerprintfailed text and red icon and leave the popup open. Success shows
 * the passed text and green icon, and 500 ms later ItemViewLaunchTask opens aItemView and
 * dismisses the popup.
 */
package bnn.note;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

class FingerprintItemViewCallback extends FingerprintManager.AuthenticationCallback {
    final SearchItemClickListener listener;
    /**
     * Popup content view; it must hold R.id.textfingerprint and R.id.imagefingerprint, or the
     * casts and setText calls in every callback fail.
     */
    final View view;
    /**
     * Index into the activity's listList, read later by ItemViewLaunchTask, so it must still be
     * valid after the 500 ms delay.
     */
    final int position;
    final PopupWindow popup;

    FingerprintItemViewCallback(SearchItemClickListener listener, View view, int position, PopupWindow popup) {
        this.listener = listener;
        this.view = view;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationFailed() {//Called when a fingerprint is valid but not recognized.
        super.onAuthenticationFailed();
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages get the same failed text and icon; helpString itself is never shown.
        super.onAuthenticationHelp(helpMsgId, helpString);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        ((TextView) view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintpassed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintgreen);
        // new Handler() uses the looper of the thread running this callback; the pause keeps the
        // green result on screen briefly before the item view opens.
        new Handler().postDelayed(new ItemViewLaunchTask(this), 500);
    }
}
