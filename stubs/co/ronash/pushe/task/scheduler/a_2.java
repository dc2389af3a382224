package co.ronash.pushe.task.scheduler;

import android.content.Context;

import co.ronash.pushe.task.a.d;

/** Stand-in for the Pushe SDK's task scheduler interface (not served). */
public interface a_2 {
    /** Cancels the task's job. */
    void a(Context context, String id);

    /** Schedules the task. */
    void a(Context context, String id, d taskParameters);
}
