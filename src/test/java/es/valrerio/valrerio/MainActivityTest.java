package es.valrerio.valrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String loadedUrl(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void startShowsSiteSchedulesJobTracksFrontAndShowsDueDialog() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();

        assertEquals(MainActivity.ASWV_URL, loadedUrl(controller.get()));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(102));
        assertTrue(new SessionManager(context).isAppRunning());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause();
        assertFalse(new SessionManager(context).isAppRunning());
    }

    @Test
    public void notificationLinkOpensInWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", "https://www.site.example/msg.php?id=7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://www.site.example/msg.php?id=7", loadedUrl(activity));
    }
}
