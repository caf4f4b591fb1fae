/*
 * Handles the Yes button of the send-to-list confirmation by writing the chosen list into the Item
 * table, refreshing that list's row, then returning to aListView. The ShareItemClickListener
 * parent supplies the activity's database, date format, shared text and row items. Its itemId
 * picks between creating a new item from the shared text and moving an existing item. position
 * indexes parent.activity.items, so that list must still hold the rows that were shown when the
 * dialog opened.
 */
package bnn.note;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ShareItemClickListener parent;
    final int position;

    ConfirmClickListener(ShareItemClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null itemId means the intent carried no itemID extra, so the shared text becomes a new
        // row; otherwise the existing row with that uuid is reassigned to the chosen list.
        if (parent.itemId == null) {
            String newUuid = UUID.randomUUID().toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("item", parent.activity.sharedText.toString());
            // getListName holds the list row's uuid column, as set in aListViewShare.loadItems, so
            // listid links the item to its list by uuid, the same key the List update below
            // matches on.
            contentValues.put("listid", parent.activity.items.get(position).getListName());
            contentValues.put("uuid", newUuid);
            contentValues.put("status", 12);
            Calendar calendar = Calendar.getInstance();
            // One timestamp is reused for createdate and both updatedate values, so the item and
            // its list carry identical times.
            Date now = calendar.getTime();
            contentValues.put("createdate", parent.activity.dateFormat.format(now).toString());
            contentValues.put("updatedate", parent.activity.dateFormat.format(now).toString());
            parent.activity.database.insert("Item", null, contentValues);
            ContentValues contentValuesUpdate = new ContentValues();
            contentValuesUpdate.put("updatedate", parent.activity.dateFormat.format(now).toString());
            contentValuesUpdate.put("status", 12);
            parent.activity.database.update("List", contentValuesUpdate, "uuid = ?", new String[]{String.valueOf(parent.activity.items.get(position).getListName())});
            Intent i = new Intent(parent.activity, aListView.class);
            // CLEAR_TOP returns to an aListView already on the back stack instead of stacking a
            // new one above it, and finish removes this share screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.activity.startActivity(i);
            parent.activity.finish();
            Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getResources().getString(R.string.itemaddedtolist), Toast.LENGTH_SHORT).show();
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("listid", parent.activity.items.get(position).getListName());
            contentValues.put("status", 12);
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            contentValues.put("updatedate", parent.activity.dateFormat.format(now).toString());
            // Only listid, status and updatedate change, so the item keeps its text and
            // createdate. If no row has this uuid, the update matches nothing and the flow still
            // shows the success toast.
            parent.activity.database.update("Item", contentValues, "uuid = ?", new String[]{String.valueOf(parent.itemId)});
            ContentValues contentValuesUpdate = new ContentValues();
            contentValuesUpdate.put("updatedate", parent.activity.dateFormat.format(now).toString());
            contentValuesUpdate.put("status", 12);
            parent.activity.database.update("List", contentValuesUpdate, "uuid = ?", new String[]{String.valueOf(parent.activity.items.get(position).getListName())});
            Intent i = new Intent(parent.activity, aListView.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.activity.startActivity(i);
            parent.activity.finish();
            Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getResources().getString(R.string.itemaddedtolist), Toast.LENGTH_SHORT).show();
        }
    }
}
