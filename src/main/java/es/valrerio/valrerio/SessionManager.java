package es.valrerio.valrerio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one flag in the "valrerio" preferences file, which the background checkers read.
 */
public class SessionManager {

    private final String PREF_NAME = "valrerio";
    private static final String IS_APP_RUNNING = "isAppRunning";
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    // Is app running?
    public boolean isAppRunning() {
        // false when the flag has never been written.
        return pref.getBoolean(IS_APP_RUNNING, false);
    }

    // Set if app in front
    public void setAppRunning(boolean running) {
        editor.putBoolean(IS_APP_RUNNING, running);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }
}
