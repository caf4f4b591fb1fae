/*
 * Handles a reminder alarm: reads the uuid, text and list extras, shows a notification with the
 * text as body and the list name as title, then closes or re-arms the reminder. A "repeats" extra
 * of 0 sets the reminder column to 0 and status to 12 on the Item row with that uuid in Data.db;
 * values 1 to 5 re-arm this receiver with the same extras one hour, one day, one week, two weeks
 * or one month from now. The uuid's hash code is both notification id and request code, so a later
 * alarm for the same uuid replaces the earlier notification and pending intent.
 */
package bnn.note;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>Title: BroadcastReceiver</p>
 */
public class cAlarmReceiver extends BroadcastReceiver {

    /**
     * Opened only for the one-off update in onReceive and closed right after that update.
     */
    SQLiteDatabase database;

    public cAlarmReceiver() {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    // Shows the reminder notification; Android O and above need a notification channel
    public void showReminderNotification(final Context context, String newText, String newListName, String newuuid) {

        // Everything is in one try, so a failure, such as a null uuid whose hashCode throws, only
        // means no notification is shown; onReceive still goes on to update or reschedule.
        try {

            // The large icon is the logo drawable scaled to 96 by 96 pixels without filtering.
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo), 96, 96, false);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Android-O

                String NOTIFICATION_CHANNEL_ID = "Bananote";

                // The channel is created before every post; creating one whose id already exists
                // does not add a second channel.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Bananote", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Bananote's Channel");
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
                builder.setSmallIcon(R.drawable.logo);
                builder.setLargeIcon(bitmap);
                builder.setAutoCancel(true);
                builder.setContentTitle(newListName);
                // 1 is the value of NotificationCompat.DEFAULT_SOUND, and the priority 2 set below
                // is PRIORITY_MAX.
                builder.setDefaults(1);
                builder.setContentText(newText);

                NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
                big.bigText(newText);

                builder.setStyle(big);

                builder.setPriority(2);

                Intent deleteIntent = new Intent(context, faLoginSignup.class);

                // Tapping the notification opens faLoginSignup, and auto-cancel removes the
                // notification on that tap.
                PendingIntent deletePendingIntent = PendingIntent.getActivity(context, newuuid.hashCode(), deleteIntent, 0);
                builder.setContentIntent(deletePendingIntent);

                notificationManager.notify(newuuid.hashCode(), builder.build());

            } else {
                // older versions without notification channels

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // Same notification as the branch above, built without a channel id for devices
                // before O.
                builder.setSmallIcon(R.drawable.logo);
                builder.setLargeIcon(bitmap);
                builder.setAutoCancel(true);
                builder.setContentTitle(newListName);
                builder.setDefaults(1);
                builder.setContentText(newText);

                NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
                big.bigText(newText);

                builder.setStyle(big);

                builder.setPriority(2);

                Intent deleteIntent = new Intent(context, faLoginSignup.class);

                PendingIntent deletePendingIntent = PendingIntent.getActivity(context, newuuid.hashCode(), deleteIntent, 0);
                builder.setContentIntent(deletePendingIntent);

                notificationManager.notify(newuuid.hashCode(), builder.build());

            }


        } catch (Exception ex) {

            Intent it = new Intent(context, faLoginSignup.class);


        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String newuuid = intent.getStringExtra("uuid");
            String newText = intent.getStringExtra("text");
            String newList = intent.getStringExtra("list");

            showReminderNotification(context, intent.getStringExtra("text"), intent.getStringExtra("list"), intent.getStringExtra("uuid"));


            // check if recurring or not recurring
            if (intent.getIntExtra("repeats", 0) == 0) {

                // A missing "repeats" extra reads as 0, so such an alarm is treated as one-off and
                // its row is updated here.
                this.database = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                // update record - is done
                ContentValues values = new ContentValues();
                values.put("reminder", 0);

                values.put("status", 12);

                this.database.update(
                        "Item",
                        values,
                        "uuid = ?",
                        new String[]{String.valueOf(intent.getStringExtra("uuid"))});
                this.database.close();

            } else {

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                final Calendar calendar = Calendar.getInstance();
                // The next time is counted from when this alarm is received, not from when it was
                // first set, so any delivery delay carries into later alarms.
                calendar.setTimeInMillis(System.currentTimeMillis());

                Bundle extras = new Bundle();
                extras.putString("text", newText);
                extras.putString("list", newList);
                extras.putString("uuid", newuuid);
                // The repeat value is copied so the re-armed alarm repeats again in the same way.
                extras.putInt("repeats", intent.getIntExtra("repeats", 0));

                Intent receiverIntent = new Intent(context, cAlarmReceiver.class);
                receiverIntent.putExtras(extras);

                // With the uuid's hash as request code and FLAG_UPDATE_CURRENT, the reminder's
                // existing pending intent gets the new extras, and setting an alarm with it
                // replaces the earlier alarm instead of adding one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, newuuid.hashCode(), receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                final int sdk = android.os.Build.VERSION.SDK_INT;

                // Each branch adds its interval to the current time; a value outside 1 to 5
                // matches no branch, so no next alarm is set and the reminder stops.
                if (intent.getIntExtra("repeats", 0) == 1) {
                    // hour
                    calendar.add(Calendar.MINUTE, 60);
                    // Before KitKat set() fires at the given time; from KitKat on the system may
                    // defer it, so setExact is used there.
                    if (sdk < android.os.Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    }

                }
                else
                if (intent.getIntExtra("repeats", 0) == 2) {
                    // daily
                    calendar.add(Calendar.DATE, 1);
                    if (sdk < android.os.Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    }

                }
                else
                if (intent.getIntExtra("repeats", 0) == 3) {
                    // weekly
                    calendar.add(Calendar.DATE,7);
                    if (sdk < android.os.Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    }

                }
                else
                if (intent.getIntExtra("repeats", 0) == 4) {
                    // biweekly
                    calendar.add(Calendar.DATE,14);
                    if (sdk < android.os.Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    }

                }
                else
                if (intent.getIntExtra("repeats", 0) == 5) {
                    // monthly
                    calendar.add(Calendar.MONTH,1);
                    // Adding a month clamps to the month's last day: an alarm received on January
                    // 31 is next set for the last day of February.
                    if (sdk < android.os.Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                    }


                }

            }

        } catch (Exception ex) {
        }

    }




}
