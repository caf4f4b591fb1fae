/*
 * Starts the reminder flow when the reminder checkbox is tapped, branching on the state the
 * checkbox has just switched to. When ticked, it logs an analytics event and builds the date
 * popup. That popup's Next listener leads on to the time popup and then the repeat popup. When
 * unticked, it hides the reminder text and logs a different event. The edit screen held here is
 * the shared state: every later step writes its chosen date, time and repeat values into it.
 */
package bnn.note;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

// OnClickListener class for the reminder checkbox.  This shows the DatePicker popup
class ItemEditReminderClickListener implements View.OnClickListener {
    final aItemEdit itemEdit; // reference to the outer class for access to variables and other components

    // constructor
    ItemEditReminderClickListener(aItemEdit itemEdit) {
        this.itemEdit = itemEdit;
    }

    @Override
    public void onClick(View v) {
        final PopupWindow datePickerPopup;
        // The checkbox has already toggled when onClick runs, so isChecked reports the state the
        // user just chose.
        if (itemEdit.reminderCheckBox.isChecked()==true) {
            Tracker tracker = GoogleAnalytics.getInstance(itemEdit.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aItemEdit");
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Checkbox Checked");
            event.setLabel("Reminder");
            tracker.send(event.build());
            LayoutInflater inflater = (LayoutInflater) itemEdit.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popupshowdatepicker, (ViewGroup) itemEdit.findViewById(R.layout.itemedit));
            // WRAP_CONTENT on both axes sizes the popup to the inflated layout. The final true
            // makes it focusable so the DatePicker receives input.
            datePickerPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            datePickerPopup.setAnimationStyle(R.style.PopupAnimation);
            if (Build.VERSION.SDK_INT >= 21) {
                datePickerPopup.setElevation(24.0f);
            }
            // The popup is shown from a Runnable posted to the main view's message queue.
            itemEdit.findViewById(R.id.itemmain).post(new ShowDatePickerPopupRunnable(this, datePickerPopup));
            // Set up the buttons for the popup - one for Next and one for Cancel
            final DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePicker1);
            Button nextButton = (Button) popupView.findViewById(R.id.buttonNext);
            nextButton.setOnClickListener(new DatePickerNextClickListener(this, datePicker, datePickerPopup));
            Button cancelPopupButton = (Button) popupView.findViewById(R.id.buttonCancel);
            // Cancel here, and on the later popups, unticks the checkbox so that it matches having
            // no reminder chosen.
            cancelPopupButton.setOnClickListener(new DatePickerCancelClickListener(this, datePickerPopup));
        }
        else if (itemEdit.reminderCheckBox.isChecked()==false) {
            // Hiding the text leaves the stored reminder fields untouched. Save looks at the
            // checkbox, not these fields, to decide whether a reminder is kept.
            itemEdit.reminderText.setVisibility(View.GONE);
            Tracker tracker = GoogleAnalytics.getInstance(itemEdit.getApplicationContext()).newTracker("UA-XXXXXXXX-X");
            tracker.setScreenName("aItemEdit");
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("UI");
            event.setAction("Reminder Checkbox");
            event.setLabel("Unchecked");
            tracker.send(event.build());
        }
    }
}
