/*
 * Adds one entry to the device call log through the content resolver, after removing every hyphen
 * from the phone number.
 */
package com.brarilia.apps.thecallfaker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;

public class CallLogWriter {

	/**
	 * number must not be null, since contains is called on it; type, time and duration go into the
	 * row unchanged, and nothing is inserted when cResolver is null.
	 */
	public void insertCallLog(ContentResolver cResolver, String number,
			int type, long timeInMillis, int duration) {
		
		String modifiedPhoneNumber = "";
		if (number.contains("-")) {
			// Removes one hyphen per pass until none is left, so 555-12-34 becomes 5551234.
			while(number.contains("-")){
				int indexOfMinus = number.indexOf('-');
				String beforeMinus = number.substring(0, indexOfMinus);
				String afterMinus = number.substring(indexOfMinus + 1, number.length());
				number = beforeMinus + afterMinus;
			}
			modifiedPhoneNumber = number;
		} else {
			modifiedPhoneNumber = number;
		}
		
		ContentValues values = new ContentValues();

		values.put(CallLog.Calls.NUMBER, modifiedPhoneNumber);
		values.put(CallLog.Calls.DATE, timeInMillis);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME, "");
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		if (cResolver != null) {
			cResolver.insert(CallLog.Calls.CONTENT_URI, values);
		}
	}
}
