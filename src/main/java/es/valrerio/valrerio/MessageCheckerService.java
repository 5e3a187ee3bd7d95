/*
 * Runs the same message check as the job service, but is started by the repeating alarm from
 * UtilityManager.setAlarm, so there are no job parameters to pass. When offline it re-arms that
 * alarm to start three minutes later. It calls stopSelf in both cases before returning.
 */
package es.valrerio.valrerio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MessageCheckerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        Log.d(MainActivity.TAG, "onStartCommand: " + sdf.format(Calendar.getInstance().getTime()));
        SessionManager sessionManager = new SessionManager(this);
        if(DetectConnection.isInternetAvailable(this)) {
            // Do work
            new GetMessagesCall(this, null, sessionManager.isAppRunning());
        } else { // Set new Alarm
            UtilityManager.setAlarm(this, false);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
