/*
 * Opens a list dialog of repeat frequencies when the repeat button on the repeat popup is tapped,
 * after logging an analytics event. A RepeatOptionClickListener built with this object handles the
 * chosen row. Through this object it can relabel the same button and reach the edit screen via the
 * chain of earlier listeners.
 */
package bnn.note;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

// This is the onClickListener for the repeat button.  This shows the select dialog.
class RepeatButtonClickListener implements View.OnClickListener {
    final TimePickerNextClickListener timeNextListener;
    /**
     * Labels in dialog order. The option listener maps positions 0 to 5 to repeat codes, so this
     * order must match its branches.
     */
    final String[] repeatOptions;
    final Button btnRepeat;

    RepeatButtonClickListener(TimePickerNextClickListener timeNextListener, String[] repeatOptions, Button btnRepeat) {
        this.timeNextListener = timeNextListener;
        this.repeatOptions = repeatOptions;
        this.btnRepeat = btnRepeat;
    }

    @Override
    public void onClick(View v) {
        Tracker tracker = GoogleAnalytics.getInstance(timeNextListener.datePickerListener.reminderListener.itemEdit.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("aItemEdit");
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("UI");
        event.setAction("Button Click");
        event.setLabel("Reminder repeats");
        tracker.send(event.build());
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(timeNextListener.datePickerListener.reminderListener.itemEdit);
        // setItems gives a plain list that closes when a row is tapped and passes that row's index
        // as which.
        builder.setTitle(timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.reminderfrequency))
                .setItems(repeatOptions, new RepeatOptionClickListener(this));
        builder.create();
        builder.show();
    }
}
