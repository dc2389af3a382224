/*
 * Covers two paths. The notifi activity turns a message extra split on "|" into notification 1020
 * and finishes itself at once. The push SDK's scheduler turns named tasks into jobs held by the
 * job library's JobManager. The notification tests read the title, the text and the URI its
 * content intent opens, with and without the store package installed. The scheduling tests
 * schedule, cancel and run tasks by name and inspect the resulting JobRequest.
 */
package com.fenravo.play.image2emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import co.ronash.pushe.Pushe;
import co.ronash.pushe.internal.a.b;
import co.ronash.pushe.task.a.d;
import co.ronash.pushe.task.scheduler.a.JobScheduler;
import co.ronash.pushe.task.scheduler.a.a;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A push message becomes a notification; the push SDK's tasks are scheduled through JobScheduler. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application context. Notifications, package installs and jobs all go through it, so
     * push() and the tests see the same managers.
     */
    final Context context = RuntimeEnvironment.getApplication();

    Notification push(String message) {
        // setup runs the full lifecycle. The screen is expected to have finished itself by the
        // end, whatever the message.
        ActivityController<notifi> screen = Robolectric.buildActivity(notifi.class,
                new Intent(context, notifi.class).putExtra("message", message)).setup();
        assertTrue(screen.get().isFinishing());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1020 is the id the screen posts under. The result is null when nothing was posted.
        return shadowOf(manager).getNotification(1020);
    }

    static Uri opens(Notification notification) {
        // The content intent is a PendingIntent, whose shadow keeps the Intent it wraps so its
        // data URI can be read.
        return shadowOf(notification.contentIntent).getSavedIntent().getData();
    }

    @Test
    public void messageBecomesANotificationOpeningTheStorePage() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // With the store's package installed, the notification opens a market URI instead of the
        // web page.
        shadowOf(context.getPackageManager()).installPackage(store);
        // Three fields: title, text, and the package the notification opens.
        Notification notification = push("T|C|pkg");
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("market://details?id=pkg"), opens(notification));
    }

    @Test
    public void withoutStoreOrPackageTheWebPageOfThisAppOpens() {
        // With no store installed and no third field, the https store page for this app's own
        // package is opened.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()),
                opens(push("T|C")));
    }

    @Test
    public void noMessageNoNotification() {
        // A missing message posts nothing, though push() still requires the screen to finish.
        assertNull(push(null));
    }

    static JobRequest scheduled(Context context, String task) {
        // Returns the request JobManager holds for the id obtained from the task name and 0, or
        // null when no such job is pending.
        return JobManager.instance().getJobRequest(b.a(context).a(task, 0));
    }

    @Test
    public void oneOffTaskGetsItsWindowAndOptions() {
        new JobScheduler(context).a(context, "one", new d(1000, 60_000, 0L, true, false));
        JobRequest request = scheduled(context, "one");
        assertFalse(request.isPeriodic());
        assertEquals("one", request.getTag());
        // The start is expected one millisecond after the 1000 given, while the end of 60_000 is
        // expected unchanged.
        assertEquals(1001, request.getStartMs());
        assertEquals(60_000, request.getEndMs());
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType());
        assertFalse(request.isUpdateCurrent());
    }

    @Test
    public void periodicTaskGetsAPeriodUnderAQuarterMore() {
        long period = 20 * 60_000L;
        new JobScheduler(context).a(context, "every", new d(0, 0, period, false, true));
        JobRequest request = scheduled(context, "every");
        assertTrue(request.isPeriodic());
        // The interval may be stretched but stays under a quarter more. For 20 minutes it lies
        // from 1_200_000 up to, but not including, 1_500_000 ms.
        assertTrue(request.getIntervalMs() >= period && request.getIntervalMs() < period + period / 4);
        assertEquals(JobRequest.NetworkType.ANY, request.requiredNetworkType());
        assertTrue(request.isUpdateCurrent());
    }

    @Test
    public void cancelByTaskIdAndNothingForAStoredZero() {
        JobScheduler scheduler = new JobScheduler(context);
        scheduler.a(context, "one", new d(1000, 60_000, 0L, true, false));
        int job = b.a(context).a("one", 0);
        b.a(context).b("zero", 0);
        // Cancelling "zero" must leave the job scheduled for "one" in place.
        scheduler.a(context, "zero");
        assertNotNull(JobManager.instance().getJobRequest(job));
        // Cancelling "one" by name removes its job request.
        scheduler.a(context, "one");
        assertNull(JobManager.instance().getJobRequest(job));
    }

    @Test
    public void androidJobRunsTheJobCreatedForTheTag() {
        new JobScheduler(context).a(context, "run", new d(1000, 60_000, 0L, false, false));
        int job = b.a(context).a("run", 0);
        // Runs the job through the platform job service's proxy, the way it would run when the job
        // fires. The request is fetched as pending first.
        JobProxy.Common proxy = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("test"), job);
        JobRequest request = proxy.getPendingRequest(true, true);
        assertEquals(Job.Result.SUCCESS, proxy.executeJobRequest(request, null));
        // The Job instance JobManager created for this id is expected to be of class a.
        assertTrue(JobManager.instance().getJob(job) instanceof a);
    }

    @Test
    public void homeStartSchedulesThePushTask() {
        Robolectric.setupActivity(MainActivity.class);
        // Exactly one request is expected under Pushe.PERIODIC_TASK once the home activity has
        // started.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(Pushe.PERIODIC_TASK).size() == 1);
    }
}
