/*
 * Schedules the periodic message check in two ways, both on a three-minute cycle: a repeating
 * alarm that starts MessageCheckerService, and a JobScheduler job that runs
 * MessageCheckerJobService. It also builds the OkHttp client for server calls. That client keeps
 * cookies in the WebView CookieManager under MainActivity.ASWV_URL, so HTTP calls and the web view
 * share one cookie store.
 */
package es.valrerio.valrerio;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UtilityManager {

    public static void setAlarm(Context context, boolean startNow) {

        Calendar cal = Calendar.getInstance();
        // When startNow is true the alarm fires at once. When it is false the first run is delayed
        // by 180000 ms, three minutes, which matches the repeat interval.
        if (!startNow) {
            cal.add(Calendar.MILLISECOND, 180000);
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, 101, new Intent(context, MessageCheckerService.class), 0);

        // Alarm manager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent (request code 101) first keeps at most one alarm
        // armed, however often this is called.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 180000, pendingIntent);

        // Print next alarm time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        Log.d(MainActivity.TAG, "Next alarm: " + sdf.format(cal.getTime()));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        // Get Schedule
        ComponentName componentName = new ComponentName(context, MessageCheckerJobService.class);
        // Scheduling again with id 102 replaces any pending job with that id rather than adding a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(102, componentName);
        builder.setMinimumLatency(180000); // at least +3 mins from now
        // 540000 ms is the deadline. The job runs between three and nine minutes from now, and at
        // the deadline it runs even if its conditions are unmet.
        builder.setOverrideDeadline(180000 + 360000); // latest +9 mins
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            // Logs only the earliest start, now plus 180000 ms. DateFormat.format accepts the long
            // because it takes a Number.
            Log.d(MainActivity.TAG, "Next job scheduled: " + sdf.format(calendar.getTimeInMillis() + 180000));
        }
    }

    public static OkHttpClient getOkHttpClient() {
        // Application interceptors run in the order they are added: AddCookies edits the outgoing
        // request first, and ReceivedCookies sees the response first on its way back.
        return new OkHttpClient.Builder()
                .addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor())
                .build();
    }

    public static class ReceivedCookiesInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());

            // Save cookies
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                for (String header : originalResponse.headers("Set-Cookie")) {
                    cookieManager.setCookie(MainActivity.ASWV_URL, header);
                }
            }

            return originalResponse;
        }
    }

    public static class AddCookiesInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            // Set saved cookies
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager.getCookie(MainActivity.ASWV_URL) != null) {
                // A stored string like "a=1; b=2" becomes two Cookie headers, "a=1" and "b=2".
                for (String cookie : cookieManager.getCookie(MainActivity.ASWV_URL).split("; ")) {
                    builder.addHeader("Cookie", cookie);
                }
            }

            return chain.proceed(builder.build());
        }
    }
}
