/*
 * Shows the in-progress call screen in one of two styles, picked by the "active_call_screen"
 * intent extra: "HTC" or "LG". It follows the same steps as the other active-call screen: it
 * optionally silences the ringer, shows the stored caller, counts up an "mm : ss" timer on the
 * main thread and plays FakeCallPlayer. When "isUserPre" is set, ending the call writes a call log
 * entry and restores the ringer mode. The HTC style also shows the network operator name. Volume
 * keys are swallowed and back acts as the cut button.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ActiveCallActivity_HTC_LG extends Activity {
	TextView callerNumber;
	TextView callerName;
	TextView callTimeText;
	TextView networkName;
	ImageView callerImage;
	Button cutCallButton;
	int seconds;
	int minutes;
	int totalSeconds;
	String secondsText;
	String minutesText;
	CallLogWriter callLogger = new CallLogWriter();
	Timer timer = new Timer();
	final Handler handler = new Handler();
	AudioManager audioManager;
	SharedPreferences prefs;
	RingtoneResetter ringtoneResetter;
	long callPickingTime;

	int previousRingerMode;
	FakeCallPlayer fakeCallPlayer = new FakeCallPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with this key. Only "HTC" and "LG" set a layout;
		// any other value leaves no content view for the lookups below.
		String selectedScreen = getIntent().getExtras().getString(
				"active_call_screen");

		if (selectedScreen.equals("HTC")) {
			setContentView(R.layout.activity_active_call1);
		} else if (selectedScreen.equals("LG")) {
			setContentView(R.layout.activity_active_call2);
		}

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		audioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		prefs = getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		ringtoneResetter = new RingtoneResetter();
		// Silence the phone during the fake call and remember the mode to restore later
		if (prefs.getBoolean("isUserPre", false)) {
			// The silent case records the mode without changing it, so restoring it when the call
			// ends changes nothing.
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
			// Falls back to 0 as the logged start time when the extra is missing.
			callPickingTime = bundle.getLong("callPickingTime", 0);
		}
		minutes = 0;
		seconds = 0;
		totalSeconds = 0;

		// Both layouts must use these same view ids, because one set of lookups serves either
		// style.
		callerImage = (ImageView) findViewById(R.id.callerImageActive1);
		callerName = (TextView) findViewById(R.id.callerNameActive1);
		callerNumber = (TextView) findViewById(R.id.callerNumberActive1);
		callTimeText = (TextView) findViewById(R.id.incoming_call_time_active1);
		cutCallButton = (Button) findViewById(R.id.btn_cut_call_active1);
		networkName = (TextView) findViewById(R.id.network_name_active1);

		// Only the HTC style fills in the operator name.
		if (selectedScreen.equals("HTC")) {
			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String netName = null;
			// Any exception here is ignored, and the null name then shows as "Unknown".
			try {
				netName = manager.getNetworkOperatorName();
			} catch (Exception e) {
			}
			if (netName != null) {
				networkName.setText(netName);
			} else {
				networkName.setText("Unknown");
			}
		}
		ringtoneResetter = new RingtoneResetter();
		ringtoneResetter.clearCallerRingtone(getApplicationContext());
		// Keys are the decimal string of the resource ids; when unset, "Temp" and "123" are shown.
		callerName.setText(prefs.getString(
				String.valueOf(R.string.fake_caller_name), "Temp"));
		callerNumber.setText(prefs.getString(
				String.valueOf(R.string.fake_caller_number), "123"));

		// Ticks are posted to the handler so counters and the view change on the main thread;
		// after 125 ticks minutes is 2 and seconds is 5, shown as "02 : 05".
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
						callTimeText.setText(minutesText + " : " + secondsText);
					}
				});
			}
		};
		// First tick after one second, then one each second.
		timer.schedule(doAsynchronousTask, 1000, 1000);

		cutCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stopping the timer before reading totalSeconds means the logged duration is the
				// one on screen.
				timer.cancel();
				fakeCallPlayer.stopSound(); /** stopping the previously started sound */
				if (prefs.getBoolean("isUserPre", false)) {
					callLogger
							.insertCallLog(
									getBaseContext().getContentResolver(),
									String.valueOf(callerNumber.getText()),
									CallLog.Calls.INCOMING_TYPE,
									callPickingTime, totalSeconds);
					// Restores the mode recorded in onCreate under the same "isUserPre" condition.
					audioManager.setRingerMode(previousRingerMode);
				}
				finish();
			}
		});

		fakeCallPlayer.play(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Leaving with the back key ends the call as the cut button does.
		cutCallButton.performClick();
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

}
