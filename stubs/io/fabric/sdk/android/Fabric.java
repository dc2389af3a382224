package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric (crash reporting service, not rebuilt): it only logs the kits it starts. */
public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
