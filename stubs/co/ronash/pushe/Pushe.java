package co.ronash.pushe;

import android.content.Context;

import co.ronash.pushe.task.a.d;
import co.ronash.pushe.task.scheduler.a.JobScheduler;

/**
 * Stand-in for the Pushe push SDK (the push service is not rebuilt): initialize creates the SDK's
 * task scheduler and schedules its periodic task through it. It talks to no push server.
 */
public class Pushe {
    /** Tag of the SDK's periodic task. */
    public static final String PERIODIC_TASK = "pushe_periodic_task";

    public static void initialize(Context context, boolean showDialog) {
        long hour = 60 * 60 * 1000L;
        new JobScheduler(context).a(context, PERIODIC_TASK, new d(0, hour, 6 * hour, true, true));
    }
}
