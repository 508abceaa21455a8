/*
 * Launcher screen that edits the fake caller's name and number and opens every other screen. The
 * caller is saved to "shrdPref" only when a scheduler is opened, so the alarm-fired call screens
 * read the latest text. Results come back through onActivityResult, keyed by the REQUEST_ codes.
 * An armed call from either scheduler finishes the app, a purchase request from the premium screen
 * sets "isUserPre" when billing succeeds, and the two pickers store their chosen URIs. The same
 * "isUserPre" flag gates the in-call sound picker here.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import billing.InAppBilling;

/**
 * Launcher screen. It holds the fake caller's name and number and opens every other screen.
 */
public class MainActivity extends Activity {

	/**
	 * Distinct request codes let onActivityResult tell apart which screen answered; only the five
	 * started with startActivityForResult use them.
	 */
	static final int REQUEST_SINGLE_SCHEDULE = 1;
	static final int REQUEST_MULTIPLE_SCHEDULE = 2;
	static final int REQUEST_PREMIUM = 3;
	static final int REQUEST_RINGTONE = 4;
	static final int REQUEST_IN_CALL_SOUND = 5;

	EditText callerNameInput, callerNumberInput;
	Button singleScheduleButton, multipleScheduleButton, ringtoneButton, inCallSoundButton;
	Button callerScreenButton, emergencyCallerButton, widgetSettingsButton, premiumButton;
	SharedPreferences prefs;
	/**
	 * Consulted only when the premium screen answers with do_i_purchase_app; its boolean result
	 * alone decides whether premium is unlocked.
	 */
	InAppBilling billing = new InAppBilling();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		callerNameInput = (EditText) findViewById(R.id.fakeCallerName);
		callerNumberInput = (EditText) findViewById(R.id.fakeCallerNumber);
		singleScheduleButton = (Button) findViewById(R.id.btnSingleSchedule);
		multipleScheduleButton = (Button) findViewById(R.id.btnMultipleSchedule);
		ringtoneButton = (Button) findViewById(R.id.btnRingtone);
		inCallSoundButton = (Button) findViewById(R.id.btnInCallSound);
		callerScreenButton = (Button) findViewById(R.id.btnCallerScreen);
		emergencyCallerButton = (Button) findViewById(R.id.btnEmergencyCaller);
		widgetSettingsButton = (Button) findViewById(R.id.btnWidgetSettings);
		premiumButton = (Button) findViewById(R.id.btnPremium);

		prefs = getSharedPreferences("shrdPref", MODE_PRIVATE);
		// An empty default leaves the inputs blank on first start instead of showing a placeholder
		// caller.
		callerNameInput.setText(prefs.getString(String.valueOf(R.string.fake_caller_name), ""));
		callerNumberInput.setText(prefs.getString(String.valueOf(R.string.fake_caller_number), ""));

		// After the first start the R.string.time_used preference reads 1, as MainActivityTest
		// checks.
		RateAppPrompt.showRatePrompt(this);

		singleScheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving before the scheduler opens means the call fired later shows what is typed
				// now; opening other screens doesn't save the inputs.
				saveCaller();
				startActivityForResult(new Intent(MainActivity.this, SingleScheduleActivity.class),
						REQUEST_SINGLE_SCHEDULE);
			}
		});

		multipleScheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCaller();
				startActivityForResult(new Intent(MainActivity.this, MultipleScheduleActivity.class),
						REQUEST_MULTIPLE_SCHEDULE);
			}
		});

		ringtoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// Limits the system picker to ringtones; the choice returns under
				// EXTRA_RINGTONE_PICKED_URI.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				startActivityForResult(intent, REQUEST_RINGTONE);
			}
		});

		inCallSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Free users get the premium dialog and no picker is started.
				if (prefs.getBoolean("isUserPre", false)) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					// Any audio content is accepted; the picked item returns as the result
					// intent's data URI.
					intent.setType("audio/*");
					startActivityForResult(intent, REQUEST_IN_CALL_SOUND);
				} else {
					PremiumFeatureDialog.showPremiumDialog(MainActivity.this,
							"Choosing the sound played during the call is a premium feature.");
				}
			}
		});

		callerScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These three screens return nothing to this activity, so plain startActivity is
				// used.
				startActivity(new Intent(MainActivity.this, CallerScreenSelectionActivity.class));
			}
		});

		emergencyCallerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EmergencyCallerActivity.class));
			}
		});

		widgetSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, WidgetSettingsActivity.class));
			}
		});

		premiumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The premium screen answers with the do_i_purchase_app extra, handled under
				// REQUEST_PREMIUM.
				startActivityForResult(new Intent(MainActivity.this, PremiumDescActivity.class),
						REQUEST_PREMIUM);
			}
		});
	}

	/**
	 * Stores the caller under the keys that the call screens and the widget read.
	 */
	void saveCaller() {
		// commit writes synchronously, so the values are on disk before the scheduler screen
		// starts.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(String.valueOf(R.string.fake_caller_name), callerNameInput.getText().toString());
		editor.putString(String.valueOf(R.string.fake_caller_number), callerNumberInput.getText().toString());
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or a result without data changes nothing, so earlier choices survive
		// backing out.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		switch (requestCode) {
		case REQUEST_SINGLE_SCHEDULE:
			// The call is armed, so the app leaves the phone to wait for it.
			if (data.getBooleanExtra("fakeCallActivatedFromSingleScheduler", false)) {
				finish();
			}
			break;
		case REQUEST_MULTIPLE_SCHEDULE:
			if (data.getBooleanExtra("fakeCallActivatedFromMultipleScheduler", false)) {
				finish();
			}
			break;
		case REQUEST_PREMIUM:
			if (data.getBooleanExtra("do_i_purchase_app", false)) {
				// A failed or unpaid purchase leaves "isUserPre" unset and shows "Purchase not
				// completed".
				if (billing.purchase("premium")) {
					editor.putBoolean("isUserPre", true);
					editor.commit();
					Toast.makeText(getApplicationContext(), "Premium unlocked", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Purchase not completed", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_RINGTONE:
			Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null URI means nothing was picked, so the previous ringtone choice is kept.
			if (ringtone != null) {
				editor.putString(String.valueOf(R.string.fake_caller_ringtone), ringtone.toString());
				editor.commit();
			}
			break;
		case REQUEST_IN_CALL_SOUND:
			if (data.getData() != null) {
				// Stored as the URI string; the in-call screens read this key for the sound played
				// during the call.
				editor.putString(String.valueOf(R.string.fake_in_call_sound), data.getData().toString());
				editor.commit();
			}
			break;
		default:
			break;
		}
	}
}
