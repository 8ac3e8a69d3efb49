/*
 * Each time the scheduler runs this job, it starts NotificationService and schedules the next run
 * through Util.scheduleJob, so each run sets up the one after it.
 */
package it.mirotro.android.incontrigratis;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class AVSJobService extends JobService{

    private final static String TAG = "SyncService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
        getApplicationContext().startService(intent);

        // reschedule the job
        Util.scheduleJob(getApplicationContext());

        // False tells the scheduler that no work is still pending in this job, so the job is
        // released at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
