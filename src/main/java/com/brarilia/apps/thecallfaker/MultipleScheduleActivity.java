/*
 * Collects a list of fake-call times from the user and hands the whole list to the alarm receiver
 * at once. Tapping the plus control opens a date dialog. Its OK stores day, month and year in the
 * selected* fields and opens a time dialog. That dialog's OK combines those fields with the chosen
 * hour and minute into a Calendar and passes it to addSchedule. The list backs the adapter, so
 * each change is followed by notifyDataSetChanged. The empty-list indicator is hidden on the first
 * add and shown again on reset. The schedule button shows a toast when nothing is listed;
 * otherwise it sets an OK result, schedules every entry and finishes.
 */
package com.brarilia.apps.thecallfaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class MultipleScheduleActivity extends Activity{

	ListView scheduleList;

	RelativeLayout addScheduleButton,resetScheduleButton;

	RelativeLayout scheduleFakeCallButton;

	/**
	 * Kept in ascending time order by addSchedule and given to the adapter in onCreate, so every
	 * change to it must be followed by notifyDataSetChanged.
	 */
	ArrayList<Calendar> schedules = new ArrayList<Calendar>();

	AlarmManagerForSchedullingCallBrodcastReceiver alarmReceiver;

	CalendarAdapter adapter;

	TextView noCallIndicator;

	/**
	 * Carry the date chosen in showDatePicker over to the time dialog; month is zero-based, as
	 * DatePicker returns it.
	 */
	int selectedDay,selectedMonth,selectedYear,selectedHour,selectedMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_schedulling);

		addScheduleButton=(RelativeLayout) findViewById(R.id.rltv_plus_schedule);

		scheduleList = (ListView) findViewById(R.id.listOfMultiSchedullingNew);
		scheduleFakeCallButton = (RelativeLayout) findViewById(R.id.rltv_multiple_call_fake_schedule);
		noCallIndicator = (TextView) findViewById(R.id.indicationOfNoCallSelection);
		resetScheduleButton = (RelativeLayout) findViewById(R.id.rltv_reset_schedule);

		alarmReceiver = new AlarmManagerForSchedullingCallBrodcastReceiver();

		adapter = new CalendarAdapter(getApplicationContext(), schedules);
		scheduleList.setAdapter(adapter);



		addScheduleButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				showDatePicker();
			}
		});

		resetScheduleButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// An empty list only gets a toast; otherwise the list is emptied and the no-call
				// indicator is shown again.
				if(schedules.size()==0)
				{
					Toast.makeText(getApplicationContext(), "Scheduling list already empty.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					schedules.clear();
					adapter.notifyDataSetChanged();
					noCallIndicator.setVisibility(View.VISIBLE);
				}
			}
		});

		scheduleFakeCallButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				if(schedules.size()==0)
				{
					Toast.makeText(getApplicationContext(), "ERROR: No schedule added.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent i = new Intent();
					i.putExtra("fakeCallActivatedFromMultipleScheduler", true);
					// The result is set before finish so the calling activity receives the flag
					// with RESULT_OK.
					setResult(RESULT_OK, i);

					alarmReceiver.scheduleCalls(getApplicationContext(), schedules);

					Toast.makeText(getApplicationContext(), "Fake call schedulled", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}


	/**
	 * Adds a schedule unless an entry with the same calendar date and the same hh:mm AM/PM minute
	 * already exists, so 10:30:00 and 10:30:45 on one day count as duplicates. After an add to a
	 * non-empty list, the list is re-sorted by Calendar's natural order, which is by instant. The
	 * first add needs no sort and is where the empty indicator gets hidden.
	 */
	public void addSchedule(Calendar schedule)
	{
		boolean isScheduleRepeating = false;

		if(schedules.size() != 0)
		{
			for (int i = 0; i < schedules.size(); i++)
			{
				Calendar listedSchedule = schedules.get(i);
				if(new SimpleDateFormat("MMMM dd, yyyy").format(listedSchedule.getTime()).equals(new SimpleDateFormat("MMMM dd, yyyy").format(schedule.getTime())) && new SimpleDateFormat("hh : mm a").format(listedSchedule.getTime()).equals(new SimpleDateFormat("hh : mm a").format(schedule.getTime())))
				{
					isScheduleRepeating=true;
					Toast.makeText(getApplicationContext(), "Date and Time already selected.", Toast.LENGTH_SHORT).show();
					break;
				}	

				isScheduleRepeating=false;
			}

			if(!isScheduleRepeating)
			{
				schedules.add(schedule);
				Collections.sort(schedules);
				adapter.notifyDataSetChanged();
			}		
		}
		else
		{
			schedules.add(schedule);
			adapter.notifyDataSetChanged();
			noCallIndicator.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * First step of the picker flow: the date dialog is preset to today, OK stores the date and
	 * moves on to showTimePicker, and Cancel ends the flow with nothing stored.
	 */
	public void showDatePicker()
	{
		LayoutInflater inflater=getLayoutInflater();		
		final DatePicker datePicker=(DatePicker)inflater.inflate(R.layout.date_picker, null);
		Calendar instance = Calendar.getInstance();
		datePicker.updateDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));	

		AlertDialog.Builder builder=new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.date_picker_title));
		builder.setView(datePicker);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedDay =datePicker.getDayOfMonth();
				selectedMonth =datePicker.getMonth();
				selectedYear = datePicker.getYear();
				
				showTimePicker();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create().show();		
	}


	/**
	 * Second step; it reads the selected* date fields written by showDatePicker, so without that
	 * step it would combine the time with earlier or zero date values.
	 */
	public void showTimePicker()
	{
		LayoutInflater inflater=getLayoutInflater();		
		final TimePicker timePicker=(TimePicker)inflater.inflate(R.layout.time_picker, null);


		Calendar instance = Calendar.getInstance();

		int currentHour = instance.get(Calendar.HOUR_OF_DAY);
		int currentMinute = instance.get(Calendar.MINUTE);

		// setCurrentHour takes a 0 to 23 hour, hence HOUR_OF_DAY.
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);


		AlertDialog.Builder builder=new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.date_picker_title));
		builder.setView(timePicker);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedHour =timePicker.getCurrentHour();
				selectedMinute =timePicker.getCurrentMinute();

				Calendar schedule=Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
				// Month is zero-based on both DatePicker and Calendar, so it passes through
				// unchanged; the seconds field is set to 0.
				schedule.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, 0);

				addSchedule(schedule);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{	
			}
		});
		builder.create().show();
	}
}
