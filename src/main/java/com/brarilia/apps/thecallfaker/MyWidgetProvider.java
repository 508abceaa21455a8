/*
 * Home-screen widget whose single button either schedules an emergency fake call or opens the
 * app's main screen, depending on a stored preference. onUpdate styles the button from the
 * selectedWidgetStyle preference. It also binds the button to a broadcast back to this provider
 * that carries the button's action string. onReceive maps that action back to the button id and
 * acts on it. Both methods read the same private preferences file, shrdPref.
 */
package com.brarilia.apps.thecallfaker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Maps each broadcast action string to the widget view it is wired to; it holds one entry.
	 */
	private static final HashMap<String, Integer> buttonIdsByAction;

	/**
	 * Action strings in keySet order; onUpdate pairs actions.get(i) with the i-th element of
	 * values(), relying on an unmodified HashMap listing keys and values in the same order.
	 */
	private static final ArrayList<String> actions;

	static 
	{
		buttonIdsByAction = new HashMap<String, Integer>();
		buttonIdsByAction.put("btn_emergency_call", R.id.widget_button);

		actions = new ArrayList<String>();
		actions.addAll(buttonIdsByAction.keySet());
	}



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout);

		int buttonCount = buttonIdsByAction.size();

		SharedPreferences sharedPref = context.getSharedPreferences("shrdPref",Context.MODE_PRIVATE);

		// An unset value and "appIcon" both give the launcher icon; an unrecognized value leaves
		// the layout's own background.
		if(sharedPref.getString("selectedWidgetStyle", "no").equals("no"))
			views.setInt(R.id.widget_button, "setBackgroundResource",R.drawable.ic_launcher);
		else
			if(sharedPref.getString("selectedWidgetStyle", "no").equals("appIcon"))
				views.setInt(R.id.widget_button, "setBackgroundResource",R.drawable.ic_launcher);
			else
				if(sharedPref.getString("selectedWidgetStyle", "no").equals("line"))
					views.setInt(R.id.widget_button, "setBackgroundResource",R.drawable.ic_line);
				else
					if(sharedPref.getString("selectedWidgetStyle", "no").equals("transparent"))
						views.setInt(R.id.widget_button, "setBackgroundColor", Color.TRANSPARENT);


		ArrayList<Integer> buttons = new ArrayList<Integer>();
		buttons.addAll(buttonIdsByAction.values());
		for (int index = 0; index < buttonCount; index++)
		{
			Intent intent = new Intent(context, MyWidgetProvider.class);
			intent.setAction(actions.get(index));

			// Request code 0 and no flags; the action string is what tells the broadcasts apart in
			// onReceive.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			views.setOnClickPendingIntent(buttons.get(index), pendingIntent);

		}

		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}


	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		// Any other action, including the standard widget update broadcasts, skips this block and
		// goes to super.onReceive below, which dispatches them to onUpdate.
		if (actions.contains(action)) 
		{
			SharedPreferences sharedPref = context.getSharedPreferences("shrdPref",Context.MODE_PRIVATE);

			switch (buttonIdsByAction.get(action)) 
			{
			case R.id.widget_button:
				if(sharedPref.getString("widgetActionButtonPreference","Emergency call").equals("Emergency call"))
				{
					// "Error" is the default that marks an unset value; both the number and the
					// interval must be stored.
					if(sharedPref.getString("emergencyCallerNumber","Error").equals("Error") || sharedPref.getString("emergencyCallerTimeInterval","Error").equals("Error"))
						Toast.makeText(context, "Please select an emergency caller in settings", Toast.LENGTH_SHORT).show();
					else
					{
						SharedPreferences.Editor edit = sharedPref.edit();
						// The keys are the decimal text of the resource ids, not the strings'
						// content, so code reading the caller name and number has to build its
						// keys the same way.
						edit.putString(String.valueOf(R.string.fake_caller_name), sharedPref.getString("emergencyCallerName","Error"));
						edit.putString(String.valueOf(R.string.fake_caller_number), sharedPref.getString("emergencyCallerNumber","Error"));
						edit.commit();

						// The interval is stored as whole seconds and converted to milliseconds,
						// e.g. "15" becomes 15000; a non-numeric value makes parseInt throw
						// NumberFormatException.
						int time = Integer.parseInt(sharedPref.getString("emergencyCallerTimeInterval","Error"));

						AlarmManagerForSchedullingCallBrodcastReceiver alarm = new AlarmManagerForSchedullingCallBrodcastReceiver();

						// Mode 0 with only a delay, the same form SingleScheduleActivity uses for
						// its radio-button delays.
						alarm.scheduleCall(context,0,time*1000,0,0,0,0,0);

						Toast.makeText(context, "Don't worry, I'll handle now", Toast.LENGTH_SHORT).show();
					}
				}
				else
					if(sharedPref.getString("widgetActionButtonPreference","Emergency call").equals("Open TCF Pro"))
					{
						Intent i = new Intent(context, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				break;
			}
		}
		super.onReceive(context, intent);
	}



	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) 
	{
		super.onDisabled(context);
	}
}
