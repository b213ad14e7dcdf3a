package com.cyvator.WeatherForecastPro.customviews;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager whose pages can turn like the faces of a cube while swiping (CubeOut). The adapter
 * registers each page object (Fragment or View) with setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeOut
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	public View findViewFromObject(int position) {
		Object object = objects.get(position);
		if (object instanceof Fragment) {
			return ((Fragment) object).getView();
		} else if (object instanceof View) {
			return (View) object;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (effect == TransitionEffect.CubeOut && offset > 0) {
			// The two pages share an edge and turn about it, away from the viewer.
			turn(left, left == null ? 0 : left.getWidth(), -90f * offset);
			turn(right, 0, 90f * (1 - offset));
		} else {
			turn(left, 0, 0);
			turn(right, 0, 0);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void turn(View page, float pivotX, float rotationY) {
		if (page != null) {
			page.setPivotX(pivotX);
			page.setPivotY(page.getHeight() * 0.5f);
			page.setRotationY(rotationY);
		}
	}
}
