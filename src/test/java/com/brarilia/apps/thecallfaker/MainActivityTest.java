/*
 * Robolectric tests for the launcher screen. setUp stores caller "Boss"/"555" before building the
 * activity, so onCreate fills the inputs from it. clickAndAnswer stands in for a round trip: it
 * clicks a control, takes the intent that was started and feeds an answer back into
 * onActivityResult. The premium test instead runs the real PremiumDescActivity and passes back its
 * own result. Together they cover saving the caller, reaching every screen, the ringtone and
 * in-call sound pickers, and premium gating.
 */
package com.brarilia.apps.thecallfaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: the caller, the screens it opens, ringtone, in-call sound and premium. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	SharedPreferences prefs;
	MainActivity activity;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shrdPref", 0);
		prefs.edit().putString(String.valueOf(R.string.fake_caller_name), "Boss")
				.putString(String.valueOf(R.string.fake_caller_number), "555").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the control and hands the screen's answer back, as the opened screen would. */
	private Intent clickAndAnswer(int controlId, Intent answer) {
		activity.findViewById(controlId).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// receiveResult matches the started intent to its request code, so onActivityResult takes
		// the branch for the control that was clicked.
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, answer);
		return opened;
	}

	@Test
	public void startShowsTheCallerAndStoresItBeforeScheduling() {
		assertEquals("Boss", activity.callerNameInput.getText().toString());
		assertEquals("555", activity.callerNumberInput.getText().toString());
		// One start has taken place, so R.string.time_used must read 1.
		assertEquals(1, prefs.getInt(String.valueOf(R.string.time_used), 0));

		activity.callerNameInput.setText("Mom");
		activity.callerNumberInput.setText("555-0100");
		// The scheduler answers "armed", which makes MainActivity finish; the new caller must
		// already be stored by the click.
		Intent opened = clickAndAnswer(R.id.btnSingleSchedule,
				new Intent().putExtra("fakeCallActivatedFromSingleScheduler", true));

		assertEquals(SingleScheduleActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Mom", prefs.getString(String.valueOf(R.string.fake_caller_name), null));
		assertEquals("555-0100", prefs.getString(String.valueOf(R.string.fake_caller_number), null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everySettingsScreenIsReachable() {
		// The two arrays are parallel: the control at index i must open screens[i].
		int[] controls = { R.id.btnMultipleSchedule, R.id.btnCallerScreen, R.id.btnEmergencyCaller,
				R.id.btnWidgetSettings, R.id.btnPremium };
		Class<?>[] screens = { MultipleScheduleActivity.class, CallerScreenSelectionActivity.class,
				EmergencyCallerActivity.class, WidgetSettingsActivity.class, PremiumDescActivity.class };
		for (int i = 0; i < controls.length; i++) {
			activity.findViewById(controls[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void ringtoneIsStoredAndInCallSoundIsLockedForFreeUsers() {
		Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
		Intent picker = clickAndAnswer(R.id.btnRingtone,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(ringtone.toString(), prefs.getString(String.valueOf(R.string.fake_caller_ringtone), null));

		// A free user gets a dialog titled "Premium Feature" and no picker is started.
		activity.inCallSoundButton.performClick();
		assertEquals("Premium Feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once "isUserPre" is set, the same button opens an audio picker whose result is stored.
		prefs.edit().putBoolean("isUserPre", true).commit();
		Intent audioPicker = clickAndAnswer(R.id.btnInCallSound,
				new Intent().setData(Uri.parse("content://media/external/audio/media/3")));
		assertEquals(Intent.ACTION_GET_CONTENT, audioPicker.getAction());
		assertEquals("audio/*", audioPicker.getType());
		assertEquals("content://media/external/audio/media/3",
				prefs.getString(String.valueOf(R.string.fake_in_call_sound), null));
	}

	@Test
	public void purchaseStaysUnpaidUntilTheStoreAnswersPaid() {
		activity.premiumButton.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The real premium screen is built from the started intent, so its actual result code and
		// intent are what get returned.
		PremiumDescActivity premium = Robolectric.buildActivity(PremiumDescActivity.class, opened).setup().get();
		premium.purchaseButton.performClick();
		Intent answer = shadowOf(premium).getResultIntent();

		shadowOf(activity).receiveResult(opened, shadowOf(premium).getResultCode(), answer);
		// Billing hasn't answered paid yet, so the purchase fails and "isUserPre" stays false.
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("isUserPre", false));

		// After answerPaidForTest, handing back the same answer unlocks premium and shows "Premium
		// unlocked".
		activity.billing.answerPaidForTest();
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, answer);
		assertEquals("Premium unlocked", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("isUserPre", false));
	}
}
