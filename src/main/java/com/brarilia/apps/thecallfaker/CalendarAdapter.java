/*
 * Binds a list of Calendar values to list rows, each showing a one-based serial number, the date
 * and the time of that entry. The list passed in is kept both by the base adapter and in a field
 * that getView reads, so both see the same entries.
 */
package com.brarilia.apps.thecallfaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends ArrayAdapter<Calendar>{

	private final Context context;
	private final ArrayList<Calendar> dates;
	
	public CalendarAdapter(Context context, ArrayList<Calendar> dates) {
		super(context, R.layout.calender_adaptor_list_row_layout, dates);
		this.context = context;
		this.dates = dates;
	}
	
	/**
	 * Inflates a fresh row on every call and reads the entry at position from dates, so position 0
	 * is shown with serial 1.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.calender_adaptor_list_row_layout, parent, false);
		TextView textSN = (TextView)rowView.findViewById(R.id.textSN);
		textSN.setText(String.valueOf(position+1));
		
		TextView textDate = (TextView)rowView.findViewById(R.id.textDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
		textDate.setText(dateFormat.format(dates.get(position).getTime()));
		
		TextView textTime = (TextView)rowView.findViewById(R.id.textTime);
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh : mm a");
		textTime.setText(timeFormat.format(dates.get(position).getTime()));
		return rowView;
	}

}
