/*
 * Shows hourly rows in a list under a header holding today's date, with a message in place of the
 * list when there is nothing to show. onCreateView inflates the layout and setView wires the
 * views; setHourlyData then fills one lazily made adapter and switches between the list and the
 * message. getDay formats the date a given number of days from now.
 */
package com.cyvator.WeatherForecastPro.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.adapter.Hourly_ListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HourlyFragment extends Fragment {

	private View view;

	public class ViewHolder {
		TextView txt_time, txt_temp;
		ImageView img_condition;
		TextView txtHeader;
	}

	private ListView listView;
	private Hourly_ListAdapter adapter;
	private TextView txt_no_data;
	private ArrayList<HashMap<String, String>> hourlyDataList = new ArrayList<HashMap<String, String>>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_hourly, container, false);
			setView();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void setView() {
		try {
			listView = (ListView) view.findViewById(R.id.listView1);
			TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
			txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
			Typeface font_light = Typeface.createFromAsset(getActivity()
					.getAssets(), "font/HelveticaLTStd-Light.otf");
			txt_date.setTypeface(font_light);
			// This format uses the device's default locale, so day and month names follow it,
			// unlike getDay, which fixes Locale.US.
			SimpleDateFormat sf=new SimpleDateFormat("EEE MMM dd yyyy");
			Date date=new Date();
			txt_date.setText(sf.format(date));
			((TextView) view.findViewById(R.id.txt_title)).setTypeface(font_light);
			((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a reference to the caller's list, not a copy. Only IllegalStateException is caught, so
	 * other exceptions, such as from a call before onCreateView has set txt_no_data and listView,
	 * reach the caller.
	 */
	public void setHourlyData(ArrayList<HashMap<String, String>> hourlyData) {
		this.hourlyDataList = hourlyData;
		FragmentActivity activity = getActivity(); 
		try{
			// Calls made while detached change only the stored list.
			if (activity != null) {
				if (hourlyDataList.size() > 0) {
					txt_no_data.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (adapter == null) {
						adapter = new Hourly_ListAdapter(getActivity(),
								hourlyDataList);
						listView.setAdapter(adapter);
					} else {
						adapter.setList(hourlyDataList);
						adapter.notifyDataSetChanged();
					}
					((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.VISIBLE);
				} else {
					// An empty list shows the no-data message instead of the rows, yet the title
					// stays visible in both cases.
					txt_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.VISIBLE);
				}
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	protected String getDay(int i) {
		SimpleDateFormat dayFormat_NextDay = new SimpleDateFormat(
				"EEE MMM dd yyyy", Locale.US);
		// 86400000 is the number of milliseconds in a day, so i=0 gives now and i=1 the same time
		// one day later, formatted as weekday, month, day and year.
		Date tomorrow = new Date(new Date().getTime() + (86400000 * i));

		return dayFormat_NextDay.format(tomorrow);
	}

}
