// Stand-in for GraphView 3's GraphView (com.jjoe64:graphview 3.x; the served 4.x has another API): a view
// that lays out a plot area with an optional title, horizontal labels under it and room for values above
// it, and leaves drawing the series to its subclass (BarGraphView).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		private final double x;
		private final double y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}
	}

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] horizontalLabels;
	private boolean manualYAxis;
	private double manualMaxY, manualMinY;
	private int marginH, marginV;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		redrawAll();
	}

	public String[] getHorizontalLabels() {
		return horizontalLabels;
	}

	public void addSeries(GraphViewSeries s) {
		s.addGraphView(this);
		series.add(s);
		redrawAll();
	}

	public List<GraphViewSeries> getSeries() {
		return series;
	}

	public void redrawAll() {
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		manualYAxis = true;
		redrawAll();
	}

	/** Space in pixels left and right of the plot area, and above and below it. */
	public void setMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
		redrawAll();
	}

	/** The manual bounds, or else the range of all values. */
	private double[] yBounds() {
		if (manualYAxis) {
			return new double[] {manualMinY, manualMaxY};
		}
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.getValues()) {
				min = Math.min(min, d.getY());
				max = Math.max(max, d.getY());
			}
		}
		return min > max ? new double[] {0, 0} : new double[] {min, max};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = style.getTextSize();
		paint.setTextSize(textSize);
		float top = marginV + textSize * 1.5f;
		if (title != null && title.length() > 0) {
			paint.setColor(style.getVerticalLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, marginV + textSize, paint);
			top += textSize * 1.5f;
		}
		RectF area = new RectF(marginH, top, getWidth() - marginH, getHeight() - marginV - textSize * 1.5f);
		if (horizontalLabels != null && horizontalLabels.length > 0) {
			paint.setColor(style.getHorizontalLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			float column = area.width() / horizontalLabels.length;
			for (int i = 0; i < horizontalLabels.length; i++) {
				canvas.drawText(horizontalLabels[i], area.left + column * (i + 0.5f), getHeight() - marginV, paint);
			}
		}
		double[] bounds = yBounds();
		for (GraphViewSeries s : series) {
			if (s.getValues() != null && s.getValues().length > 0) {
				drawSeries(canvas, s.getValues(), s.style, area, bounds[0], bounds[1]);
			}
		}
	}

	/** Draws one series inside area, y scaled from minY (bottom) to maxY (top). */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values,
			GraphViewSeries.GraphViewSeriesStyle style, RectF area, double minY, double maxY);
}
