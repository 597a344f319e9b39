// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.utils;

/**
 * Maps between data values and a chart's pixels: x linear from xMin at the left edge to xMax at
 * the right, y from yMin at the bottom to yMax at the top. An empty range maps to the middle.
 */
public class Transformer {
    private final float xMin, xMax, yMin, yMax;
    private final int width, height;

    public Transformer(float xMin, float xMax, float yMin, float yMax, int width, int height) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.width = width;
        this.height = height;
    }

    /** The data x and y at a pixel of the chart. */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        double valueX = width == 0 ? xMin : xMin + (double) x / width * (xMax - xMin);
        double valueY = height == 0 ? yMin : yMax - (double) y / height * (yMax - yMin);
        return new MPPointD(valueX, valueY);
    }

    public float pixelX(float x) {
        return xMax == xMin ? width / 2f : (x - xMin) / (xMax - xMin) * width;
    }

    public float pixelY(float y) {
        return yMax == yMin ? height / 2f : height - (y - yMin) / (yMax - yMin) * height;
    }
}
