// Stand-in for the ResideMenu side-menu library (com.special.ResideMenu). A small working side menu:
// attachToActivity puts the activity's content and a hidden menu column (a ScrollView holding a vertical
// LinearLayout of ResideMenuItems) under the decor view; openMenu shows the menu and slides the content
// beside it, closeMenu hides it again. A horizontal swipe that starts outside every ignored view opens
// (to the right) or closes (to the left) the menu.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
	private final ScrollView menuScroll;
	private final LinearLayout menuLayout;
	private final List<ResideMenuItem> menuItems = new ArrayList<ResideMenuItem>();
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private View content;
	private boolean opened;
	private float downX, downY;
	private boolean swipeAllowed;

	public ResideMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuScroll = new ScrollView(context);
		menuScroll.setBackgroundColor(Color.argb(230, 20, 20, 20));
		menuScroll.addView(menuLayout);
		menuScroll.setVisibility(View.GONE);
	}

	/** Moves the decor view's content under this menu; the menu column takes 60% of the screen width. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int menuWidth = getResources().getDisplayMetrics().widthPixels * 6 / 10;
		addView(menuScroll, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.START));
		decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addMenuItem(ResideMenuItem item) {
		menuItems.add(item);
		menuLayout.addView(item);
	}

	public List<ResideMenuItem> getMenuItems() {
		return menuItems;
	}

	public void openMenu() {
		opened = true;
		menuScroll.setVisibility(View.VISIBLE);
		content.setTranslationX(menuScroll.getLayoutParams().width);
	}

	public void closeMenu() {
		opened = false;
		menuScroll.setVisibility(View.GONE);
		content.setTranslationX(0);
	}

	public boolean isOpened() {
		return opened;
	}

	/** Swipes starting on this view are left to it. */
	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	private boolean inIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		for (View v : ignoredViews) {
			if (!v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(loc);
			if (ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + v.getWidth()
					&& ev.getRawY() >= loc[1] && ev.getRawY() < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}

	// Opens or closes the menu once per gesture when the move is mainly horizontal; true if it did.
	private boolean swipe(MotionEvent ev) {
		float dx = ev.getRawX() - downX;
		float dy = ev.getRawY() - downY;
		boolean toOpen = dx > 0;
		if (!swipeAllowed || Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(dy) || toOpen == opened) {
			return false;
		}
		swipeAllowed = false;
		if (toOpen) {
			openMenu();
		} else {
			closeMenu();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
			downY = ev.getRawY();
			swipeAllowed = !inIgnoredView(ev);
			return false;
		}
		// Taking the gesture over sends the children ACTION_CANCEL.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child took the gesture, or after onInterceptTouchEvent took it over.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return swipeAllowed;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			swipe(ev);
		}
		return true;
	}
}
