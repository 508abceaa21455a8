/*
 * Schedules one fake call, either after a fixed delay chosen by radio button or at a date and time
 * picked in dialogs. scheduleMode tracks which of the two is in use. Picking a date or time
 * unchecks every radio and sets it to 1. Tapping a radio clears both button texts and sets it to
 * 0. The fire button checks an absolute choice against the current date and time, then calls
 * scheduleCall, which returns an OK result, passes either the delay or the date fields to the
 * alarm receiver and finishes.
 */
package com.brarilia.apps.thecallfaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class SingleScheduleActivity extends Activity 
{
	Button timeButton;
	Button dateButton;

	RelativeLayout fireButton;

	/**
	 * Filled by the picker dialogs, with month zero-based as DatePickerDialog reports it; the fire
	 * button uses the button texts, not these fields, to tell whether a value was picked.
	 */
	int selectedDay,selectedMonth, selectedYear,selectedHour,selectedMinute;

	RadioButton radio5Sec,radio1Min,radio5Min;

	AlarmManagerForSchedullingCallBrodcastReceiver alarmReceiver;

	/**
	 * 0 means a relative delay from a radio button and 1 means an absolute date and time; it is
	 * also the mode argument passed to the alarm receiver.
	 */
	int scheduleMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_schedulling);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		timeButton = (Button) findViewById(R.id.edt_time_single);
		dateButton = (Button) findViewById(R.id.edt_date_single);
		radio5Sec = (RadioButton) findViewById(R.id.radioBtn5SecSingle);
		radio1Min = (RadioButton) findViewById(R.id.radioBtn1MinSingle);
		radio5Min = (RadioButton) findViewById(R.id.radioBtn5MinSingle);
		fireButton = (RelativeLayout) findViewById(R.id.rltv_schedule_single_fire_call);

		alarmReceiver = new AlarmManagerForSchedullingCallBrodcastReceiver();

		scheduleMode = 0;

		timeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute)
					{
						selectedHour = hourOfDay;
						selectedMinute=minute;	

						updateTimeText(hourOfDay, minute);

						radio5Sec.setChecked(false);
						radio1Min.setChecked(false);
						radio5Min.setChecked(false);

						scheduleMode = 1;
					}
				};

				Calendar currentTime = Calendar.getInstance();
				// The dialog shows a 12-hour clock, but updateTimeText stores the text as
				// zero-padded 24-hour HH:mm, which the fire button's string comparison relies on.
				TimePickerDialog timePickerDialog = new TimePickerDialog(SingleScheduleActivity.this, listener ,currentTime.get(Calendar.HOUR_OF_DAY) , currentTime.get(Calendar.MINUTE) , false);

				// With cancelable off, the back key and taps outside do not dismiss the dialog.
				timePickerDialog.setCancelable(false);
				timePickerDialog.show();
			}	
		});

		dateButton.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) 
			{
				DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth)
					{	
						selectedDay =dayOfMonth;
						selectedMonth =month;
						selectedYear = year;

						// The displayed month is one-based, so month 2 is shown as 3.
						dateButton.setText(new StringBuilder().append(dayOfMonth).append("/").append(month + 1).append("/").append(year));

						radio5Sec.setChecked(false);
						radio1Min.setChecked(false);
						radio5Min.setChecked(false);

						scheduleMode = 1;
					}
				};

				Calendar currentDate=Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(SingleScheduleActivity.this, listener,currentDate.get(Calendar.YEAR) , currentDate.get(Calendar.MONTH) , currentDate.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.setCancelable(false);
				datePickerDialog.show();
			}
		});

		radio5Sec.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				// Clearing the texts means a later switch to absolute mode fails the empty-text
				// checks until both date and time are picked again.
				scheduleMode = 0;

				timeButton.setText("");
				dateButton.setText("");
			}
		});


		radio1Min.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				scheduleMode = 0;

				timeButton.setText("");
				dateButton.setText("");
			}
		});

		radio5Min.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				scheduleMode = 0;

				timeButton.setText("");
				dateButton.setText("");
			}
		});

		fireButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				Calendar currentDate = Calendar.getInstance();

				// Dates as yyyymmdd numbers so they compare in calendar order
				int selectedDateValue = selectedYear * 10000 + selectedMonth * 100 + selectedDay;
				// Month is zero-based on both sides, and month*100+day stays below 10000, so the
				// order holds; for example, 5 March 2025 gives 20250205.
				int currentDateValue = currentDate.get(Calendar.YEAR) * 10000 + currentDate.get(Calendar.MONTH) * 100 + currentDate.get(Calendar.DAY_OF_MONTH);

				String currentHour = currentDate.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+currentDate.get(Calendar.HOUR_OF_DAY) : String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY));
				String currentMinute = currentDate.get(Calendar.MINUTE)<10?"0"+currentDate.get(Calendar.MINUTE):String.valueOf(currentDate.get(Calendar.MINUTE)); 

				// Zero-padded like updateTimeText, so comparing the two strings character by
				// character orders them by time; for example, "09:05" sorts before "14:30".
				String currentTimeText = String.valueOf(new StringBuilder().append(currentHour).append(":").append(currentMinute));

				// Only absolute mode is validated; in delay mode the checked radio decides the
				// call.
				if(scheduleMode == 1)
				{
					if(dateButton.length()==0)
					{
						Toast.makeText(getApplicationContext(), "ERROR: Enter date", Toast.LENGTH_SHORT).show();
					}
					else
						if(timeButton.length()==0)
						{
							Toast.makeText(getApplicationContext(), "ERROR: Enter time", Toast.LENGTH_SHORT).show();
						}
						else
							if(selectedDateValue < currentDateValue)
							{
								Toast.makeText(getApplicationContext(), "ERROR: You have entered past date", Toast.LENGTH_SHORT).show();
							}
							else
								if(selectedDateValue == currentDateValue)
								{
									// Together the two tests mean strictly later than now, so a
									// time equal to the current minute is rejected as past.
									if(timeButton.getText().toString().compareTo(currentTimeText)>=0 && timeButton.getText().toString().compareTo(currentTimeText)!=0)
									{
										scheduleCall();
									}
									else
									{
										Toast.makeText(getApplicationContext(), "ERROR: You have entered past time", Toast.LENGTH_SHORT).show();
									}	
								}
								else
								{
									scheduleCall();
								}

				}
				else
				{
					scheduleCall();
				}
			}
		});
	}

	private void updateTimeText(int hour, int minute) 
	{
		timeButton.setText(new StringBuilder().append(twoDigits(hour)).append(":").append(twoDigits(minute)));
	}

	private static String twoDigits(int number) 
	{
		return number >= 10 ? String.valueOf(number) : "0" + number;
	}

	/**
	 * The branch is chosen again from the radio states rather than taken from scheduleMode. A
	 * checked radio gives a delay of 5000, 60000 or 300000 ms; with none checked, the selected
	 * date fields are sent in mode 1.
	 */
	public void scheduleCall()
	{
		Intent i = new Intent();
		i.putExtra("fakeCallActivatedFromSingleScheduler", true);
		// The result is set before finish so the caller sees the flag with RESULT_OK.
		setResult(RESULT_OK, i);

		int time=0;

		if(radio5Sec.isChecked())
		{
			time= 5000;

			scheduleMode = 0;
		}
		else
			if(radio1Min.isChecked())
			{
				time= 60000;	

				scheduleMode = 0;
			}
			else
				if(radio5Min.isChecked())
				{
					time= 300000;

					scheduleMode = 0;
				}
				else
				{
					scheduleMode = 1;
				}

		if(scheduleMode == 0)
		{	
			alarmReceiver.scheduleCall(getApplicationContext(),scheduleMode,time,0,0,0,0,0);	
		}
		else
			if(scheduleMode == 1)
			{
				alarmReceiver.scheduleCall(getApplicationContext(),scheduleMode,0,selectedDay,selectedMonth,selectedYear,selectedHour,selectedMinute);
			}

		Toast.makeText(getApplicationContext(), "Fake call schedulled", Toast.LENGTH_SHORT).show();
		finish();	
	}
}
