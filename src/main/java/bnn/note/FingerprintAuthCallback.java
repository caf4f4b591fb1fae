/*
 * Updates a fingerprint popup as the scan reports back, for the delete swipe on a vault item in
 * ItemClickListener. Error, failure and help events all show the same failed text and red image,
 * and the popup stays open. Success shows the passed text and green image, then schedules
 * FingerprintDismissTask. That task reads this object's fields to delete the row and close the
 * popup, so these fields must already hold the swiped row's values when the scan is started.
 */
package bnn.note;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    final ItemClickListener listener;
    /**
     * The inflated popup content; each callback looks up its text and image views here.
     */
    final View fingerprintView;
    final int position;
    /**
     * Row view that is passed on to deleteListAt together with position.
     */
    final View itemView;
    final PopupWindow popup;

    // stores values used by this and FingerprintDismissTask
    FingerprintAuthCallback(ItemClickListener listener, View fingerprintView, int position, View itemView, PopupWindow popup) {
        this.listener = listener;
        this.fingerprintView = fingerprintView;
        this.position = position;
        this.itemView = itemView;
        this.popup = popup;
    }

    // display failure message, red fingerprint image upon error
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        ((TextView)fingerprintView.findViewById(R.id.textfingerprint)).setText(listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)fingerprintView.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    // display failure message, red fingerprint image upon failure
    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        ((TextView)fingerprintView.findViewById(R.id.textfingerprint)).setText(listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)fingerprintView.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    // display failure message, red fingerprint image upon help
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        ((TextView)fingerprintView.findViewById(R.id.textfingerprint)).setText(listener.listView.getResources().getString(R.string.fingerprintfailed));
        ((ImageView)fingerprintView.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintred);
    }

    // display success message, green fingerprint image and completes deletion after delay
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        ((TextView)fingerprintView.findViewById(R.id.textfingerprint)).setText(listener.listView.getResources().getString(R.string.fingerprintpassed));
        ((ImageView)fingerprintView.findViewById(R.id.imagefingerprint)).setImageResource(R.drawable.fingerprintgreen);
        // A Handler built with no arguments posts to the looper of the thread running this
        // callback, so the delayed delete runs on that same thread.
        Handler dismissHand = new Handler();
        // The 500 ms delay keeps the green success state visible before the row is deleted and the
        // popup is dismissed.
        dismissHand.postDelayed(new FingerprintDismissTask(this), 500);
    }
}
