/*
 * Clears the stored caller ringtone choice by writing null under its key, which removes the key so
 * later reads get their default.
 */
package com.brarilia.apps.thecallfaker;

import android.content.Context;
import android.content.SharedPreferences;

public class RingtoneResetter {
	
	public void clearCallerRingtone(Context context){
		
		SharedPreferences preferences = context.getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(String.valueOf(R.string.fake_caller_ringtone), null);
		editor.commit();
	}

}
