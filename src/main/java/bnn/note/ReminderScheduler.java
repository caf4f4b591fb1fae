/*
 * Schedules and cancels a single alarm broadcast to cAlarmReceiver for one item, using date and
 * time fields fixed when the object is built. The constructor only stores those fields. schedule
 * starts from the current clock, overrides each field that is zero or more, and sets that time if
 * it is still ahead. If that time has passed, schedule moves to the next occurrence for the repeat
 * mode, or, with no repeat, writes the item's reminder columns in Data.db. The request code is the
 * item id's hash, so cancelAlarm with the same id reaches the alarm schedule set.
 */
package bnn.note;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderScheduler
{
    /**
     * Opened only in the non-repeating branch of schedule for the past-time case, and closed again
     * there.
     */
    SQLiteDatabase
    database;

    private Context
    context;

    /**
     * A field left at -1 keeps the current clock's value, because schedule overrides a Calendar
     * field only when the value is zero or more. month goes straight into Calendar.MONTH, so it is
     * zero-based: 0 is January. repeatMode picks the branch schedule runs once the time has
     * passed.
     */
    private int
    repeatMode = 0,
    day        = -1,
    month      = -1,
    year       = -1,
    hour       = -1,
    minute     = -1,
    second     = -1;

    // Constructor
    public ReminderScheduler(Context applicationContext, int repeats, int day, int month, int year, int hour, int minute, int second)
    {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        this.context = applicationContext;

        this.repeatMode = repeats;

        this.day = day;
        this.month = month;
        this.year = year;

        this.hour = hour;
        this.minute = minute;

        this.second = second;
    }

    void cancelAlarm(String itemID)
    {
        try
        {
            Intent intent = new Intent(context, cAlarmReceiver.class);
            // cancel finds the PendingIntent by request code and an Intent of the same target;
            // extras are ignored by Intent equality, so this bare intent matches the one schedule
            // built for the same itemID. A null itemID throws in hashCode, and the catch drops it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        catch(Exception exception)
        {
        }
    }

    void schedule(String itemName, String listName, String itemID)
    {
        Bundle
        bundle = new Bundle();

        bundle.putString("text", itemName);
        bundle.putString("list", listName);
        bundle.putString("uuid", itemID);

        bundle.putInt("repeats", repeatMode);

        try
        {
            // Intent delivered to cAlarmReceiver when the alarm fires
            Intent intent = new Intent(context, cAlarmReceiver.class);
            // With FLAG_UPDATE_CURRENT below, scheduling the same itemID again puts these new
            // extras into the existing PendingIntent instead of keeping the old ones.
            intent.putExtras(bundle);

            // Create the pending intent and wrap our intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // currentDateCalendar stays at now. alarmDateTime becomes the requested time.
            // alarmDateClone also starts at now and, in the repeat branches, is moved to the next
            // occurrence.
            Calendar
            currentDateCalendar = Calendar.getInstance(),
            alarmDateTime       = Calendar.getInstance(),
            alarmDateClone      = Calendar.getInstance();

            // Set Calendar
            alarmDateTime.setTimeInMillis(System.currentTimeMillis());

            // Calendar is lenient by default, so out-of-range values roll over instead of failing.
            // For example, day 0 with month 2 gives the last day of February. Milliseconds are
            // never set, so the alarm keeps the current millisecond.
            if (day >= 0)
            {
                alarmDateTime.set(Calendar.DAY_OF_MONTH, day);
            }

            if (month >= 0)
            {
                alarmDateTime.set(Calendar.MONTH, month);
            }

            if (year >= 0)
            {
                alarmDateTime.set(Calendar.YEAR, year);
            }

            if (hour >= 0)
            {
                alarmDateTime.set(Calendar.HOUR_OF_DAY, hour);
            }

            if (minute >= 0)
            {
                alarmDateTime.set(Calendar.MINUTE, minute);
            }

            if (second >= 0)
            {
                alarmDateTime.set(Calendar.SECOND, second);
            }

            // From API 19, AlarmManager.set may defer or batch the alarm, so setExact is used
            // there to keep the exact time. Below 19, set is already exact.
            int version = Build.VERSION.SDK_INT;

            // Only a time strictly after now is set as given; a time equal to now takes the
            // past-time branch.
            if (currentDateCalendar.before(alarmDateTime))
            {
                if (version < 19)
                {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
                }

                else
                {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateTime.getTimeInMillis(), pendingIntent);
                }
            }

            // The scheduled time has already passed
            else
            {
                // No repeats: clear the reminder
                if (repeatMode == 0)
                {
                    // With no repeat, no alarm is set; the Item row matching the uuid gets
                    // reminder 0 and status 12. If no row matches, the update changes nothing.
                    database = context.openOrCreateDatabase("Data.db", Context.MODE_PRIVATE, null);

                    ContentValues
                    value = new ContentValues();

                    value.put("reminder", 0);
                    value.put("status", 12);

                    database.update("Item", value, "uuid = ?", new String[]
                    {
                        String.valueOf(itemID)
                    });
                    database.close();
                }

                // Hourly
                else if (repeatMode == 1)
                {
                    // The clone is now with only the minute replaced, so seconds come from the
                    // current clock. Example: now 10:40:15 with minute 30 gives 10:30:15, which is
                    // not ahead, so 60 minutes are added to reach 11:30:15.
                    alarmDateClone.set(Calendar.MINUTE, alarmDateTime.get(Calendar.MINUTE));

                    if (!currentDateCalendar.before(alarmDateClone))
                    {
                        alarmDateClone.add(Calendar.MINUTE, 60);
                    }

                    if (version < 19)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }

                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }
                }

                // Daily
                else if (repeatMode == 2)
                {
                    // Example: at 18:00 with a stored time of 09:15, today's 09:15 has passed, so
                    // one day is added and the alarm lands on tomorrow at 09:15.
                    alarmDateClone.set(Calendar.MINUTE, alarmDateTime.get(Calendar.MINUTE));
                    alarmDateClone.set(Calendar.HOUR_OF_DAY, alarmDateTime.get(Calendar.HOUR_OF_DAY));

                    if (!currentDateCalendar.before(alarmDateClone))
                    {
                        alarmDateClone.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    if (version < 19)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }

                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }
                }

                // Weekly
                else if (repeatMode == 3)
                {
                    alarmDateClone.set(Calendar.MINUTE, alarmDateTime.get(Calendar.MINUTE));
                    alarmDateClone.set(Calendar.HOUR_OF_DAY, alarmDateTime.get(Calendar.HOUR_OF_DAY));

                    // Today at that time serves only when today is also the alarm's weekday.
                    if (!currentDateCalendar.before(alarmDateClone) || alarmDateTime.get(Calendar.DAY_OF_WEEK) != alarmDateClone.get(Calendar.DAY_OF_WEEK))
                    {
                        // Calendar numbers the weekdays from Sunday 1 to Saturday 7, and zero or
                        // negative gaps get 7 added, so the clone moves 1 to 7 days. Example: the
                        // alarm weekday is Monday (2) and today is Thursday (5); 2-5 = -3 becomes
                        // 4, which is next Monday. On the same weekday with the time already past,
                        // the gap 0 becomes 7.
                        int daysBet = alarmDateTime.get(Calendar.DAY_OF_WEEK) - alarmDateClone.get(Calendar.DAY_OF_WEEK);

                        if (daysBet <= 0)
                        {
                            daysBet += 7;
                        }

                        alarmDateClone.add(Calendar.DAY_OF_MONTH, daysBet);
                    }

                    if (version < 19)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }

                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }
                }

                // Bi-Weekly
                else if (repeatMode == 4)
                {
                    // Steps from the stored date and time in 14-day strides to the first time
                    // after now.
                    alarmDateClone.setTimeInMillis(alarmDateTime.getTimeInMillis());
                    // The loop always steps at least once and stops because alarmDateTime is
                    // before now in this branch. Leniency carries the day over the month end:
                    // January 25 plus 14 gives DATE 39, which is February 8. A stored date a year
                    // old takes about 27 steps.
                    while (true)
                    {
                        // Advance by 14 days
                        alarmDateClone.set(Calendar.DATE, alarmDateClone.get(Calendar.DAY_OF_MONTH) + 14);

                        if (currentDateCalendar.before(alarmDateClone))
                        {
                            break;
                        }
                    }

                    if (version < 19)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }

                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }
                }

                // Monthly
                else if (repeatMode == 5)
                {
                    // Steps from the stored date and time a month at a time to the first time after
                    // now. Calendar rolls a month past December into the next year. A day missing
                    // from the target month overflows into the month after.
                    alarmDateClone.setTimeInMillis(alarmDateTime.getTimeInMillis());
                    // Example: January 31 becomes February 31, which resolves to March 3 in a
                    // non-leap year. The next step starts from March 3 and gives April 3, so after
                    // an overflow the later dates keep the shifted day.
                    while (true)
                    {
                        // add 1 month
                        alarmDateClone.set(Calendar.MONTH, alarmDateClone.get(Calendar.MONTH) + 1);

                        if (currentDateCalendar.before(alarmDateClone))
                        {
                            break;
                        }
                    }

                    if (version < 19)
                    {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }

                    else
                    {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateClone.getTimeInMillis(), pendingIntent);
                    }
                }
            }
        }

        catch (Exception exception)
        {
        }
    }
}
