/*
 * Answers the alarm broadcast from AlarmHelper and the device boot broadcast. In either case it
 * schedules the next day's alarm, sends an analytics event and starts InvitationService.
 * Rescheduling on each receipt keeps a daily chain going, and handling boot restores it because
 * alarms set with the AlarmManager do not survive a reboot.
 */
package com.beldario.appid1585.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1585.invitation.InvitationService;

/**
 *
 * Получаем от AlarmManager'a событие, запускаем InvitationService,
 * создаем новое событие.
 */
public class AlarmReceiver extends BroadcastReceiver {

    final String tag = "AlarmReceiver";
    final int alarmId = 45323;
    final int serviceId = 3444;
    AlarmHelper alarmHelper;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // alarmAction is compared first with the constant on the left; any other action makes the
        // receiver do nothing.
        if (AlarmHelper.alarmAction.equals(action) ||
                action.equals(Intent.ACTION_BOOT_COMPLETED)){
            alarmHelper = new AlarmHelper(context);
            // Schedule tomorrow's alarm before anything else, so the chain continues even if the
            // later steps fail.
            alarmHelper.setNextDayTask();

            GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0")
                    .send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());

            Log.d(tag, "Start service");
            // The service is started on every alarm and every boot, once per received broadcast.
            context.startService(new Intent(context, InvitationService.class));
        }
    }
}
