package bnn.note;

import android.os.CancellationSignal;
import android.widget.PopupWindow;

/**
 * The CancellationSignal of a fingerprint scan shown in a popup. Closing the popup, by its cancel
 * button, back or a touch outside, cancels it, so the sensor stops listening.
 */
class FingerprintPopupSignal {
    static CancellationSignal cancelledOnDismiss(PopupWindow popup) {
        final CancellationSignal signal = new CancellationSignal();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                signal.cancel();
            }
        });
        return signal;
    }
}
