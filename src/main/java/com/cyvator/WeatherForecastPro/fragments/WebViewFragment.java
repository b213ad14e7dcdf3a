/*
 * Shows one bundled HTML page (credits, features or privacy) in a WebView over the app background.
 * onCreateView reads the "item" argument and setView loads the page it names, picking the tablet
 * variant on tablets. changeInfo later swaps the page on the same WebView.
 */
package com.cyvator.WeatherForecastPro.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.util.Utils;

public class WebViewFragment extends Fragment implements View.OnClickListener {

	WebView webView;
	public String item = "";
	public String locationName, longitude;
	private View view;
	private LinearLayout lnrMainBg;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_webview, container, false);
		lnrMainBg = (LinearLayout) view.findViewById(R.id.lnrMainBg);
		lnrMainBg.setBackgroundDrawable(Utils.getAppBackground(getActivity()));
		// The fragment must be created with arguments that hold "item"; a value other than credit,
		// info or privacy loads no page.
		item = getArguments().getString("item");
		setView();
		return view;
	}

	private void setView() {

		webView = (WebView) view.findViewById(R.id.webView);
		// The app background set on lnrMainBg shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Tablets get the asset files with the iPad suffix, phones get the plain ones.
		if (Utils.isTablet(getActivity())) {
			if (item.equalsIgnoreCase("credit")) {
				webView.loadUrl("file:///android_asset/credit-iPad.html");
			} else if (item.equalsIgnoreCase("info")) {
				webView.loadUrl("file:///android_asset/feature-iPad.html");
			} else if (item.equalsIgnoreCase("privacy")) {
				webView.loadUrl("file:///android_asset/privacy-ipad.html");
			}
		} else {
			if (item.equalsIgnoreCase("credit")) {
				webView.loadUrl("file:///android_asset/credit.html");
			} else if (item.equalsIgnoreCase("info")) {
				webView.loadUrl("file:///android_asset/feature.html");
			} else if (item.equalsIgnoreCase("privacy")) {
				webView.loadUrl("file:///android_asset/privacy.html");
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Needs onCreateView to have run so webView is set. It always loads the phone assets, even on
	 * a tablet, and an unknown value leaves the current page showing.
	 */
	public void changeInfo(String info) {
		if (info.equalsIgnoreCase("credit")) {
			webView.loadUrl("file:///android_asset/credit.html");
		} else if (info.equalsIgnoreCase("info")) {
			webView.loadUrl("file:///android_asset/feature.html");
		} else if (info.equalsIgnoreCase("privacy")) {
			webView.loadUrl("file:///android_asset/privacy.html");
		}

	}

}
