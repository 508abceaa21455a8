/*
 * Both fires and schedules simulated incoming calls through AlarmManager. When an alarm arrives,
 * onReceive holds a partial wake lock and starts the incoming-call screen chosen in shared
 * preferences. If the schedule type is "multiple", it then arms the next stored time. scheduleCall
 * arms one alarm and marks the type "single". scheduleCalls stores a list of times as indexed
 * longs with a count and position 0, then hands off to scheduleNextCall, which arms the time at
 * the stored position and advances it, or marks the type "none" when the list is used up. Every
 * alarm uses an identical PendingIntent, so arming a new one replaces any still pending.
 */
package com.brarilia.apps.thecallfaker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmManagerForSchedullingCallBrodcastReceiver extends
		BroadcastReceiver {

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the screen is launched and the next
		// alarm is armed, and is released at the end.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG"); 
		wakeLock.acquire(); 

		SharedPreferences preference = context.getSharedPreferences("shrdPref",
				Context.MODE_PRIVATE);

		// callerScreen 1 opens IncomingCallActivity. 2 opens IncomingCallActivity_HTC_LG with
		// "HTC" when callerScreenInside is 1, or "LG" for any other value;
		// CallerScreenSelectionActivity only stores 1 or 2.
		int selectedScreen = preference.getInt("callerScreen", 1);
		Intent incomingCallIntent = null;
		if (selectedScreen == 1) {
			incomingCallIntent = new Intent(context, IncomingCallActivity.class);
		} else if (selectedScreen == 2) {
			int selectedScreenInside = preference.getInt("callerScreenInside",
					1);
			if (selectedScreenInside == 1) {
				incomingCallIntent = new Intent(context,
						IncomingCallActivity_HTC_LG.class);
				incomingCallIntent.putExtra("selected_screen", "HTC");
			} else {
				incomingCallIntent = new Intent(context,
						IncomingCallActivity_HTC_LG.class);
				incomingCallIntent.putExtra("selected_screen", "LG");
			}
		}
		// Starting an activity from a receiver's context requires a new task.
		incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(incomingCallIntent);

		// The default "single", like "none", means no further alarm is armed.
		if (preference.getString("selectedScheduledType", "single").equals(
				"multiple")) {
			scheduleNextCall(context);
		}
		wakeLock.release();
	}

	public void scheduleCall(Context context, int scheduleType, int milliSec,
			int dayOfmonth, int month, int year, int hourOfday, int minute) {
		SharedPreferences preference = context.getSharedPreferences("shrdPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preference.edit();
		// Switching to "single" means a later onReceive will not go on with an earlier
		// multiple-call list.
		preferenceEditor.putString("selectedScheduledType", "single");
		preferenceEditor.commit();

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent incomingCallIntent = new Intent(context,
				AlarmManagerForSchedullingCallBrodcastReceiver.class);
		// Request code 0 and the same explicit intent yield the same PendingIntent each time, so
		// this alarm replaces any pending one from this receiver.
		PendingIntent pendingIntentForIncomingCall = PendingIntent
				.getBroadcast(context, 0, incomingCallIntent, 0);

		// 0: ring after a delay, 1: ring at a given date and time
		if (scheduleType == 0) {
			// milliSec is a delay from now; 30000 rings 30 seconds later.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ milliSec, pendingIntentForIncomingCall);
		} else if (scheduleType == 1) {
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());
			// month is zero-based as in Calendar, and seconds are zeroed, but milliseconds keep
			// the value from the current time.
			calendar.set(year, month, dayOfmonth, hourOfday, minute, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pendingIntentForIncomingCall);
		}
	}

	public void scheduleCalls(Context context,
			ArrayList<Calendar> listOfschedules) {
		SharedPreferences preference = context.getSharedPreferences("shrdPref",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor preferenceEditor = preference.edit();
		for (int i = 0; i < listOfschedules.size(); i++) {
			// Times are stored under "scheduleValueFor0", "scheduleValueFor1" and so on. Keys left
			// from a longer earlier list stay, but the count below limits what is read back.
			preferenceEditor.putLong("scheduleValueFor" + i, listOfschedules.get(i).getTimeInMillis());
			preferenceEditor.commit();
		}
		preferenceEditor.putInt("countOfSchedulesInTheList",
				listOfschedules.size());
		preferenceEditor.putInt("nextSchedulePostionForMultiScheduling", 0);
		preferenceEditor.putString("selectedScheduledType", "multiple");
		preferenceEditor.commit();
		// Arms the first stored time and moves the position to 1.
		scheduleNextCall(context);
	}

	/**
	 * With a count of 3 and position 0, this arms entry 0 and stores position 1. After the third
	 * alarm fires, the position equals 3, so the type becomes "none" and nothing more is armed.
	 */
	public void scheduleNextCall(Context context) {
		SharedPreferences preference = context.getSharedPreferences("shrdPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preference.edit();
		int countOfList = preference.getInt("countOfSchedulesInTheList", 0);
		int nextSchedulePosition = preference
				.getInt("nextSchedulePostionForMultiScheduling", 0);
		ArrayList<Calendar> schedules = new ArrayList<Calendar>();
		for (int i = 0; i < countOfList; i++) {
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());
			calendar.setTimeInMillis(preference.getLong("scheduleValueFor" + i, 0));
			schedules.add(calendar);
		}
		// Only equality ends the sequence, so the position must never pass the count.
		if (nextSchedulePosition == countOfList) {

			preferenceEditor.putString("selectedScheduledType", "none");
			preferenceEditor.commit();
		} else {
			Calendar nextAlarm = schedules.get(nextSchedulePosition);
			setAlarmAt(context, nextAlarm.getTimeInMillis());
			preferenceEditor.putInt("nextSchedulePostionForMultiScheduling",
					nextSchedulePosition + 1);
			preferenceEditor.commit();
		}
		// Writes the same times back, so the stored list is unchanged by this method.
		for (int i = 0; i < schedules.size(); i++) {
			preferenceEditor.putLong("scheduleValueFor" + i, schedules.get(i).getTimeInMillis());
			preferenceEditor.commit();
		}
	}

	public void setAlarmAt(Context context, long milliSec) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent incomingCallIntent = new Intent(context,
				AlarmManagerForSchedullingCallBrodcastReceiver.class);
		PendingIntent pendingIntentForIncomingCall = PendingIntent
				.getBroadcast(context, 0, incomingCallIntent, 0);
		// The time is absolute wall-clock milliseconds, and RTC_WAKEUP wakes the device when it is
		// due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, milliSec,
				pendingIntentForIncomingCall);

	}
}
