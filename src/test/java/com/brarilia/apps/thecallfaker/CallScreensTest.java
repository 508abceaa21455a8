/*
 * Robolectric tests that drive the alarm receiver, both incoming-call screens and the in-call
 * screens from end to end. setUp fixes the caller "Boss"/"555-123-4567" in "shrdPref" and sets the
 * ring volume to 5. It also installs a media info provider so that every data source counts as
 * playable. Tests that need time swap in a ManualTimer before setup(), so onCreate schedules onto
 * it and the test decides how many seconds pass. Call-log writes are checked through the insert
 * statements recorded by the shadow content resolver.
 */
package com.brarilia.apps.thecallfaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.util.List;

/** The alarm firing, the incoming-call screens and the in-call screens. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	Application app;
	SharedPreferences prefs;
	AudioManager audioManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("shrdPref", 0);
		audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// every sound the app asks for is there to play
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Every screen under test should show this caller, read from the same keys MainActivity
		// writes.
		prefs.edit().putString(String.valueOf(R.string.fake_caller_name), "Boss")
				.putString(String.valueOf(R.string.fake_caller_number), "555-123-4567").commit();
	}

	/** Arms a call, fires its alarm and returns the screen that the receiver opens. */
	private Intent fireAlarm() throws Exception {
		// Arms one call through the receiver's own scheduling method, then sends its pending
		// intent at once instead of waiting for the trigger time.
		new AlarmManagerForSchedullingCallBrodcastReceiver().scheduleCall(app, 0, 5000, 0, 0, 0, 0, 0);
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
		// Idling the main looper delivers the broadcast, so the activity the receiver starts is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Presses at the button's own x and releases at toX with y fixed at 10; the tests pass 10000
	 * to drag far right for answer and 0 to drag left for decline.
	 */
	private static void slide(View button, float toX) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.getX(), 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/**
	 * Fails unless exactly one row was inserted and it went to CallLog.Calls.CONTENT_URI, so both
	 * a missing write and an extra write are caught.
	 */
	private static ContentValues onlyCallLogRow(Activity activity) {
		List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> rows =
				shadowOf(activity.getBaseContext().getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(CallLog.Calls.CONTENT_URI, rows.get(0).getUri());
		return rows.get(0).getContentValues();
	}

	@Test
	public void alarmOpensTheStandardScreenWhichAnswersIntoTheInCallScreen() throws Exception {
		Intent incoming = fireAlarm();
		assertEquals(IncomingCallActivity.class.getName(), incoming.getComponent().getClassName());

		IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, incoming).setup().get();
		assertEquals("Boss", activity.callerNameView.getText().toString());
		assertEquals("555-123-4567", activity.callerNumberView.getText().toString());
		slide(activity.answerButton, 10000);

		Intent active = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActiveCallActivity.class.getName(), active.getComponent().getClassName());
		// A positive value shows the pick-up time was filled from the clock rather than left at
		// the default 0.
		assertTrue(active.getLongExtra("callPickingTime", 0) > 0);
		assertFalse(activity.ringtone.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void incomingCallRingsAndVibratesByRingerMode() {
		// Expected per mode: normal rings only, vibrate rings and vibrates, silent does neither.
		int[] modes = { AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE,
				AudioManager.RINGER_MODE_SILENT };
		for (int mode : modes) {
			audioManager.setRingerMode(mode);
			IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
			// The null check is needed because the ringtone is never created in silent mode.
			assertEquals(mode != AudioManager.RINGER_MODE_SILENT, activity.ringtone != null && activity.ringtone.isPlaying());
			assertEquals(mode == AudioManager.RINGER_MODE_VIBRATE, activity.vibrator != null
					&& shadowOf(activity.vibrator).isVibrating());
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
			if (mode == AudioManager.RINGER_MODE_VIBRATE) {
				// Only vibrate mode created a vibrator, so cancellation is checked only there.
				assertTrue(shadowOf(activity.vibrator).isCancelled());
			}
		}
	}

	@Test
	public void declineWritesTheCallLogWithoutHyphensForPremium() {
		prefs.edit().putBoolean("isUserPre", true).commit();
		IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
		slide(activity.declineButton, 0);

		ContentValues row = onlyCallLogRow(activity);
		// The displayed "555-123-4567" must be logged as "5551234567"; type 1 is
		// CallLog.Calls.INCOMING_TYPE.
		assertEquals("5551234567", row.getAsString(CallLog.Calls.NUMBER));
		assertEquals(1, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertTrue(activity.isFinishing());
		// Declining opens no in-call screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void excuseSaysMessageSentAndEndsTheCall() {
		IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
		// Picking the excuse at position 1 must toast, end the call and write no call-log row;
		// this user is not premium.
		activity.excuseList.performItemClick(null, 1, 1);

		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity.getBaseContext().getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void unansweredCallEndsAfter29TicksAsMissed() {
		prefs.edit().putBoolean("isUserPre", true).commit();
		ActivityController<IncomingCallActivity> controller = Robolectric.buildActivity(IncomingCallActivity.class);
		ManualTimer timer = new ManualTimer();
		// The timer is replaced through controller.get() before setup(), so onCreate schedules
		// onto the ManualTimer.
		controller.get().countdownTimer = timer;
		IncomingCallActivity activity = controller.setup().get();

		// 28 ticks leave the call ringing and the 29th ends it; type 3 is
		// CallLog.Calls.MISSED_TYPE.
		timer.tick(28);
		assertFalse(activity.isFinishing());
		timer.tick(1);
		assertTrue(activity.isFinishing());
		assertEquals(3, (int) onlyCallLogRow(activity).getAsInteger(CallLog.Calls.TYPE));
	}

	@Test
	public void answeredCallClearsTheChosenRingtoneSoTheNextCallPlaysTheDefault() {
		// A chosen ringtone is used for one call only: after answering, its key is gone and the
		// next screen plays the system default.
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		prefs.edit().putString(String.valueOf(R.string.fake_caller_ringtone), chosen.toString()).commit();
		IncomingCallActivity first = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
		assertEquals(chosen, first.ringtone.getUri());
		slide(first.answerButton, 10000);
		assertFalse(prefs.contains(String.valueOf(R.string.fake_caller_ringtone)));

		IncomingCallActivity next = Robolectric.buildActivity(IncomingCallActivity.class).setup().get();
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, next.ringtone.getUri());
	}

	@Test
	public void inCallScreenCountsPlaysTheSoundAndLogsTheCallForPremium() {
		prefs.edit().putBoolean("isUserPre", true)
				.putString(String.valueOf(R.string.fake_in_call_sound), "/sdcard/voice.mp3").commit();
		// Vibrate mode is set so the test can see the screen switch to silent during the call and
		// restore vibrate afterwards.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Intent intent = new Intent(app, ActiveCallActivity.class).putExtra("callPickingTime", 1234L);
		ActivityController<ActiveCallActivity> controller = Robolectric.buildActivity(ActiveCallActivity.class, intent);
		ManualTimer timer = new ManualTimer();
		controller.get().timer = timer;
		ActiveCallActivity activity = controller.setup().get();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
		assertTrue(activity.fakeCallPlayer.mediaPlayer.isPlaying());
		// The voice-call stream must be above 0, or the in-call sound would be inaudible.
		assertTrue(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > 0);

		timer.tick(1);
		// The time reads as minutes and seconds: 1 tick gives "00 : 01", and 75 ticks give 1 min
		// 15 s, shown as "01 : 15".
		assertEquals("00 : 01", activity.timeText.getText().toString());
		timer.tick(74);
		assertEquals("01 : 15", activity.timeText.getText().toString());
		activity.endCallButton.performClick();

		ContentValues row = onlyCallLogRow(activity);
		// The duration equals the 75 ticks, and the date is the 1234 passed as callPickingTime,
		// not the clock.
		assertEquals(75, (int) row.getAsInteger(CallLog.Calls.DURATION));
		assertEquals(1234L, (long) row.getAsLong(CallLog.Calls.DATE));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		// END means the player was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.fakeCallPlayer.mediaPlayer).getState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyEndsEitherInCallScreenLikeItsEndButton() {
		prefs.edit().putBoolean("isUserPre", true)
				.putString(String.valueOf(R.string.fake_in_call_sound), "/sdcard/voice.mp3").commit();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ActivityController<ActiveCallActivity> controller = Robolectric.buildActivity(ActiveCallActivity.class);
		ManualTimer timer = new ManualTimer();
		controller.get().timer = timer;
		ActiveCallActivity activity = controller.setup().get();
		timer.tick(3);
		activity.onBackPressed();

		assertTrue(timer.cancelled);
		assertEquals(3, (int) onlyCallLogRow(activity).getAsInteger(CallLog.Calls.DURATION));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.fakeCallPlayer.mediaPlayer).getState());
		assertTrue(activity.isFinishing());

		// No callPickingTime extra here; only the cleanup is checked.
		Intent lg = new Intent(app, ActiveCallActivity_HTC_LG.class).putExtra("active_call_screen", "LG");
		ActivityController<ActiveCallActivity_HTC_LG> lgController = Robolectric.buildActivity(ActiveCallActivity_HTC_LG.class, lg);
		ManualTimer lgTimer = new ManualTimer();
		lgController.get().timer = lgTimer;
		ActiveCallActivity_HTC_LG lgActivity = lgController.setup().get();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
		lgActivity.onBackPressed();

		assertTrue(lgTimer.cancelled);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(lgActivity.fakeCallPlayer.mediaPlayer).getState());
		assertTrue(lgActivity.isFinishing());
	}

	@Test
	public void unreadableInCallSoundIsNotStarted() {
		String missing = "/sdcard/missing.mp3";
		prefs.edit().putString(String.valueOf(R.string.fake_in_call_sound), missing).commit();
		// Makes setDataSource for this path throw FileNotFoundException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		// a call in a wrong state puts the player into its error state, as on a device
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ActiveCallActivity activity = Robolectric.buildActivity(ActiveCallActivity.class).setup().get();

		// With EMULATE, a start on an unprepared player would move it to ERROR, so IDLE shows that
		// preparing and starting were skipped after the failed load.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.fakeCallPlayer.mediaPlayer).getState());
	}

	@Test
	public void htcLookAnswersIntoTheHtcInCallScreenWithTheOperatorName() throws Exception {
		// callerScreen 2 with callerScreenInside 1 makes the receiver send "HTC";
		// callerScreenInside 2 gives "LG".
		prefs.edit().putInt("callerScreen", 2).putInt("callerScreenInside", 1).commit();
		// The HTC in-call screen shows this operator name in networkName.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
		Intent incoming = fireAlarm();
		assertEquals(IncomingCallActivity_HTC_LG.class.getName(), incoming.getComponent().getClassName());
		assertEquals("HTC", incoming.getStringExtra("selected_screen"));

		IncomingCallActivity_HTC_LG activity = Robolectric.buildActivity(IncomingCallActivity_HTC_LG.class, incoming).setup().get();
		assertEquals("Boss", activity.callerNameView.getText().toString());
		assertTrue(activity.ringtone.isPlaying());
		// These looks use plain click listeners, so performClick answers without a slide.
		activity.answerButton.performClick();
		assertFalse(activity.ringtone.isPlaying());
		assertTrue(activity.isFinishing());

		Intent active = shadowOf(activity).getNextStartedActivity();
		assertEquals("HTC", active.getStringExtra("active_call_screen"));
		ActiveCallActivity_HTC_LG inCall = Robolectric.buildActivity(ActiveCallActivity_HTC_LG.class, active).setup().get();
		assertEquals("Carrier", inCall.networkName.getText().toString());
		assertEquals("Boss", inCall.callerName.getText().toString());
	}

	@Test
	public void lgLookDeclinedWritesTheCallLogForPremium() throws Exception {
		prefs.edit().putInt("callerScreen", 2).putInt("callerScreenInside", 2).putBoolean("isUserPre", true).commit();
		// Vibrate mode makes the screen vibrate, so decline's cancellation can be checked.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Intent incoming = fireAlarm();
		assertEquals("LG", incoming.getStringExtra("selected_screen"));

		IncomingCallActivity_HTC_LG activity = Robolectric.buildActivity(IncomingCallActivity_HTC_LG.class, incoming).setup().get();
		assertTrue(shadowOf(activity.vibrator).isVibrating());
		activity.declineButton.performClick();

		assertTrue(shadowOf(activity.vibrator).isCancelled());
		ContentValues row = onlyCallLogRow(activity);
		assertEquals("5551234567", row.getAsString(CallLog.Calls.NUMBER));
		assertEquals(1, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertTrue(activity.isFinishing());
	}
}
