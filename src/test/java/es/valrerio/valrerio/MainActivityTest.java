/*
 * Runs MainActivity under Robolectric and checks what start and pause leave behind: the URL in the
 * WebView, job 102, SessionManager's flag and the rate dialog; the last test follows the location
 * call through StandInServers, including the cookies it sends and receives.
 */
package es.valrerio.valrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import es.valrerio.stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Relies on onCreate making the WebView the content view, so it is the content frame's only
     * child; AppStart reuses this too.
     */
    static String loadedUrl(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void startShowsSiteSchedulesJobTracksFrontAndShowsDueDialog() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent has no link extra, so the start URL is expected in the WebView.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();

        assertEquals(MainActivity.ASWV_URL, loadedUrl(controller.get()));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(102));
        assertTrue(new SessionManager(context).isAppRunning());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause();
        // onPause alone clears the flag that onResume set.
        assertFalse(new SessionManager(context).isAppRunning());
    }

    @Test
    public void notificationLinkOpensInWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", "https://www.site.example/msg.php?id=7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://www.site.example/msg.php?id=7", loadedUrl(activity));
    }

    @Test
    public void locationReachesTheSiteAndCookiesGoBothWays() throws Exception {
        StandInServers servers = new StandInServers();
        try {
            Application application = RuntimeEnvironment.getApplication();
            // Granted before the start, so sendLocation sends right away instead of asking.
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(40.4);
            location.setLongitude(-3.7);
            shadowOf(application.getSystemService(LocationManager.class)).simulateLocation(location);
            Robolectric.buildActivity(MainActivity.class).setup();
            // StandInServers joins the lat and long query values with a comma; 10 seconds without
            // a call fails here with null.
            assertEquals("40.4,-3.7", servers.locations.poll(10, TimeUnit.SECONDS));

            // The reply's Set-Cookie lands in the WebView's store, which the next call sends back.
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie appears only once the reply is handled, so the test polls for it rather
            // than reading at once.
            MessageCheckerTest.await(() -> cookieManager.getCookie(MainActivity.ASWV_URL) != null);
            String session = cookieManager.getCookie(MainActivity.ASWV_URL);
            assertTrue(session.startsWith("session="));
            cookieManager.setCookie(MainActivity.ASWV_URL, "lang=es");
            // This request carries both the session cookie from the first reply and the one set
            // above, in that order, so it is given no new session.
            new SendLatLongCall(1.5, 2.5);
            assertEquals("1.5,2.5", servers.locations.poll(10, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(session, "lang=es"), servers.cookies);
        } finally {
            servers.stop();
        }
    }
}
