/*
 * Runs the steps in an order they depend on: the activity is launched and its first effects
 * printed, the location is fed and granted, the activity is paused and stopped so the app no
 * longer counts as in front, and only then is the job started by hand, so its notifications are
 * those of a background check.
 */
package es.valrerio.valrerio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import es.valrerio.stubs.StandInServers;

/**
 * The host's part of a start, not a test: Robolectric plays the device and StandInServers the two
 * servers, holding the messages of the JSON file that -Dmessages names. The launcher starts the
 * app, the user grants the location and leaves, and the scheduled job runs; what the app did and
 * what the servers received is printed. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric's log goes to standard output, so the app's own log lines appear among the
        // printed results.
        ShadowLog.stream = System.out;
        StandInServers servers = new StandInServers();
        // The messages property must name a readable JSON file in the form queue() takes; without
        // it Paths.get is given null and the run stops at once.
        servers.queue(new String(Files.readAllBytes(Paths.get(System.getProperty("messages"))), StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher starts " + launcher.getComponent().getClassName());
        // Starting the class the launcher names, rather than MainActivity directly, checks the
        // manifest; the cast below fails if that is another activity.
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        MainActivity activity = (MainActivity) controller.get();

        System.out.println("WebView loaded " + MainActivityTest.loadedUrl(activity));
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("Job " + job.getId() + " scheduled for " + job.getService().getShortClassName());
        }
        // On a fresh start the permission is not granted, so onCreate asked for it; this line
        // would throw if nothing had been asked.
        System.out.println("Permissions asked: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Fresh preferences make the rate dialog due; with no dialog shown this line would throw.
        System.out.println("Dialog shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        System.out.println("App in front: " + new SessionManager(activity).isAppRunning());

        // The host's part: the device knows where it is, the user grants the location and leaves.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4168);
        location.setLongitude(-3.7038);
        // The fix is set before the grant so that the sendLocation the grant triggers finds it as
        // the GPS provider's last known location.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // the activity's own request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Null after 10 seconds if no location arrived; the run goes on and prints it as such.
        String sent = servers.locations.poll(10, TimeUnit.SECONDS);
        controller.pause().stop();
        System.out.println("App in front: " + new SessionManager(activity).isAppRunning());

        // JobScheduler runs the pending job; Robolectric has no JobParameters to give it.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(102);
        JobService service = Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        service.onStartJob(null);
        MessageCheckerTest.await(() -> shadowOf(service).getIsJobFinished());

        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            ShadowNotification shadow = shadowOf(notification);
            System.out.println("Notification: " + shadow.getContentTitle() + " | " + shadow.getContentText()
                    + " | large icon: " + (notification.getLargeIcon() != null)
                    + " | opens " + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("link"));
        }
        System.out.println("Servers received: " + servers.requests);
        System.out.println("Location received: " + sent);
        // Every Cookie header the servers got, showing whether the session cookie from an earlier
        // reply was sent back.
        System.out.println("Cookies received: " + servers.cookies);
        servers.stop();
    }
}
