/*
 * Schedules AVSJobService to run once, between 30 minutes and 30 minutes 5 seconds from the call.
 */
package it.mirotro.android.incontrigratis;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.Objects;

public class Util {

    public static void scheduleJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, AVSJobService.class);
        // Job id 0 is fixed, so a new call replaces any pending job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // 1800*1000 ms is 1,800,000 ms, or 30 minutes.
        builder.setMinimumLatency(1800*1000); // wait at least
        builder.setOverrideDeadline(1805*1000); // maximum delay
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Throws NullPointerException if the scheduler service is unavailable.
        Objects.requireNonNull(jobScheduler).schedule(builder.build());
    }
}
