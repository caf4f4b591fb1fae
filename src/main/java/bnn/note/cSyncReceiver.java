/*
 * When the broadcast arrives and NoteSyncStore reports being online, the first run only calls
 * restoreTrashed and then stores "UpdateFirebase" as "1"; later runs call syncItems and then
 * syncLists. Each online run then saves the current time as "syncJobLastRun" in the app's
 * preferences, while offline runs change nothing. Any exception is written to the Firebase
 * Realtime Database under Errors.
 */
package bnn.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Title: BroadcastReceiver, triggers sync operations</p>
 */
public class cSyncReceiver extends BroadcastReceiver {

    /**
     * Gives second-resolution timestamps used both for syncJobLastRun and for the error keys.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            NoteSyncStore mNoteSyncStore = new NoteSyncStore(context);

            if (mNoteSyncStore.isOnline()) {

                    final SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    // A missing value reads as "0"; a value that is not an integer makes parseInt
                    // throw, which is logged under Errors and no sync runs.
                    int itsFirstUpdate = Integer.parseInt(prefs.getString("UpdateFirebase", "0"));

                    if (itsFirstUpdate == 0) {
                        // one-time update on the first sync
                        mNoteSyncStore.restoreTrashed();

                        // once this is done, we save in sharedpreferences the
                        // variable UpdateFirebase to 1 so this doesnt run again.
                        final SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("UpdateFirebase", "1");
                        prefsEditor.commit();

                    }
                    else {
                        mNoteSyncStore.syncItems();
                        mNoteSyncStore.syncLists();
                    }

                    Calendar firstcal = Calendar.getInstance();
                    long now = System.currentTimeMillis();
                    firstcal.setTimeInMillis(now);
                    String firstmsg = dateFormat.format(firstcal.getTime());

                    // record when the sync job last ran
                    final SharedPreferences.Editor prefsEditor = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    prefsEditor.putString("syncJobLastRun", firstmsg);
                    prefsEditor.commit();

            }

        }
        catch (Exception ex) {

            //saving to /Errors path
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("Errors");

            Date date2 = Calendar.getInstance().getTime();
            String errorDate2 = dateFormat.format(date2).toString();

            // push() adds a unique child under the timestamp, so two errors in the same second are
            // both kept.
            myRef.child(errorDate2).push().child("stacktrace").setValue(Log.getStackTraceString(ex));

        }



    }
}
