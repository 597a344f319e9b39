// Stand-in for io.fabric.sdk.android.Fabric (Fabric, with Crashlytics), which no registry serves.
// Crash reporting can't be had here, so this is plain: starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
