/*
 * MainActivity asks shouldShowRateDialog on each create, and, as DialogManagerTest shows, the
 * dialog's buttons record either a final answer or the time of a remind-me-later tap.
 */
package es.valrerio.valrerio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helper only; it is never instantiated. Keeps the rate dialog's state in its own
 * preferences file.
 */
final class PreferenceHelper {

    private static final String PREF_FILE_NAME = "rate_dialog";
    private static final String PREF_KEY_AGREE_SHOW_DIALOG = "agree_show_dialog";
    private static final String PREF_KEY_REMIND_INTERVAL = "remind_interval";
    // "Remind me later" holds the dialog back for one day.
    private static final long REMIND_INTERVAL = 24 * 60 * 60 * 1000L;

    private PreferenceHelper() {

    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static void setAgreeShowDialog(Context context, boolean isAgree) {
        getPreferences(context).edit().putBoolean(PREF_KEY_AGREE_SHOW_DIALOG, isAgree).apply();
    }

    /**
     * Stores the current time, not an interval; the due check counts the day from it.
     */
    static void setRemindInterval(Context context) {
        getPreferences(context).edit().putLong(PREF_KEY_REMIND_INTERVAL, System.currentTimeMillis()).apply();
    }

    /**
     * Due while the user has neither rated nor declined, and "remind me later" is at least a day
     * old or was never tapped.
     */
    static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A fresh install is due at once, since agree defaults to true and a missing time reads as
        // 0. Tapped at time t, the dialog is due again from t + 86,400,000 ms, as the check uses
        // >=.
        return preferences.getBoolean(PREF_KEY_AGREE_SHOW_DIALOG, true)
                && System.currentTimeMillis() - preferences.getLong(PREF_KEY_REMIND_INTERVAL, 0) >= REMIND_INTERVAL;
    }
}
