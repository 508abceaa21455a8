/*
 * Lets the user pick one of three incoming-call screen styles and stores the choice as two
 * integers in shared preferences. A callerScreen of 1 means the first style. A value of 2 means
 * the second or third, told apart by callerScreenInside being 1 or 2, which is how the alarm
 * receiver decides which screen to start. On opening, the radio button for the stored choice is
 * checked. Tapping a style's layout saves it, shows a toast and closes the screen.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class CallerScreenSelectionActivity extends Activity {
	RadioButton callerRadio1;
	RadioButton callerRadio2;
	RadioButton callerRadio3;
	RelativeLayout callerLayout1;
	RelativeLayout callerLayout2;
	RelativeLayout callerLayout3;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Defaults to 1 when nothing is stored, so the first style starts checked.
	 */
	int selectedScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caller_screen_selection);

		callerLayout1 = (RelativeLayout) findViewById(R.id.rltvCaller1);
		callerLayout2 = (RelativeLayout) findViewById(R.id.rltvCaller2);
		callerLayout3 = (RelativeLayout) findViewById(R.id.rltvCaller3);

		callerRadio1 = (RadioButton) findViewById(R.id.radioBtnCaller1);
		callerRadio2 = (RadioButton) findViewById(R.id.radioBtnCaller2);
		callerRadio3 = (RadioButton) findViewById(R.id.radioBtnCaller3);

		prefs = getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		selectedScreen = prefs.getInt("callerScreen", 1);

		if (selectedScreen == 1) {
			callerRadio1.setChecked(true);
			callerRadio2.setChecked(false);
			callerRadio3.setChecked(false);
		} else if (selectedScreen == 2) {
			// If callerScreenInside is neither 1 nor 2, no radio state is set here and the buttons
			// keep whatever the layout gives them.
			int selectedScreenInside = prefs.getInt("callerScreenInside", 1);
			if (selectedScreenInside == 1) {
				callerRadio1.setChecked(false);
				callerRadio2.setChecked(true);
				callerRadio3.setChecked(false);
			} else if (selectedScreenInside == 2) {
				callerRadio1.setChecked(false);
				callerRadio2.setChecked(false);
				callerRadio3.setChecked(true);
			}
		}

		// Selection happens by tapping the surrounding layout; the radio buttons have no listeners
		// here and are not updated before the screen closes.
		callerLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// callerScreenInside is left as it was, which does no harm because the receiver
				// reads it only when callerScreen is 2.
				prefsEditor.putInt("callerScreen", 1);
				prefsEditor.commit();
				Toast.makeText(getApplicationContext(), "Selected",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		callerLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prefsEditor.putInt("callerScreen", 2);
				// Both keys go into one commit, so a reader sees either the old pair or the new
				// one.
				prefsEditor.putInt("callerScreenInside", 1);
				prefsEditor.commit();
				Toast.makeText(getApplicationContext(), "Selected",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		callerLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prefsEditor.putInt("callerScreen", 2);
				// The third style is the second screen class with inside value 2, which the
				// receiver launches with the "LG" extra.
				prefsEditor.putInt("callerScreenInside", 2);
				prefsEditor.commit();
				Toast.makeText(getApplicationContext(), "Selected",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
