/*
 * Shows forecast rows in a list. onCreateView inflates the layout, and setView finds the list and
 * styles a title that starts hidden. setForecastData is called from outside once data exists; it
 * binds the rows through one adapter and shows the title only when that adapter has rows.
 */
package com.cyvator.WeatherForecastPro.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.adapter.Forecast_ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ForecastFragment extends Fragment {

	private View view;
	private ListView list;
	ArrayList<HashMap<String, String>> forcasteData = new ArrayList<HashMap<String, String>>();
	private Forecast_ListAdapter adapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_forecast, container,
					false);
			// setView needs the inflated view, so it must run after inflate; any failure is
			// printed and the view, possibly null, is still returned.
			setView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void setView() {
		try {
			list = (ListView) view.findViewById(R.id.listView1);
			Typeface font_light = Typeface.createFromAsset(getActivity()
					.getAssets(), "font/HelveticaLTStd-Light.otf");
			((TextView) view.findViewById(R.id.txt_title)).setTypeface(font_light);
			((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setForecastData(ArrayList<HashMap<String, String>> forcasteData) {
		try{
			if (getActivity() != null) {
				// The adapter is made once, on the first call while attached; later calls hand it
				// the new list and notify it so the existing ListView refreshes in place, while
				// calls made while detached do nothing.
				if (adapter == null) {
					adapter = new Forecast_ListAdapter(getActivity(), forcasteData);
					list.setAdapter(adapter);
				} else {
					adapter.setList(forcasteData);
					adapter.notifyDataSetChanged();
				}
				if (adapter.getCount() != 0) {
					((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.VISIBLE);
				} else {
					((TextView) view.findViewById(R.id.txt_title)).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
