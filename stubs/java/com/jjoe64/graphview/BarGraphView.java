// Stand-in for GraphView 3's BarGraphView: one bar per value, filled with the series colour, its height
// scaled within the y bounds (clamped); optionally each value, rounded and followed by the degree text,
// drawn above its bar in the style's vertical-label colour and alignment.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BarGraphView extends GraphView {
	private boolean drawValuesOnTop;
	private String degree = "";

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	public void setDrawValuesOnTop(boolean drawValuesOnTop) {
		this.drawValuesOnTop = drawValuesOnTop;
		redrawAll();
	}

	/** Text drawn after each value on top of its bar. */
	public void setDegree(String degree) {
		this.degree = degree;
		redrawAll();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style,
			RectF area, double minY, double maxY) {
		float column = area.width() / values.length;
		float gap = column / 8;
		double range = maxY - minY;
		GraphViewStyle labels = getGraphViewStyle();
		for (int i = 0; i < values.length; i++) {
			double y = Math.max(minY, Math.min(maxY, values[i].getY()));
			float height = range > 0 ? (float) ((y - minY) / range * area.height()) : 0;
			float left = area.left + column * i;
			float barTop = area.bottom - height;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.color);
			canvas.drawRect(left + gap, barTop, left + column - gap, area.bottom, paint);
			if (drawValuesOnTop) {
				Paint.Align align = labels.getVerticalLabelsAlign();
				float x = align == Paint.Align.LEFT ? left + gap
						: align == Paint.Align.RIGHT ? left + column - gap : left + column / 2;
				paint.setColor(labels.getVerticalLabelsColor());
				paint.setTextAlign(align);
				paint.setTextSize(labels.getTextSize());
				canvas.drawText(Math.round(values[i].getY()) + degree, x, barTop - labels.getTextSize() / 4, paint);
			}
		}
	}
}
