// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** What line and bar sets share: the entries, a label and a colour. */
public abstract class DataSet<E extends Entry> {
    private List<E> values;
    private final String label;
    private int color;
    private boolean drawIcons;

    public DataSet(List<E> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<E> getValues() {
        return values;
    }

    public void setValues(List<E> values) {
        this.values = values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }
}
