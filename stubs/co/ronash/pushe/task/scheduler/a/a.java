package co.ronash.pushe.task.scheduler.a;

import android.support.annotation.NonNull;

import co.ronash.pushe.internal.log.g;

import com.evernote.android.job.Job;

/**
 * Stand-in for the Pushe SDK's job (not served): the android-job Job made for a task's tag. The
 * SDK's task talks to the push server, which is not rebuilt, so the job only completes.
 */
public class a extends Job {
    private final String tag;

    public a(String tag) {
        this.tag = tag;
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        g.a("Run job :" + tag);
        return Result.SUCCESS;
    }
}
