// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** What every chart part has: whether it is enabled. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
