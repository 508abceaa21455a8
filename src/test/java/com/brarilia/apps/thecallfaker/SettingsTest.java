/*
 * Robolectric tests that drive the caller screen picker, the emergency caller form, the home
 * screen widget, the widget settings and the main activity, then check what they leave behind.
 * Results are read from the shared preferences file "shrdPref", the shadow alarm manager, the
 * latest shadow dialog and the latest toast. setUp fetches these before each test. The click
 * helper presses a dialog button and then runs the main looper. Several tests build the same
 * activity a second time to check that saved values are shown again.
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
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Caller screen choice, emergency caller, the widget and its settings, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app;
	/**
	 * Mode 0 is MODE_PRIVATE. Tests both seed this file and read it back to check what the app
	 * saved.
	 */
	SharedPreferences prefs;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("shrdPref", 0);
		// The shadow records alarms without firing them, so peekNextScheduledAlarm gives null
		// until something is scheduled.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * An AlertDialog hands its button listener to a handler message, so the listener runs only
	 * once the main looper is idled, before the asserts that follow.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callerScreenChoiceIsStoredAndCheckedOnReopening() {
		int[] choices = { R.id.rltvCaller1, R.id.rltvCaller2, R.id.rltvCaller3 };
		// Each row holds the expected callerScreen and callerScreenInside values for the choice at
		// the same index. For example, rltvCaller2 must store 2 and 1. Preferences persist across
		// loop passes, so each reopened screen reads the latest choice.
		int[][] stored = { { 1, 0 }, { 2, 1 }, { 2, 2 } };
		for (int i = 0; i < choices.length; i++) {
			Activity activity = Robolectric.buildActivity(CallerScreenSelectionActivity.class).setup().get();
			activity.findViewById(choices[i]).performClick();
			assertTrue(activity.isFinishing());
			assertEquals(stored[i][0], prefs.getInt("callerScreen", 0));
			assertEquals(stored[i][1], prefs.getInt("callerScreenInside", 0));

			CallerScreenSelectionActivity reopened = Robolectric.buildActivity(CallerScreenSelectionActivity.class).setup().get();
			RadioButton[] radios = { reopened.callerRadio1, reopened.callerRadio2, reopened.callerRadio3 };
			for (int j = 0; j < radios.length; j++) {
				// i == j means exactly one radio is checked, the one just clicked.
				assertEquals(i == j, radios[j].isChecked());
			}
		}
	}

	/** The phone's contacts: one contact, "Ann", whose first number is 555-0100. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers two kinds of query. A phone query returns a number only when the first selection
		 * argument is the contact id "7", and otherwise an empty cursor. Any other URI returns the
		 * single contact row. The other overrides do nothing, and onCreate returns true so the
		 * provider counts as loaded.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// args must not be null here, so the activity's phone lookup has to pass the
				// contact id as its first selection argument.
				if (args[0].equals("7")) {
					phones.addRow(new Object[] { "555-0100" });
				}
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME });
			// Values are given as strings. MatrixCursor parses them when asked, so getInt on "1"
			// gives 1.
			contacts.addRow(new Object[] { "7", "1", "Ann" });
			return contacts;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void emergencyCallerIsPickedFromContactsAndSaved() {
		// Registers the provider under the contacts authority, so the activity's resolver queries
		// on contacts URIs reach Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		EmergencyCallerActivity activity = Robolectric.buildActivity(EmergencyCallerActivity.class).setup().get();
		activity.contactPickerButton.performClick();
		// The picker intent is only recorded, not launched. receiveResult then calls
		// onActivityResult with a contact URI ending in 7, the one id the provider knows.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Ann", activity.nameInput.getText().toString());
		assertEquals("555-0100", activity.numberInput.getText().toString());

		activity.intervalInput.setText("10");
		activity.saveButton.performClick();
		assertEquals("Ann", prefs.getString("emergencyCallerName", null));
		assertEquals("555-0100", prefs.getString("emergencyCallerNumber", null));
		assertEquals("10", prefs.getString("emergencyCallerTimeInterval", null));
		assertTrue(activity.isFinishing());

		EmergencyCallerActivity reopened = Robolectric.buildActivity(EmergencyCallerActivity.class).setup().get();
		assertEquals("10", reopened.intervalInput.getText().toString());
		// On reopening after a saved caller, the edit tip is shown.
		assertEquals(View.VISIBLE, reopened.editTip.getVisibility());
	}

	@Test
	public void emergencyCallerWithoutNumberAsksToLeaveWithoutSaving() {
		EmergencyCallerActivity activity = Robolectric.buildActivity(EmergencyCallerActivity.class).setup().get();
		activity.nameInput.setText("Ann");
		activity.intervalInput.setText("10");
		// There is no number, so saving must not finish the activity and must show a confirmation
		// dialog instead.
		activity.saveButton.performClick();
		assertFalse(activity.isFinishing());

		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Caller details not saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Leaving through the dialog writes nothing.
		assertFalse(prefs.contains("emergencyCallerName"));
	}

	private View addWidget() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs the provider's update for the new widget id, and getViewFor returns
		// the view with its remote views applied. The button's background therefore shows the
		// style the provider chose.
		return widgets.getViewFor(widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout))
				.findViewById(R.id.widget_button);
	}

	private void pressWidget() {
		// An explicit broadcast with the widget's action stands in for a press. Idling the looper
		// lets onReceive run before the asserts.
		app.sendBroadcast(new Intent(app, MyWidgetProvider.class).setAction("btn_emergency_call"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void widgetTakesTheStoredStyleAndFiresTheEmergencyCall() {
		prefs.edit().putString("selectedWidgetStyle", "line").commit();
		View button = addWidget();
		// getCreatedFromResId tells which drawable resource the background came from. Style "line"
		// must give ic_line.
		assertEquals(R.drawable.ic_line, shadowOf(button.getBackground()).getCreatedFromResId());

		pressWidget();
		// With no emergency caller saved, a press only shows a toast and schedules nothing.
		assertEquals("Please select an emergency caller in settings", ShadowToast.getTextOfLatestToast());
		assertNull(alarms.peekNextScheduledAlarm());

		prefs.edit().putString("emergencyCallerName", "Ann").putString("emergencyCallerNumber", "555-0100")
				.putString("emergencyCallerTimeInterval", "10").commit();
		// before is taken ahead of the press, so the delay covers the interval plus run time. An
		// interval of "10" means 10000 ms, and a trigger at before + 10012 gives 10012, which
		// passes the window of 10000 to 10999.
		long before = System.currentTimeMillis();
		pressWidget();
		long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - before;
		assertTrue("delay " + delay, delay >= 10000 && delay < 11000);
		// The key is the resource id's number written as text, not the resource's string.
		assertEquals("Ann", prefs.getString(String.valueOf(R.string.fake_caller_name), null));
		assertEquals("555-0100", prefs.getString(String.valueOf(R.string.fake_caller_number), null));
	}

	@Test
	public void widgetCanOpenTheApp() {
		prefs.edit().putString("widgetActionButtonPreference", "Open TCF Pro").commit();
		pressWidget();
		// The receiver starts the activity from the application context, so it is recorded on the
		// application's shadow.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void widgetSettingsAskBeforeAChangedStyleIsSaved() {
		WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
		activity.spinner.setSelection(1);
		activity.saveLayout.performClick();
		// With no earlier style, the first save stores the default action and spinner position 1
		// as "appIcon" without asking.
		assertEquals("Open TCF Pro", prefs.getString("widgetActionButtonPreference", null));
		assertEquals("appIcon", prefs.getString("selectedWidgetStyle", null));
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
		assertEquals(1, activity.spinner.getSelectedItemPosition());
		activity.transparentButton.performClick();
		activity.saveLayout.performClick();
		// A changed style is not written until the dialog is confirmed.
		assertEquals("appIcon", prefs.getString("selectedWidgetStyle", null));
		assertFalse(activity.isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("transparent", prefs.getString("selectedWidgetStyle", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptComesOnTheSixthStartAndCancelStartsTheCountAgain() {
		// Each MainActivity start adds one to time_used. The first five starts show no dialog.
		for (int start = 1; start <= 5; start++) {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals(start, prefs.getInt(String.valueOf(R.string.time_used), 0));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Robolectric.buildActivity(MainActivity.class).setup();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The default of -1 shows that cancelling wrote 0 rather than removing the key.
		assertEquals(0, prefs.getInt(String.valueOf(R.string.time_used), -1));

		// Setting the count to 5 makes the next start the sixth again, so the prompt returns.
		prefs.edit().putInt(String.valueOf(R.string.time_used), 5).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.brarilia.apps.thecallfaker"),
				shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(prefs.getBoolean(String.valueOf(R.string.already_rated), false));
	}
}
