package es.valrerio.valrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void goOffline() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineJobQueuesANewJobAndEnds() {
        goOffline();
        MessageCheckerJobService service = Robolectric.setupService(MessageCheckerJobService.class);
        assertFalse(service.onStartJob(null));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(102));
    }

    @Test
    public void offlineServiceRearmsTheAlarmThreeMinutesAhead() {
        goOffline();
        long before = System.currentTimeMillis();
        Robolectric.buildService(MessageCheckerService.class).create().startCommand(0, 1);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        assertEquals(before + 180000, shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }
}
