/*
 * Fingerprint gate for opening a note's edit screen. Error, failure and help callbacks all put the
 * popup content into its failed look, red icon and fingerprintfailed text, leaving the popup
 * showing. Success switches to the green icon and passed text, and 500 ms later ListEditLaunchTask
 * opens aListEdit for position and dismisses the popup.
 */
package bnn.note;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

class SearchFingerprintEditCallback extends FingerprintManager.AuthenticationCallback {
    final SearchItemClickListener listener;
    /**
     * Popup content view; it must contain R.id.textfingerprint and R.id.imagefingerprint.
     */
    final View view;
    /**
     * Index into listList; ListEditLaunchTask reads it only after the delay.
     */
    final int position;
    final PopupWindow popup;

    SearchFingerprintEditCallback(SearchItemClickListener listener, View view, int position, PopupWindow popup) {
        this.listener = listener;
        this.view = view;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId,CharSequence helpString){
        // Help hints are not shown; they get the same failed state.
        super.onAuthenticationHelp(helpMsgId,helpString);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintfailed));
        ((ImageView) view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(listener.search.getResources().getString(R.string.fingerprintpassed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintgreen);
        // The Handler is bound to the current thread's looper, so the launch runs there; the delay
        // leaves the green state visible first.
        new Handler().postDelayed(new ListEditLaunchTask(this), 500);
    }
}
