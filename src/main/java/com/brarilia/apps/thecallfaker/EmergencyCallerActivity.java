/*
 * Lets the user edit and save an emergency caller's name, number and time interval as strings in
 * the "shrdPref" preferences. onCreate fills the three fields from any stored values and shows the
 * edit tip only when an interval was already saved. The contact picker button opens the system
 * contact list with request code 1, and onActivityResult copies the chosen contact's display name
 * and first phone number into the fields. Save writes all three values and finishes only when the
 * number and interval are non-empty; otherwise a dialog offers to leave without saving.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class EmergencyCallerActivity extends Activity {
	
	RelativeLayout saveButton, cancelButton, contactPickerButton;
	EditText nameInput, numberInput, intervalInput;
	TextView editTip;
	SharedPreferences prefs;
	/**
	 * Set to true only when a stored interval exists, and used only to decide whether the edit tip
	 * is shown.
	 */
	Boolean hasSavedInterval = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_emergency_caller);
		
		contactPickerButton = (RelativeLayout) findViewById(R.id.rltv_call_emmergency_contact_picker);
		saveButton = (RelativeLayout) findViewById(R.id.rltv_save_emmergency_caller_settings);
		cancelButton = (RelativeLayout) findViewById(R.id.rltv_cancel_emmergency_caller_settings);
		nameInput = (EditText) findViewById(R.id.emergencyCallerName);
		numberInput = (EditText) findViewById(R.id.emergencyCallerNumber);
		intervalInput = (EditText) findViewById(R.id.emergencyTimeInterval);
		editTip = (TextView) findViewById(R.id.edit_tip);
		
		prefs = getSharedPreferences("shrdPref", MODE_PRIVATE);
		// The defaults "noName" and "noNumber" mark a missing key, so a stored value equal to that
		// exact text is also treated as missing. The interval check reuses "noNumber".
		if (!prefs.getString("emergencyCallerName", "noName").equals("noName")) {
			nameInput.setText(prefs.getString("emergencyCallerName", null));
		}
		if (!prefs.getString("emergencyCallerNumber", "noNumber").equals("noNumber")) {
			numberInput.setText(prefs.getString("emergencyCallerNumber", null));
		}
		if (!prefs.getString("emergencyCallerTimeInterval", "noNumber").equals("noNumber")) {
			intervalInput.setText(prefs.getString("emergencyCallerTimeInterval", null));
			hasSavedInterval = true;
		}
		if (hasSavedInterval) {
			editTip.setVisibility(View.VISIBLE);
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		contactPickerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				
				startActivityForResult(intent, 1);
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name may be empty, but the number and interval each need at least one
				// character. The interval is stored as raw text with no numeric check.
				if (numberInput.length() >= 1 && intervalInput.length() >= 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("emergencyCallerName", nameInput.getText().toString());
					editor.putString("emergencyCallerNumber", numberInput.getText().toString());
					editor.putString("emergencyCallerTimeInterval", intervalInput.getText().toString());
					// commit writes synchronously, so the values are on disk before finish closes
					// the screen.
					editor.commit();
					Toast.makeText(getApplicationContext(), "Emergency caller details saved", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EmergencyCallerActivity.this);
					builder.setTitle("Confirm");
					builder.setMessage("TIME INTERVAL & CALLER NUMBER is required to save settings. Exit without saving settings?");
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Toast.makeText(getApplicationContext(), "Caller details not saved", Toast.LENGTH_SHORT).show();
							
						}
					});
					// With a null listener, Cancel only dismisses the dialog and leaves the typed
					// entries in place.
					builder.setNegativeButton("Cancel", null);
					builder.create().show();
				}
				
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the picker is cancelled, the fields are left unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// This matches the request code passed by the contact picker button.
			case 1:
				Cursor cursor = managedQuery(data.getData(), null, null, null, null);
				if (cursor.moveToFirst()) {
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					String hasPhone = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER is compared as the text "1". For a contact without a phone,
					// both fields stay untouched, including the name.
					if (hasPhone.equalsIgnoreCase("1")) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
						// Only the first row of the phone query is read, so a contact with several
						// numbers gives whichever row the provider returns first.
						phones.moveToFirst();
						String num = phones.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phones.close();
						String name = cursor.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						nameInput.setText(name);
						numberInput.setText(num);
					}
					
				}
				break;
			
			default:
				break;
			}
		}
	}
	
}
