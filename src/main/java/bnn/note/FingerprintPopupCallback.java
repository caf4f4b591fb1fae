/*
 * Reacts to the fingerprint check started from ItemOpenAdListener by updating the textfingerprint
 * and imagefingerprint views in the popup's content view. Error, failed and help outcomes all show
 * the failed text with the red icon. Success shows the passed text with the green icon and, 500 ms
 * later, runs FingerprintPopupOpenRunnable. That runnable reaches the list index through
 * adListener.position and closes popup.
 */
package bnn.note;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

class FingerprintPopupCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Supplies both the activity, through adListener.listener.listView, and the row index, through
     * adListener.position; this class holds no position of its own.
     */
    final ItemOpenAdListener adListener;
    final View view;
    final PopupWindow popup;

    FingerprintPopupCallback(ItemOpenAdListener adListener, View view, PopupWindow popup) {
        this.adListener = adListener;
        this.view = view;
        this.popup = popup;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(adListener.listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(adListener.listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help events are shown with the same failed text and red icon; helpString is ignored.
        super.onAuthenticationHelp(helpCode, helpString);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(adListener.listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        ((TextView)view.findViewById(R.id.textfingerprint)).setText(adListener.listener.listView.getResources().getString(R.string.fingerprintpassed));
        ((ImageView)view.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintgreen);

        // The half-second delay lets the green icon show before aItemView opens; new Handler()
        // binds to the looper of the callback's thread.
        new Handler().postDelayed(new FingerprintPopupOpenRunnable(this), 500);
    }
}
