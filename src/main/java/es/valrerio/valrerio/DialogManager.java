/*
 * Builds an AlertDialog whose text, title, cancel behaviour, optional custom view and buttons all
 * come from a DialogOptions object. The positive button always exists; the neutral and negative
 * ones are added only when the options ask for them. Each button first does its own work: opening
 * a store, writing preferences, or both. It then passes its `which` value to the single optional
 * OnClickButtonListener, so one callback can tell the buttons apart.
 */
package es.valrerio.valrerio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class DialogManager {

    /**
     * A private constructor means the class is only used through its static create method.
     */
    private DialogManager() {

    }

    /**
     * Returns the dialog without showing it. The context is captured by every click listener and
     * is used later for startActivity and for preference writes.
     */
    static Dialog create(final Context context,
                         final DialogOptions options) {
        final AlertDialog.Builder builder = Utils.getDialogBuilder(context);
        builder.setMessage(options.getMessageText(context));
        if (options.shouldShowTitle()) {
            builder.setTitle(options.getTitleText(context));
        }
        builder.setCancelable(options.getCancelable());

        final View view = options.getView();
        if (view != null) {
            builder.setView(view);
        }

        // Read once so that all buttons share the same listener. When it is null, a click only
        // does the button's own work.
        final OnClickButtonListener listener = options.getListener();
        builder.setPositiveButton(options.getPositiveText(context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which) {
                Intent intent;
                // Any store type other than GOOGLEPLAY falls through to the Amazon Appstore
                // intent.
                if (options.getStoreType() == StoreType.GOOGLEPLAY) {
                    intent = IntentHelper.createIntentForGooglePlay(context);
                } else {
                    intent = IntentHelper.createIntentForAmazonAppstore(context);
                }
                context.startActivity(intent);

                // This runs only after startActivity returns, so an exception from startActivity
                // skips both this write and the listener call.
                PreferenceHelper.setAgreeShowDialog(context, false);
                if (listener != null) {
                    // Here `which` is DialogInterface.BUTTON_POSITIVE. The neutral and negative
                    // handlers pass BUTTON_NEUTRAL and BUTTON_NEGATIVE.
                    listener.onClickButton(which);
                }
            }
        });

        if (options.shouldShowNeutralButton()) {
            builder.setNeutralButton(options.getNeutralText(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    // The neutral choice leaves the agree flag alone and only updates the remind
                    // interval.
                    PreferenceHelper.setRemindInterval(context);
                    if (listener != null) {
                        listener.onClickButton(which);
                    }
                }
            });
        }

        if (options.shouldShowNegativeButton()) {
            builder.setNegativeButton(options.getNegativeText(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    // Makes the same preference write as the positive button but opens no store.
                    PreferenceHelper.setAgreeShowDialog(context, false);
                    if (listener != null) {
                        listener.onClickButton(which);
                    }
                }
            });
        }

        return builder.create();
    }
}
