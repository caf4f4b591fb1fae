/*
 * Starts and stops a repeating wake-up alarm that broadcasts to cSyncReceiver. Both methods build
 * an identical PendingIntent (same receiver, request code 100), so cancelSync removes the alarm
 * that scheduleSync set. Calling scheduleSync again replaces the existing alarm rather than adding
 * a second one. Any exception is caught and its stack trace is written to Firebase Realtime
 * Database under "Errors", keyed by the current time, instead of being thrown to the caller.
 */
package bnn.note;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
 * This class calls methods for to schedule and stop sync
 */

public class SyncScheduler {
    private Context context;
    /**
     * Keys have one-second resolution; the push() below adds a unique child, so two errors in the
     * same second do not overwrite each other.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SyncScheduler(Context context) {
        this.context = context;
    }

    void cancelSync() {
        try {
            Intent alarmIntent = new Intent(context, cSyncReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager cancels alarms whose intent matches this one, which is why the intent
            // must be built exactly as in scheduleSync.
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance()
                    .getReference("Errors");
            Date currentTime = Calendar.getInstance().getTime();
            // The stored path is Errors / formatted time / generated push key / stacktrace.
            DatabaseReference databaseReference = mFirebaseDatabaseReference.child(dateFormat.format(currentTime).toString()).push().child("stacktrace");
            databaseReference.setValue(Log.getStackTraceString(e));
        }
    }

    void scheduleSync() {
        try {
            Intent alarmIntent = new Intent(context, cSyncReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the current time, so a sync is requested right away and then
            // every interval after it.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // The interval is stored in minutes as a string, with a default of 1440; 1440 × 60 ×
            // 1000 gives 86,400,000 ms, one day. A non-numeric value throws here, and the error is
            // logged with no alarm set.
            int newSyncInterval = Integer.parseInt(mSharedPreferences.getString("newSyncInterval", "1440"));
            // Set interval for schedule
            manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60 * newSyncInterval, pendingIntent);
        } catch(Exception e)
        {
            DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance()
                    .getReference("Errors");
            Date currentTime = Calendar.getInstance().getTime();
            DatabaseReference databaseReference = mFirebaseDatabaseReference.child(dateFormat.format(currentTime).toString()).push().child("stacktrace");
            databaseReference.setValue(Log.getStackTraceString(e));
        }
    }
}
