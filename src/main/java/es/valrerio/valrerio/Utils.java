/*
 * Gives a new AlertDialog.Builder on the given Context each call, with the default dialog theme.
 */
package es.valrerio.valrerio;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Static helper only; it is never instantiated.
 */
final class Utils {

    private Utils() {

    }

    static AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
