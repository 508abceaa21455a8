/*
 * Lets the user pick one of three home-screen widget styles and the widget's action button option,
 * and saves both in shared preferences. onCreate loads the stored style and action, mirrors them
 * in the indicators and spinner, and wires the handlers. The style buttons only change in-memory
 * state: the visible indicator, widgetStyle and selectedStyle. Save writes the action at once,
 * then writes the style either directly, when it matches the one loaded at start, or after the
 * user confirms an information dialog; cancel closes without saving.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class WidgetSettingsActivity extends Activity {

	Spinner spinner;
	SharedPreferences preferences;
	RelativeLayout saveLayout, cancelLayout;
	Button appIconButton, lineButton, transparentButton;
	TextView appIconIndicator, lineIndicator, transparentIndicator;
	/**
	 * Numeric code of the current choice, one of the STYLE constants; every assignment sets it
	 * together with selectedStyle, so the two name the same style.
	 */
	int widgetStyle;
	private static int STYLE_APP_ICON = 1;
	private static int STYLE_LINE = 2;
	private static int STYLE_TRANSPARENT = 3;
	/**
	 * initialStyle holds the style loaded in onCreate and selectedStyle the current choice; Save
	 * compares them to decide whether the user must re-add the widget.
	 */
	private String initialStyle;
	private String selectedStyle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_settings);
		spinner = (Spinner) findViewById(R.id.spinnerWidgetAction);
		saveLayout = (RelativeLayout) findViewById(R.id.rltvSavelWidgetSettings);
		cancelLayout = (RelativeLayout) findViewById(R.id.rltvCancelWidgetSettings);
		preferences = getSharedPreferences("shrdPref", MODE_PRIVATE);
		appIconButton = (Button) findViewById(R.id.useAppIcon);
		lineButton = (Button) findViewById(R.id.useLine);
		transparentButton = (Button) findViewById(R.id.useTransparent);
		appIconIndicator = (TextView) findViewById(R.id.appIconIndicator);
		lineIndicator = (TextView) findViewById(R.id.lineIndicator);
		transparentIndicator = (TextView) findViewById(R.id.transparentIndicator);
		
		// A missing style key reads as no and is handled like appIcon, so a first launch shows the
		// app icon style as chosen.
		if(preferences.getString("selectedWidgetStyle", "no").equals("no")){
			appIconIndicator.setVisibility(View.VISIBLE);
			lineIndicator.setVisibility(View.INVISIBLE);
			transparentIndicator.setVisibility(View.INVISIBLE);
			widgetStyle = STYLE_APP_ICON;
			initialStyle = "appIcon";
			selectedStyle = "appIcon";
		}
		else if(preferences.getString("selectedWidgetStyle", "no").equals("appIcon")){
			appIconIndicator.setVisibility(View.VISIBLE);
			lineIndicator.setVisibility(View.INVISIBLE);
			transparentIndicator.setVisibility(View.INVISIBLE);
			widgetStyle = STYLE_APP_ICON;
			initialStyle = "appIcon";
			selectedStyle = "appIcon";
		}
		else if(preferences.getString("selectedWidgetStyle", "no").equals("line")){
			appIconIndicator.setVisibility(View.INVISIBLE);
			lineIndicator.setVisibility(View.VISIBLE);
			transparentIndicator.setVisibility(View.INVISIBLE);
			widgetStyle = STYLE_LINE;
			initialStyle = "line";
			selectedStyle = "line";
		}
		else if(preferences.getString("selectedWidgetStyle", "no").equals("transparent")){
			appIconIndicator.setVisibility(View.INVISIBLE);
			lineIndicator.setVisibility(View.INVISIBLE);
			transparentIndicator.setVisibility(View.VISIBLE);
			widgetStyle = STYLE_TRANSPARENT;
			initialStyle = "transparent";
			selectedStyle = "transparent";
		}
		
		// Positions 0 and 1 assume the spinner entries come in this order; any other stored value,
		// including the missing-key default, leaves the spinner on its initial item.
		if(preferences.getString("widgetActionButtonPreference", "no").equals("Emergency call")){
			spinner.setSelection(0);
		}
		else if(preferences.getString("widgetActionButtonPreference", "no").equals("Open TCF Pro")){
			spinner.setSelection(1);
		}
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without writing anything, so style and action choices made on this screen
				// are discarded.
				finish();
				
			}
		});
		saveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final SharedPreferences.Editor editor = preferences.edit();
				// Stores the entry text itself, which onCreate matches on the next open, so
				// renamed entries would no longer be restored.
				editor.putString("widgetActionButtonPreference", String.valueOf(spinner.getSelectedItem()));
				// The action is committed before the style check, so it stays saved even when the
				// style dialog is dismissed without OK.
				editor.commit();
				// Switching to another style and back makes the strings equal again, so no dialog
				// appears.
				if(initialStyle.equals(selectedStyle)){
					if(widgetStyle == STYLE_APP_ICON){
						editor.putString("selectedWidgetStyle", "appIcon");
					}
					else if(widgetStyle == STYLE_LINE){
						editor.putString("selectedWidgetStyle", "line");
					}
					else if(widgetStyle == STYLE_TRANSPARENT){
						editor.putString("selectedWidgetStyle", "transparent");
					}
					editor.commit();
					Toast.makeText(getApplicationContext(), "Widget settings saved", Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					// A changed style is written only from the OK handler; dismissing the dialog
					// leaves the old style stored.
					AlertDialog.Builder builder = new AlertDialog.Builder(WidgetSettingsActivity.this);
					builder.setTitle("Information");
					builder.setMessage("You have changed widget style. Please remove current widget from home screen and add new.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(widgetStyle == STYLE_APP_ICON){
								editor.putString("selectedWidgetStyle", "appIcon");
							}
							else if(widgetStyle == STYLE_LINE){
								editor.putString("selectedWidgetStyle", "line");
							}
							else if(widgetStyle == STYLE_TRANSPARENT){
								editor.putString("selectedWidgetStyle", "transparent");
							}
							editor.commit();
							Toast.makeText(getApplicationContext(), "Widget settings saved", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					builder.create().show();
				}
			}
		});
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Recolors the text of the spinner's first child, the shown selection, with a fixed
            // color each time an item is picked.
            @Override
            public void onItemSelected(final AdapterView<?> adapter, final View v, final int position, final long id) {
            	
            	((TextView)adapter.getChildAt(0)).setTextColor(Color.parseColor("#CDCDCD"));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }

        });
		
		// Each style button shows only its own indicator and records its style; nothing is written
		// until Save.
		appIconButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appIconIndicator.setVisibility(View.VISIBLE);
				lineIndicator.setVisibility(View.INVISIBLE);
				transparentIndicator.setVisibility(View.INVISIBLE);
					widgetStyle = STYLE_APP_ICON;
					selectedStyle = "appIcon";
			}
		});
		
		lineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appIconIndicator.setVisibility(View.INVISIBLE);
				lineIndicator.setVisibility(View.VISIBLE);
				transparentIndicator.setVisibility(View.INVISIBLE);
					widgetStyle = STYLE_LINE;
					selectedStyle = "line";
					
			}
		});
		
		transparentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appIconIndicator.setVisibility(View.INVISIBLE);
				lineIndicator.setVisibility(View.INVISIBLE);
				transparentIndicator.setVisibility(View.VISIBLE);
					widgetStyle = STYLE_TRANSPARENT;
					selectedStyle = "transparent";
					
			}
		});
		

		
	}

}
