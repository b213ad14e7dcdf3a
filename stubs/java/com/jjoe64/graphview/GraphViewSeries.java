// Stand-in for GraphView 3's GraphViewSeries: a named list of points with a style; new data redraws the
// graphs the series was added to.
package com.jjoe64.graphview;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public int color = Color.rgb(0, 119, 204);
		public int thickness = 3;

		public GraphViewSeriesStyle() {
		}
	}

	final GraphViewSeriesStyle style;
	private GraphView.GraphViewData[] values;
	private final List<GraphView> graphViews = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.style = style != null ? style : new GraphViewSeriesStyle();
		this.values = values;
	}

	void addGraphView(GraphView graphView) {
		graphViews.add(graphView);
	}

	public GraphView.GraphViewData[] getValues() {
		return values;
	}

	public void resetData(GraphView.GraphViewData[] values) {
		this.values = values;
		for (GraphView g : graphViews) {
			g.redrawAll();
		}
	}
}
