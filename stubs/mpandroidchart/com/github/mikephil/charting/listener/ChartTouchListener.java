// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.listener;

/** Holds the gesture type named in OnChartGestureListener; the app only names the type. */
public class ChartTouchListener {
    public enum ChartGesture { }
}
