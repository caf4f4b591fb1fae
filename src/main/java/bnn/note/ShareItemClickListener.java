/*
 * Reacts to taps on the target lists by asking the user to confirm sending to the tapped list. Yes
 * is handed to ConfirmClickListener with this listener and the tapped position, while No only
 * closes the dialog.
 */
package bnn.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final aListViewShare activity;
    /**
     * Uuid of an existing item to move, or null when the shared text should be added as a new
     * item.
     */
    final String itemId;

    ShareItemClickListener(aListViewShare activity, String itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if (!activity.touchListener.isSwiping()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(R.string.sendtolist2) + " " + activity.items.get(position).getText() + "?")
                    .setPositiveButton(activity.getResources().getString(R.string.yes), new ConfirmClickListener(this, position))
                    .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create();
            builder.show();
        }
    }
}
