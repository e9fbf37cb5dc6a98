// Stand-in for Fabric (a crash and analytics service, not rebuilt): a kit that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
