/*
 * Drives the message check through MessageCheckerJobService and MessageCheckerService against
 * StandInServers: queued messages become notifications, an app in front asks another URL and posts
 * nothing, faulty replies post nothing, and offline runs reschedule instead of checking. An online
 * run counts as done once job 102 is pending again.
 */
package es.valrerio.valrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import es.valrerio.stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MessageCheckerTest {

    /**
     * Has no senderId, link or thumb; the tests expect it under notification id 1001 with no large
     * icon and the app's default link.
     */
    private static final String MESSAGE = "{\"sender\":\"Luis\",\"title\":\"Fotos\",\"message\":\"Pics\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
    /**
     * JUnit makes one instance per test method, so each test gets its own servers, stopped in
     * stopServers.
     */
    private final StandInServers servers;

    public MessageCheckerTest() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void stopServers() throws IOException {
        servers.stop();
    }

    /** Runs the main looper, where AsyncTask delivers its result, until done or 10 s have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of about 10 ms; it returns quietly on timeout, so callers assert the
        // outcome afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the job as JobScheduler would and checks that it ends finished, with job 102 pending again. */
    private void runJob() throws InterruptedException {
        // Cancelling first makes a pending job 102 proof that this run queued it again, not a job
        // left from setup.
        jobScheduler.cancelAll();
        MessageCheckerJobService service = Robolectric.setupService(MessageCheckerJobService.class);
        // true tells JobScheduler the work continues in the background and jobFinished comes
        // later.
        assertTrue(service.onStartJob(null));
        await(() -> jobScheduler.getPendingJob(102) != null);
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    private static String link(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("link");
    }

    @Test
    public void jobPostsOneNotificationPerQueuedMessage() throws Exception {
        // The first message has senderId 7, so it is notification 7, and its thumb path is served
        // an image, which gives the large icon.
        servers.queue("{\"sound\":1,\"vibration\":1,\"messages\":[{\"sender\":\"Ana\",\"senderId\":7,\"title\":\"Hola\","
                + "\"message\":\"Hi\",\"link\":\"https://www.site.example/chat.php?u=7\","
                + "\"thumb\":\"https://www.chat-service.example/thumbs/ana.png\"}," + MESSAGE + "]}");
        runJob();

        assertEquals(2, notifications.size());
        Notification first = notifications.getNotification(7);
        assertEquals("Ana: Hola", shadowOf(first).getContentTitle());
        assertEquals("Hi", shadowOf(first).getContentText());
        assertNotNull(first.getLargeIcon());
        assertEquals("https://www.site.example/chat.php?u=7", link(first));
        Notification last = notifications.getNotification(1001);
        assertEquals("Luis: Fotos", shadowOf(last).getContentTitle());
        assertNull(last.getLargeIcon());
        assertEquals("https://www.site.example/1correor.php", link(last));
        // From Android O the channel alerts: NotificationCompat drops each notification's own.
        assertTrue(context.getSystemService(NotificationManager.class).getNotificationChannel("valrerio.channel.id").shouldVibrate());
    }

    @Test
    public void belowOreoOnlyTheLastNotificationAlerts() throws Exception {
        // Setting SDK_INT to 25 makes the app take its pre-Oreo path in this same runtime.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        servers.queue("{\"sound\":1,\"vibration\":1,\"messages\":[{\"senderId\":7}," + MESSAGE + "]}");
        runJob();
        // Only the batch's last notification carries sound and vibration, so several messages
        // alert once.
        assertNull(notifications.getNotification(7).sound);
        assertNull(notifications.getNotification(7).vibrate);
        assertNotNull(notifications.getNotification(1001).sound);
        assertNotNull(notifications.getNotification(1001).vibrate);
    }

    @Test
    public void serviceRunsTheSameCheck() throws Exception {
        servers.queue("{\"messages\":[" + MESSAGE + "]}");
        // Runs onStartCommand with flags 0 and start id 1; this path too ends with job 102 pending
        // again.
        Robolectric.buildService(MessageCheckerService.class).create().startCommand(0, 1);
        await(() -> jobScheduler.getPendingJob(102) != null);
        assertEquals("Luis: Fotos", shadowOf(notifications.getNotification(1001)).getContentTitle());
    }

    @Test
    public void appInFrontAsksTheInAppVariantAndPostsNothing() throws Exception {
        new SessionManager(context).setAppRunning(true);
        servers.queue("{\"messages\":[" + MESSAGE + "]}");
        runJob();
        // The in-front request adds onl=1; StandInServers answers it with status only and keeps
        // the queue.
        assertEquals("GET www.chat-service.example/xmsg1.php?onl=1", servers.requests.poll());
        assertEquals(0, notifications.size());
    }

    @Test
    public void noNotificationForAnEmptyListOrAFaultyReply() throws Exception {
        // Against an empty queue the reply's messages list is empty.
        runJob();
        // Status 0, no status, no messages list, and an HTTP 500 must each post nothing.
        String[] faulty = {"{\"status\":0,\"messages\":[M]}", "{\"messages\":[M]}", "{\"status\":1}", null};
        for (String body : faulty) {
            // null stands for a server error.
            servers.replyOnce(body == null ? 500 : 200, body == null ? "" : body.replace("M", MESSAGE));
            runJob();
        }
        assertEquals(0, notifications.size());
    }

    private void goOffline() {
        // With no active network, the job and service take their offline path.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineJobQueuesANewJobAndEnds() {
        goOffline();
        MessageCheckerJobService service = Robolectric.setupService(MessageCheckerJobService.class);
        // false means the job is already over; a fresh job 102 is queued in place of the check.
        assertFalse(service.onStartJob(null));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(102));
    }

    @Test
    public void offlineServiceRearmsTheAlarmThreeMinutesAhead() throws Exception {
        goOffline();
        long before = System.currentTimeMillis();
        Robolectric.buildService(MessageCheckerService.class).create().startCommand(0, 1);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // First trigger three minutes out, allowing a second for the time taken, then every three
        // minutes.
        assertEquals(before + 180000, alarm.getTriggerAtMs(), 1000);
        assertEquals(180000, alarm.getIntervalMs());
        // A repeating alarm delivers the same PendingIntent each time, so the first delivery must not spend it.
        alarm.operation.send();
        // A spent PendingIntent throws CanceledException from send, which fails the test here.
        alarm.operation.send();
    }
}
