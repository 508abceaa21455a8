/*
 * Counts invocations in shared preferences and, on the call that finds the counter at 5, shows a
 * rating request instead of counting. Each button resets the counter to 0, and Rate Now also sets
 * a flag that stops all later counting, so the prompt does not come back once the user chose to
 * rate.
 */
package com.brarilia.apps.thecallfaker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppPrompt {
	
	public static void showRatePrompt(final Context context){
		
		final SharedPreferences preferences = context.getSharedPreferences("shrdPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		// Preference keys are the decimal id of the string resource, not its text. Starting from
		// 0, five calls raise the counter to 5 and the sixth call shows the dialog.
		int timeUsed = preferences.getInt(String.valueOf(R.string.time_used), 0);
		if(timeUsed == 5){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Rate application");
			builder.setMessage("Did you like the app? Please rate it in Google Play store to support developer.");
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					editor.putInt(String.valueOf(R.string.time_used), 0);
					editor.commit();
					
				}
			});
			builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					editor.putBoolean(String.valueOf(R.string.already_rated), true);
					editor.putInt(String.valueOf(R.string.time_used), 0);
					editor.commit();
					// Tries the store app's market URI first and falls back to the web page when
					// no activity handles that URI.
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ "com.brarilia.apps.thecallfaker")));
					} catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ "com.brarilia.apps.thecallfaker")));
					}
					
				}
			});
			builder.create().show();
		}
		else{
			boolean isRated = preferences.getBoolean(String.valueOf(R.string.already_rated), false);
			if(isRated)
				return;
			else{
				editor.putInt(String.valueOf(R.string.time_used), timeUsed+1);
				editor.commit();
			}
		}
	}

}
