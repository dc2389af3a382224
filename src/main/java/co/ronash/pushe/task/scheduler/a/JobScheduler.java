/*
 * Schedules and cancels background jobs through the android-job JobManager, keyed by a string id.
 * The constructor configures the manager and registers this object as its job creator. Each
 * scheduled job's numeric id is stored under its string id, which the cancel method then reads
 * back.
 */
package co.ronash.pushe.task.scheduler.a;

import android.content.Context;

import co.ronash.pushe.internal.log.g;
import co.ronash.pushe.task.a.d;
import co.ronash.pushe.task.scheduler.a_2;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class JobScheduler implements a_2, JobCreator {
    /**
     * JobManager.create must come before JobManager.instance() below; logcat output and the GCM
     * backend are switched off.
     */
    public JobScheduler(Context context) {
        JobManager.create(context);
        JobConfig.setLogcatEnabled(false);
        JobConfig.setForceAllowApi14(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.instance().addJobCreator(this);
    }

    private JobRequest buildOneOffRequest(String tag, d taskParameters) {
        JobRequest.Builder builder = new JobRequest.Builder(tag);
        applyCommonOptions(builder, taskParameters);

        builder.setExecutionWindow(taskParameters.b() + 1, taskParameters.a());

        return builder.build();
    }

    private void applyCommonOptions(JobRequest.Builder builder, d taskParameters) {
        // h() sets whether the request replaces pending jobs with the same tag; g() true requires
        // a connected network, otherwise any network state is accepted.
        builder.setUpdateCurrent(taskParameters.h());
        builder.setRequiredNetworkType(taskParameters.g()
                ? JobRequest.NetworkType.CONNECTED
                : JobRequest.NetworkType.ANY);
    }

    private JobRequest buildPeriodicRequest(String tag, d taskParameters) {
        long period = taskParameters.c();
        // The period is stretched by a random amount below a quarter of it, e.g. a period of 60000
        // gives flex 15000 and a final period from 60000 to 74999.
        long flex = period / 4;
        // random extra delay of up to a quarter of the period
        long jitter = (int) (Math.random() * flex);

        JobRequest.Builder builder = new JobRequest.Builder(tag);
        applyCommonOptions(builder, taskParameters);

        builder.setPeriodic(period + jitter);

        return builder.build();
    }

    @Override
    public void a(Context context, String id) {
        co.ronash.pushe.internal.a.b storage = co.ronash.pushe.internal.a.b.a(context);
        // A missing entry reads as 0, so only a stored positive id is cancelled.
        if (storage.b(id)) {
            int jobId = storage.a(id, 0);
            if (jobId > 0) {
                JobManager.create(context).cancel(jobId);
                g.a("Cancel job :" + jobId);
            }
        }
    }

    @Override
    public void a(Context context, String id, d taskParameters) {
        assert taskParameters.c() != null;
        // A period of zero or less gives a one-off job; schedule() returns the new job id, which
        // is stored under the tag.
        int jobId = (taskParameters.c() <= 0
                ? buildOneOffRequest(id, taskParameters)
                : buildPeriodicRequest(id, taskParameters)
        ).schedule();

        co.ronash.pushe.internal.a.b storage = co.ronash.pushe.internal.a.b.a(context);
        storage.b(id, jobId);
    }

    @Override
    public Job create(String tag) {
        return new a(tag);
    }

}
