// Stand-in for GraphView 3's GraphViewStyle: colours, text size and alignment of a graph's labels.
package com.jjoe64.graphview;

import android.graphics.Color;
import android.graphics.Paint;

public class GraphViewStyle {
	private int horizontalLabelsColor = Color.WHITE;
	private int verticalLabelsColor = Color.WHITE;
	private float textSize = 30f;
	private Paint.Align verticalLabelsAlign = Paint.Align.LEFT;

	public int getHorizontalLabelsColor() {
		return horizontalLabelsColor;
	}

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}

	public int getVerticalLabelsColor() {
		return verticalLabelsColor;
	}

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public Paint.Align getVerticalLabelsAlign() {
		return verticalLabelsAlign;
	}

	public void setVerticalLabelsAlign(Paint.Align align) {
		verticalLabelsAlign = align;
	}
}
