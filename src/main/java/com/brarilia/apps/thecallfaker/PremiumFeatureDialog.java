/*
 * Shows a notice that the back key cannot dismiss, whose message is the given feature text
 * followed by a fixed unlock sentence, with only a Close button.
 */
package com.brarilia.apps.thecallfaker;

import android.app.AlertDialog;
import android.content.Context;

public class PremiumFeatureDialog {
	
	public static void showPremiumDialog(Context context, String feature){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Premium Feature");
		builder.setMessage(feature +" Unlock the premium version to enable this feature.");
		builder.setCancelable(false);
		builder.setNegativeButton("Close", null);
		builder.create().show();
	}
}
