/*
 * Shows the in-progress screen of a simulated phone call. On creation it may silence the ringer
 * and remember the earlier mode, fills in the caller name and number from shared preferences,
 * starts a one-second timer that drives an "mm : ss" display on the main thread, and starts
 * FakeCallPlayer. The end button, or the back key through it, stops the timer and sound. When
 * "isUserPre" is set it also logs an incoming call with the pick-up time and elapsed seconds and
 * restores the ringer mode, then finishes. Volume keys are swallowed, and the proximity sensor is
 * listened to only between onResume and onPause.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ActiveCallActivity extends Activity implements
		SensorEventListener {
	/**
	 * Values for proximityState, which onSensorChanged flips between on every proximity event.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_ACTIVE = 2;

	TextView timeText;
	TextView callerName;
	TextView callerNumber;
	ImageView callerImage;

	Button endCallButton;
	Button holdButton;
	RelativeLayout holdingLayout;

	/**
	 * seconds wraps to 0 at 60 and carries into minutes, while totalSeconds never wraps and is the
	 * duration written to the call log.
	 */
	int seconds;
	int minutes;
	int totalSeconds;
	String secondsText;
	String minutesText;
	/**
	 * The Timer runs its task on its own background thread, and once cancelled it cannot be
	 * scheduled again.
	 */
	Timer timer = new Timer();
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run there
	 * and may update views.
	 */
	final Handler handler = new Handler();

	CallLogWriter callLogger = new CallLogWriter();
	AudioManager audioManager;
	/**
	 * Only assigned when "isUserPre" is true, and only read under that same condition when the
	 * call ends.
	 */
	int previousRingerMode;
	FakeCallPlayer fakeCallPlayer = new FakeCallPlayer();

	SharedPreferences prefs;
	/**
	 * Pick-up time from the launching intent, or 0 when the extra is absent; logged as the start
	 * of the call.
	 */
	long callPickingTime;
	RingtoneResetter ringtoneResetter;

	private SensorManager sensorManager;
	private Sensor proximitySensor;
	int proximityState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_call);

		// These flags let the call screen turn the display on, show over the lock screen and keep
		// the display on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		audioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		proximityState = STATE_ACTIVE;
		prefs = getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		ringtoneResetter = new RingtoneResetter();
		// Silence the phone during the fake call and remember the mode to restore later
		if (prefs.getBoolean("isUserPre", false)) {
			// In the silent case the mode is left as is but still recorded, so restoring it later
			// changes nothing.
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				previousRingerMode = AudioManager.RINGER_MODE_NORMAL;
			} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				previousRingerMode = AudioManager.RINGER_MODE_VIBRATE;
			} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				previousRingerMode = AudioManager.RINGER_MODE_SILENT;
			}
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			callPickingTime = bundle.getLong("callPickingTime", 0);
		}
		minutes = 0;
		seconds = 0;
		totalSeconds = 0;
		callerImage = (ImageView) findViewById(R.id.callerImageInAAC);
		callerName = (TextView) findViewById(R.id.callerNameInAAC);
		callerNumber = (TextView) findViewById(R.id.callerNumberInAAC);
		timeText = (TextView) findViewById(R.id.txtTime);
		holdButton = (Button) findViewById(R.id.holdButton);

		endCallButton = (Button) findViewById(R.id.btnEndCallInAAC);

		holdingLayout = (RelativeLayout) findViewById(R.id.layoutForHoldingCallerImage);

		int nativeScreenHeight = getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		// On displays taller than 480 pixels, the holding layout is pushed 80 pixels down; the
		// fresh wrap_content params replace any positioning rules it had from the layout file.
		if (nativeScreenHeight > 480) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 80;
			holdingLayout.setLayoutParams(params);
		}

		ringtoneResetter.clearCallerRingtone(getApplicationContext());
		// Preference keys are the decimal string of the resource ids, so the code storing these
		// values must build its keys the same way; "Temp" and "123456789" show when nothing is
		// stored.
		callerName.setText(prefs.getString(
				String.valueOf(R.string.fake_caller_name), "Temp"));
		callerNumber.setText(prefs.getString(
				String.valueOf(R.string.fake_caller_number), "123456789"));
		// Each tick is posted to the handler so the counters and text view change only on the main
		// thread; after 75 ticks, seconds is 15 and minutes is 1, giving "01 : 15".
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						seconds++;
						totalSeconds++;
						if (seconds == 60) {
							minutes++;
							seconds = 0;
						}
						if (seconds < 10) {
							secondsText = ("0" + Integer.valueOf(seconds)
									.toString());
						} else {
							secondsText = (Integer.valueOf(seconds).toString());
						}
						if (minutes < 10) {
							minutesText = ("0" + Integer.valueOf(minutes)
									.toString());
						} else {
							minutesText = (Integer.valueOf(minutes).toString());
						}
						timeText.setText(minutesText + " : " + secondsText);
					}
				});
			}
		};
		// First tick after one second, then every second.
		timer.schedule(doAsynchronousTask, 1000, 1000);

		endCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first schedules no further ticks, so totalSeconds no longer changes
				// by the time it is logged below.
				timer.cancel();
				fakeCallPlayer.stopSound();
				if (prefs.getBoolean("isUserPre", false)) {
					// The logged number is taken from the displayed text, so it matches what the
					// user saw.
					callLogger
							.insertCallLog(
									getBaseContext().getContentResolver(),
									String.valueOf(callerNumber.getText()),
									CallLog.Calls.INCOMING_TYPE,
									callPickingTime, totalSeconds);
					audioManager.setRingerMode(previousRingerMode);
				}
				finish();
			}
		});
		fakeCallPlayer.play(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Leaving with the back key ends the call as the end button does.
		endCallButton.performClick();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		default:
			consumed = super.dispatchKeyEvent(event);
			break;
		}
		return consumed;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The state flips on every proximity event whatever its reported distance, so it follows
		// the count of events rather than near or far.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

			switch (proximityState) {
			case STATE_IDLE: {
				proximityState = STATE_ACTIVE;
			}
				break;

			case STATE_ACTIVE: {
				proximityState = STATE_IDLE;
			}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps sensor events from arriving while
		// the activity is paused.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

}
