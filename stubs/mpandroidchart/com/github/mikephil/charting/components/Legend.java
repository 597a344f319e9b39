// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's legend; the app only turns it off. */
public class Legend extends ComponentBase {
}
