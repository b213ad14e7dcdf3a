// Stand-in for the ResideMenu library's ResideMenuItem: one menu row showing an icon and a title; clicks go
// to the listener set with setOnClickListener.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
	private final String title;

	public ResideMenuItem(Context context, int iconRes, String title) {
		super(context);
		this.title = title;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		addView(icon);
		TextView text = new TextView(context);
		text.setText(title);
		text.setTextColor(Color.WHITE);
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}

	public String getTitle() {
		return title;
	}
}
