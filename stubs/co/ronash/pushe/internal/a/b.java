package co.ronash.pushe.internal.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Pushe SDK's store (not served): the job ids of its tasks, by task id, kept per
 * app in SharedPreferences.
 */
public class b {
    private final SharedPreferences preferences;

    private b(Context context) {
        preferences = context.getSharedPreferences("pushe_job_ids", Context.MODE_PRIVATE);
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Whether a job id is kept for the task. */
    public boolean b(String taskId) {
        return preferences.contains(taskId);
    }

    /** The job id kept for the task, or defaultValue. */
    public int a(String taskId, int defaultValue) {
        return preferences.getInt(taskId, defaultValue);
    }

    /** Keeps the job id for the task. */
    public void b(String taskId, int jobId) {
        preferences.edit().putInt(taskId, jobId).apply();
    }
}
