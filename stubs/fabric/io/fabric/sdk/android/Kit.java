// Stand-in for io.fabric.sdk.android.Kit (Fabric), which no registry serves: the type of what
// Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
