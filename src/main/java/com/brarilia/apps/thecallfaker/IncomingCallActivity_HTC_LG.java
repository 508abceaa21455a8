/*
 * Shows a simulated incoming call in one of two layouts, chosen by the "selected_screen" extra,
 * with the caller name and number read from the "shrdPref" preferences. Ringtone and vibration
 * start in onCreate according to the ringer mode, and the isRinging and isVibrating flags record
 * what was started. Answer, decline and back all call stopRinging and then
 * ringtoneResetter.clearCallerRingtone before finishing. Answer forwards the look and the pick-up
 * time to ActiveCallActivity_HTC_LG. Decline writes an incoming call-log row only for premium
 * users.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Fake incoming call with an HTC or LG look, chosen by the "selected_screen" extra. It rings
 * and/or vibrates by ringer mode; answering opens ActiveCallActivity_HTC_LG in the same look.
 */
public class IncomingCallActivity_HTC_LG extends Activity {

	TextView callerNameView, callerNumberView;
	Button answerButton, declineButton;
	SharedPreferences prefs;
	AudioManager audioManager;
	Vibrator vibrator;
	Ringtone ringtone;
	/**
	 * Set only when onCreate actually started the ringtone or the vibrator, so stopRinging never
	 * touches a null ringtone or vibrator.
	 */
	boolean isVibrating, isRinging;
	RingtoneResetter ringtoneResetter = new RingtoneResetter();
	CallLogWriter callLogWriter = new CallLogWriter();
	/**
	 * Taken when the screen is created; decline logs it as the call's date.
	 */
	long callStartTime;
	String selectedScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Expects "HTC" or "LG", as the alarm receiver sends.
		selectedScreen = getIntent().getExtras().getString("selected_screen");
		// Both layouts must use the same view ids (callerName1, callerNumber1, btnReceiveCall1,
		// btnCutCall1), because the lookups below don't branch on the look.
		if (selectedScreen.equals("HTC")) {
			setContentView(R.layout.activity_incoming_call1);
		} else if (selectedScreen.equals("LG")) {
			setContentView(R.layout.activity_incoming_call2);
		}

		// show over the lock screen, dismiss the keyguard and turn the screen on
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		callStartTime = System.currentTimeMillis();

		callerNameView = (TextView) findViewById(R.id.callerName1);
		callerNumberView = (TextView) findViewById(R.id.callerNumber1);
		answerButton = (Button) findViewById(R.id.btnReceiveCall1);
		declineButton = (Button) findViewById(R.id.btnCutCall1);

		prefs = getSharedPreferences("shrdPref", MODE_PRIVATE);
		// The preference keys are the resource id integers turned into strings, the same keys
		// MainActivity.saveCaller writes, not the text of the string resources.
		callerNameView.setText(prefs.getString(String.valueOf(R.string.fake_caller_name), "Temp"));
		callerNumberView.setText(prefs.getString(String.valueOf(R.string.fake_caller_number),
				"1234567890"));

		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Silent mode neither rings nor vibrates; vibrate mode does both, as IncomingCallActivity.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			// With no stored ringtone the system default ringtone plays, so a missing or cleared
			// choice still rings.
			String ringtoneUri = prefs.getString(String.valueOf(R.string.fake_caller_ringtone), null);
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri != null
					? Uri.parse(ringtoneUri) : Settings.System.DEFAULT_RINGTONE_URI);
			ringtone.play();
			isRinging = true;
		}
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern means no initial delay, then 1000 ms on and 1000 ms off; repeat index 0
			// loops it until stopRinging cancels it.
			long patn [] = {0,1000,1000};
			vibrator.vibrate(patn, 0);
			isVibrating = true;
		}

		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRinging();
				ringtoneResetter.clearCallerRingtone(getApplicationContext());
				Intent intent = new Intent(IncomingCallActivity_HTC_LG.this, ActiveCallActivity_HTC_LG.class);
				// The look is passed on so the in-call screen picks the matching layout, and
				// callPickingTime is when the call was answered.
				intent.putExtra("active_call_screen", selectedScreen);
				intent.putExtra("callPickingTime", System.currentTimeMillis());
				startActivity(intent);
				finish();
			}
		});

		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRinging();
				ringtoneResetter.clearCallerRingtone(getApplicationContext());
				// Only premium users get a row: an incoming call of duration 0, dated
				// callStartTime, with the number taken from the displayed text.
				if (prefs.getBoolean("isUserPre", false)) {
					callLogWriter.insertCallLog(getBaseContext().getContentResolver(), String
							.valueOf(callerNumberView.getText()), CallLog.Calls.INCOMING_TYPE, callStartTime, 0);
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back ends the fake call like decline but never writes a call-log row.
		super.onBackPressed();
		stopRinging();
		ringtoneResetter.clearCallerRingtone(getApplicationContext());
		finish();
	}

	/**
	 * Shared by every exit path so sound and vibration always stop before the screen goes away.
	 */
	public void stopRinging() {
		if (isRinging) {
			ringtone.stop();
		}
		if (isVibrating) {
			vibrator.cancel();
		}
	}
}
