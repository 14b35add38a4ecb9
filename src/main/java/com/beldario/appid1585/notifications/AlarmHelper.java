/*
 * Schedules one wake-up alarm for tomorrow at 16:xx, with a random minute and second, which sends
 * a broadcast carrying alarmAction to AlarmReceiver. setNextDayTask gets the target time from
 * buildNextDayCalendar, wraps the broadcast in a PendingIntent with a fixed request code, and uses
 * setExact on KitKat and later or set before that. The intent and request code are the same on
 * every call, so the AlarmManager replaces the previously scheduled alarm instead of stacking
 * another.
 */
package com.beldario.appid1585.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

/**
 * Предоставляет методы для взаимодействия с AlarmManager.
 */
public class AlarmHelper {
    final String tag = "AlarmHelper";
    /**
     * Fixed request code, together with the fixed action and FLAG_UPDATE_CURRENT, makes every call
     * yield the same PendingIntent, so a new alarm replaces the old one.
     */
    final int requestCode = 146;

    AlarmManager alarmManager;
    Context context;

    public static String alarmAction = "com.beldario.alarm_action";


    public AlarmHelper(Context context){
        Log.d(tag, "Constructor call");

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    private int randomInRange(int min, int max) {
        Random r = new Random();
        // Inclusive on both ends: (0, 45) gives nextInt(46) + 0, so any value from 0 to 45.
        int out = r.nextInt(max - min + 1) + min;
        return out;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactAlarm(AlarmManager alarmManager, long timeMs, PendingIntent operation){
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMs, operation);
    }

    private PendingIntent createPendingIntent(){
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    private Calendar buildNextDayCalendar(){
        Calendar now = Calendar.getInstance();

        // Устанавливаем поля на нужную задержку
        now.set(Calendar.HOUR_OF_DAY, 16);
        // The current day's milliseconds are left as they are; only hour, minute and second are
        // overwritten, so the time lands between 16:00 and about 16:45.
        now.set(Calendar.MINUTE, randomInRange(0, 45));
        now.set(Calendar.SECOND, randomInRange(0, 60));

        //Ставим на следующий день
        now.add(Calendar.DAY_OF_WEEK, 1);

        return now;
    }

    public void setNextDayTask(){
        Log.d(tag, "setNextDayTask call");

        Calendar calendar = buildNextDayCalendar();
        PendingIntent pendingIntent = createPendingIntent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set() may be deferred by the system, so setExact keeps the chosen
            // moment; older versions only offer set().
            setExactAlarm(alarmManager, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        // DAY_OF_WEEK is logged as a number from 1 (Sunday) to 7 (Saturday).
        Log.d(tag, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
    }

}
