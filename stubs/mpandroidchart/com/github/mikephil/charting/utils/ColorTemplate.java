// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** The colour written as "#rrggbb". */
    public static int rgb(String hex) {
        return Color.parseColor(hex);
    }
}
