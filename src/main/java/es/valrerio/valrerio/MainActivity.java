/*
 * Its whole screen is one JavaScript-enabled WebView created in code. onCreate loads a page, sets
 * up the periodic check (a job from Lollipop on, an alarm before), tries to send the last known
 * location and shows the rate dialog only when PreferenceHelper finds it due; onResume and onPause
 * keep SessionManager's flag in step with the activity.
 */
package es.valrerio.valrerio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's start: shows the site, or the link of a tapped notification, in a WebView and starts
 * the background message checks.
 */
public class MainActivity extends Activity {

    public static final String TAG = "Valrerio";
    public static final String ASWV_URL = "https://www.site.example/";
    private static final int LOCATION_REQUEST = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of opening
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // A tapped notification carries the message link.
        String link = getIntent().getStringExtra("link");
        webView.loadUrl(link != null ? link : ASWV_URL);

        // JobScheduler exists only from API 21, so older devices get UtilityManager's alarm
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UtilityManager.scheduleJob(this);
        } else {
            UtilityManager.setAlarm(this, true);
        }
        // Runs on every create; without the permission it only asks, and the send happens later in
        // onRequestPermissionsResult.
        sendLocation();
        if (PreferenceHelper.shouldShowRateDialog(this)) {
            DialogManager.create(this, new DialogOptions()).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background checkers read this flag to tell whether the app is in front.
        new SessionManager(this).setAppRunning(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new SessionManager(this).setAppRunning(false);
    }

    /**
     * Sends the last known location once permission is granted; asks for it first where needed.
     */
    private void sendLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are tried and the first one with a last known fix is sent; with
        // no fix anywhere nothing is sent.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                new SendLatLongCall(location.getLatitude(), location.getLongitude());
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result from a cancelled request, leaves the location unsent until
        // the next create.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendLocation();
        }
    }
}
