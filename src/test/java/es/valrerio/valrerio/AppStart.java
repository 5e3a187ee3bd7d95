package es.valrerio.valrerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a start, not a test: Robolectric plays the device, the launcher starts the
 * app, and what the app did is printed. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher starts " + launcher.getComponent().getClassName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(activityClass, launcher).setup().get();

        System.out.println("WebView loaded " + MainActivityTest.loadedUrl(activity));
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("Job " + job.getId() + " scheduled for " + job.getService().getShortClassName());
        }
        System.out.println("Permissions asked: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        System.out.println("Dialog shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        System.out.println("App in front: " + new SessionManager(activity).isAppRunning());
    }
}
