/*
 * Turns the row tapped in the repeat-frequency dialog into a repeat code on the edit screen and
 * relabels the repeat button with the matching string resource. Codes equal dialog positions: 0
 * once, 1 hourly, 2 daily, 3 weekly, 4 bi-weekly, 5 monthly. These codes are what the summary text
 * and Save's scheduler receive. The dialog closes itself after the tap, so nothing here dismisses
 * it.
 */
package bnn.note;

import android.content.DialogInterface;

// Handles the option chosen in the repeat frequency dialog
class RepeatOptionClickListener implements DialogInterface.OnClickListener {
    final RepeatButtonClickListener repeatButtonListener;

    RepeatOptionClickListener(RepeatButtonClickListener repeatButtonListener) {
        this.repeatButtonListener = repeatButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the zero-based row in the options array that RepeatButtonClickListener passed,
        // so that array's order must match these branches.
        if (which == 0) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatonce));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 0;
        } else if (which == 1) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeathourly));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 1;
        } else if (which == 2) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatdaily));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 2;
        } else if (which == 3) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatweekly));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 3;
        } else if (which == 4) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatbiweekly));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 4;
        } else if (which == 5) {
            repeatButtonListener.btnRepeat.setText(repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.getResources().getString(R.string.repeatmonthly));
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 5;
        } else {
            repeatButtonListener.timeNextListener.datePickerListener.reminderListener.itemEdit.reminderRepeats = 0;
        }
    }
}
