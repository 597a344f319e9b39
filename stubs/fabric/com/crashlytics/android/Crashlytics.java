// Stand-in for com.crashlytics.android.Crashlytics, which no registry serves. Crash reporting
// can't be had here, so this is plain: a kit for Fabric.with that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
