package co.ronash.pushe.internal.log;

import android.util.Log;

/** Stand-in for the Pushe SDK's logger (not served). */
public class g {
    public static void a(String message) {
        Log.d("Pushe", message);
    }
}
