/*
 * Drives the boot path end to end. It sends ACTION_BOOT_COMPLETED and checks the single pending
 * job's service and latency. It then runs that job and checks both the service it starts and that
 * it schedules itself again. Finally, it repeats the boot with SDK_INT forced to LOLLIPOP_MR1.
 */
package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** After a reboot: BootService schedules AVSJobService, which starts NotificationService and schedules itself again. */
public class BootTest extends AppTest {

    @Test
    public void bootSchedulesTheJobThatStartsNotificationsAndReschedules() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(AVSJobService.class.getName(), jobs.get(0).getService().getClassName());
        // 1800 seconds, that is 30 minutes, given in milliseconds.
        assertEquals(1800 * 1000, jobs.get(0).getMinLatencyMillis());

        // Clears the boot's job, so the count checked below can only come from the job
        // rescheduling itself.
        scheduler.cancelAll();
        // Null job parameters are enough here.
        assertFalse(Robolectric.buildService(AVSJobService.class).create().get().onStartJob(null)); // its work is done on return
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, scheduler.getAllPendingJobs().size());

        scheduler.cancelAll(); // a device below M (minSdkVersion is 21)
        int sdk = Build.VERSION.SDK_INT;
        // The real SDK_INT is restored in finally, so later tests do not see the forced value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The older-device path must also leave one pending job.
        assertEquals(1, scheduler.getAllPendingJobs().size());
    }
}
