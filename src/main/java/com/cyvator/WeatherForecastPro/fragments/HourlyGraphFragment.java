/*
 * Draws up to seven hourly temperatures as a bar chart, in the unit chosen in shared preferences.
 * onCreateView and setView wire the title, the no-data message and the container. setHourlyData
 * then posts one runnable that filters the rows, fills the data and labels fields, and either
 * builds the graph or resets its series, then toggles visibility. Because data and labels are
 * fields, a pass that fails while filling them leaves the previous values for the drawing step.
 */
package com.cyvator.WeatherForecastPro.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HourlyGraphFragment extends Fragment {
	private View view;
	private LinearLayout layout;
	private GraphViewSeries graphSeries;
	private BarGraphView graphView;
	private TextView txt_no_data;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it, and
	 * each setHourlyData call runs there in call order.
	 */
	private Handler handler = new Handler();
	String[] labels;
	GraphView.GraphViewData[] data;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			view = inflater
					.inflate(R.layout.fragment_hourlygraph, container, false);
			setView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void setView() {
		try {
			Typeface font_light = Typeface.createFromAsset(getActivity()
					.getAssets(), "font/HelveticaLTStd-Light.otf");

			((TextView) view.findViewById(R.id.txt_title))
					.setTypeface(font_light);
			((TextView) view.findViewById(R.id.txt_title))
					.setVisibility(View.GONE);
			txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
			layout = (LinearLayout) view.findViewById(R.id.parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All work is deferred through the handler. The first call made while attached builds the
	 * graph and adds it to layout. Later calls reset the series data and its labels.
	 */
	public void setHourlyData(final ArrayList<HashMap<String, String>> hourlyData) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if (graphView != null) {
						graphView.redrawAll();
					}

					// Collect at most 7 non-header entries with a numeric temperature for the graph
					ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
					int graphed = 0;
					for (int i = 0; i < hourlyData.size(); i++) {
						// Rows marked with header "1" never become bars.
						if (!hourlyData.get(i).get("header").equalsIgnoreCase("1")) {
							// Rows after the seventh accepted bar are still walked but ignored.
							if (graphed < 7) {

								HashMap<String, String> data = new HashMap<String, String>();
								data.put("day",
										hourlyData.get(i).get("day"));
								data.put(
										"temp",
										getTemp(hourlyData.get(i).get(
												"temp")));
								// getTemp returns a missing or non-numeric temperature (such as
								// "NA") unchanged; such an entry gets no bar.
								try {
									Double.parseDouble(data.get("temp"));
								} catch (NullPointerException | NumberFormatException e) {
									continue;
								}
								dataList.add(data);
								graphed++;
							}
						}

					}

					data = new GraphView.GraphViewData[dataList.size()];
					labels = new String[dataList.size()];
					// Bar x positions are the list indexes 0, 1, 2 and so on, so labels[i] names
					// the bar drawn at x = i.
					for (int i = 0; i < dataList.size(); i++) {
						labels[i] = dataList.get(i).get("day");
						data[i] = new GraphView.GraphViewData(i,
								Double.parseDouble(dataList.get(i).get("temp")));

					}
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
				
				try {
					// Once a series exists, new data only replaces its points and labels; the
					// graph view and its style are kept.
					if (graphSeries != null && data != null) {
						// The labels name the new bars.
						graphView.setHorizontalLabels(labels);
						graphSeries.resetData(data);
					} else {
						
					// When detached nothing is built, and the next call tries again.
					if(getActivity() != null){
						graphView = new BarGraphView(getActivity(), "");

						graphView.setMargin(10, 8);
						graphView.setDegree(getActivity().getString(R.string.degree_symbol));
						graphView.getGraphViewStyle().setHorizontalLabelsColor(
								Color.WHITE);
						graphView.getGraphViewStyle().setVerticalLabelsColor(
								Color.WHITE);
						graphView.getGraphViewStyle().setTextSize(
								getResources()
										.getDimension(R.dimen.grid_label));

						graphView.getGraphViewStyle().setVerticalLabelsAlign(
								Paint.Align.CENTER);
						graphView.setDrawValuesOnTop(true);
						

						// Fixes the vertical axis to 0 through 100 whatever the values, so the
						// scale does not change between calls.
						graphView.setManualYAxisBounds(100, 0);

						// The series and the container entry are added only when data was built,
						// so a pass without data leaves this graph unattached and graphSeries
						// null.
						if (data != null) {
							GraphViewSeries.GraphViewSeriesStyle seriesStyle = new GraphViewSeries.GraphViewSeriesStyle();
							seriesStyle.color = Color.YELLOW;
							seriesStyle.thickness = 1;
							graphSeries = new GraphViewSeries("", seriesStyle,
									data);
							graphView.setHorizontalLabels(labels);
							graphView.addSeries(graphSeries);
							layout.addView(graphView);

						}
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					if (getActivity() != null && view != null) {
						// Visibility follows the size of the raw list, not the number of bars
						// built, so a list holding only header rows still shows the graph area;
						// the title is visible either way.
						if (hourlyData.size() > 0) {
							layout.setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.txt_title))
									.setVisibility(View.VISIBLE);
							txt_no_data.setVisibility(View.GONE);
						} else {
							layout.setVisibility(View.GONE);
							((TextView) view.findViewById(R.id.txt_title))
									.setVisibility(View.VISIBLE);
							txt_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// Rounds the temperature, converting it to Fahrenheit unless Celsius is selected
	private String getTemp(String temp) {
		// Example: with "Cel" stored, "20.6" becomes "21"; otherwise "20.4" becomes 20.4 * 9 / 5 +
		// 32 = 68.72 and then "69". A value that fails to parse, such as "NA" or null, comes back
		// unchanged.
		try {
			String tempature = temp;

			if (SharedPreferenceUtil.getString("Feh",
					"").equalsIgnoreCase("Cel")) {
				int celsius = (int) Math.round(Double.parseDouble(temp));
				tempature = String.valueOf(celsius);

			} else {

				temp = String.valueOf(Float.parseFloat(temp) * 9 / 5 + 32);
				int fahrenheit = Math.round(Float.parseFloat(temp));
				tempature = String.valueOf(fahrenheit);

			}
			return tempature;
		} catch (Exception e) {
			return temp;
		}
	}

}
