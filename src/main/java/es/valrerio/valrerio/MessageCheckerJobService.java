/*
 * Runs the message check when JobScheduler fires job 102. Online, it hands the job parameters and
 * the stored app-running flag to GetMessagesCall; offline, it queues the next job instead.
 */
package es.valrerio.valrerio;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MessageCheckerJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        Log.d(MainActivity.TAG, "onStartJob: " + sdf.format(Calendar.getInstance().getTime()));
        SessionManager sessionManager = new SessionManager(this);
        if(DetectConnection.isInternetAvailable(this)) {
            // Do work
            new GetMessagesCall(this, params, sessionManager.isAppRunning());
            // Returning true tells the scheduler the work is still in progress after onStartJob
            // returns.
            return true;
        } else { // Requeue new Job
            UtilityManager.scheduleJob(this);
            // Returning false marks this run finished; the replacement job runs three to nine
            // minutes from now.
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
