// Stand-in for Fabric (a crash and analytics service, not rebuilt): logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return INSTANCE;
    }
}
