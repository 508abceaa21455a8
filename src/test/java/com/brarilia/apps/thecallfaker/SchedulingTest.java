/*
 * Robolectric tests for single and multiple call scheduling, driven through the screens' real
 * dialogs. The armed alarm is read back from the shadow AlarmManager. The ok helper presses a
 * dialog's positive button and idles the main looper, so the screen's date and time listeners have
 * run before the next step. The multiple-schedule test fires each alarm by sending its pending
 * intent and checks that every firing arms the next one.
 */
package com.brarilia.apps.thecallfaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Scheduling one call after a delay or at a date and time, and several calls. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

	SharedPreferences prefs;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("shrdPref", 0);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the dialog listener posted, so button texts and the schedule list
		// are current afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickDate(SingleScheduleActivity activity, Calendar day) {
		activity.dateButton.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, matching what the date dialog expects.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok(dialog);
	}

	private static void pickTime(SingleScheduleActivity activity, int hour, int minute) {
		activity.timeButton.performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		ok(dialog);
	}

	/**
	 * Keeps the current time of day; a negative count goes back, e.g. -1 gives yesterday.
	 */
	private static Calendar dayFromNow(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	@Test
	public void singleCallAfterFiveSeconds() {
		SingleScheduleActivity activity = Robolectric.buildActivity(SingleScheduleActivity.class).setup().get();
		assertTrue(activity.radio5Sec.isChecked());
		// Read before the click, so a 5-second call must trigger between 5000 and 5999 ms later,
		// which allows up to a second for running the click.
		long before = System.currentTimeMillis();
		activity.fireButton.performClick();

		long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - before;
		assertTrue("delay " + delay, delay >= 5000 && delay < 6000);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("fakeCallActivatedFromSingleScheduler", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void singleCallAtADateAndTime() {
		SingleScheduleActivity activity = Robolectric.buildActivity(SingleScheduleActivity.class).setup().get();
		Calendar tomorrow = dayFromNow(1);
		pickDate(activity, tomorrow);
		pickTime(activity, 7, 5);
		// Choosing a date and time unchecks the 5-second option.
		assertFalse(activity.radio5Sec.isChecked());
		assertEquals("07:05", activity.timeButton.getText().toString());
		activity.fireButton.performClick();

		// The expected trigger is tomorrow at 07:05:00; the 1-second tolerance covers the leftover
		// milliseconds of the current time.
		tomorrow.set(Calendar.HOUR_OF_DAY, 7);
		tomorrow.set(Calendar.MINUTE, 5);
		tomorrow.set(Calendar.SECOND, 0);
		long off = alarms.peekNextScheduledAlarm().getTriggerAtMs() - tomorrow.getTimeInMillis();
		assertTrue("off by " + off, Math.abs(off) < 1000);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void singleCallRefusesAMissingOrPastDateOrTime() {
		// Case 0 has no date; case 1 has a date but no time; case 2 has yesterday with the current
		// time; case 3 has today with the current minute.
		String[] errors = { "ERROR: Enter date", "ERROR: Enter time", "ERROR: You have entered past date",
				"ERROR: You have entered past time" };
		for (int i = 0; i < errors.length; i++) {
			SingleScheduleActivity activity = Robolectric.buildActivity(SingleScheduleActivity.class).setup().get();
			Calendar now = Calendar.getInstance();
			if (i > 0) {
				// Case 1 picks tomorrow, case 2 yesterday and case 3 today, giving the four errors
				// in order.
				pickDate(activity, i == 1 ? dayFromNow(1) : i == 2 ? dayFromNow(-1) : now);
			}
			if (i != 1) {
				// the current minute counts as past
				pickTime(activity, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			}
			activity.fireButton.performClick();
			assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
			// A refused attempt must neither finish the screen nor arm an alarm.
			assertNull(alarms.peekNextScheduledAlarm());
		}
	}

	/**
	 * The add button opens a date dialog and then a time dialog; months are zero-based, so 0 is
	 * January and 5 is June.
	 */
	private static void add(MultipleScheduleActivity activity, int year, int month, int day, int hour, int minute) {
		activity.addScheduleButton.performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dateDialog).getView()).updateDate(year, month, day);
		ok(dateDialog);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker timePicker = (TimePicker) shadowOf(timeDialog).getView();
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		ok(timeDialog);
	}

	private static String row(MultipleScheduleActivity activity, int position) {
		// Joins the serial number, date and time texts of one list row with spaces.
		View row = activity.adapter.getView(position, null, activity.scheduleList);
		return ((TextView) row.findViewById(R.id.textSN)).getText() + " " + ((TextView) row.findViewById(R.id.textDate)).getText()
				+ " " + ((TextView) row.findViewById(R.id.textTime)).getText();
	}

	private void fireNextAlarm() throws Exception {
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void severalCallsAreListedEarliestFirstAndEachFiredAlarmArmsTheNext() throws Exception {
		MultipleScheduleActivity activity = Robolectric.buildActivity(MultipleScheduleActivity.class).setup().get();
		activity.scheduleFakeCallButton.performClick();
		assertEquals("ERROR: No schedule added.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Next year keeps every chosen date in the future whatever today is.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		add(activity, year, 5, 20, 18, 45);
		assertEquals(View.INVISIBLE, activity.noCallIndicator.getVisibility());
		add(activity, year, 0, 3, 7, 5);
		// Adding the same date and time twice is refused with a toast, so the count stays at 2.
		add(activity, year, 0, 3, 7, 5);
		assertEquals("Date and Time already selected.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, activity.adapter.getCount());
		// The list is sorted earliest first: January 3 comes first although it was added second,
		// and 18:45 shows as "06 : 45 PM".
		assertEquals("1 January 03, " + year + " 07 : 05 AM", row(activity, 0));
		assertEquals("2 June 20, " + year + " 06 : 45 PM", row(activity, 1));

		activity.resetScheduleButton.performClick();
		assertEquals(0, activity.adapter.getCount());
		assertEquals(View.VISIBLE, activity.noCallIndicator.getVisibility());

		add(activity, year, 5, 20, 18, 45);
		add(activity, year, 0, 3, 7, 5);
		// Copies are taken before scheduling, so the expected trigger times stay fixed whatever
		// the screen does to its list later.
		Calendar first = (Calendar) activity.schedules.get(0).clone();
		Calendar second = (Calendar) activity.schedules.get(1).clone();
		activity.scheduleFakeCallButton.performClick();
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("fakeCallActivatedFromMultipleScheduler", false));
		// Only the earliest call is armed at first.
		assertEquals(first.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		fireNextAlarm();
		assertEquals(second.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
		// While more calls remain the type reads "multiple"; after the last one fires it reads
		// "none".
		assertEquals("multiple", prefs.getString("selectedScheduledType", null));
		fireNextAlarm();
		assertEquals("none", prefs.getString("selectedScheduledType", null));
	}
}
