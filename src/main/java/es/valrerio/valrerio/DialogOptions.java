/*
 * Holds the rate dialog's settings as final fields, so every instance is alike except for the
 * click listener and the store type, the only two things a caller can change before handing it to
 * DialogManager.create.
 */
package es.valrerio.valrerio;

import android.content.Context;
import android.view.View;

/**
 * What DialogManager builds the rate dialog from. The texts come from string resources; the dialog
 * shows the title and all three buttons and is not cancelable. It opens Google Play unless another
 * store type is set.
 */
final class DialogOptions {

    /**
     * Resource ids, resolved only when a text getter is given a Context, so the options can be
     * built before the dialog's Context is at hand.
     */
    private final int titleResId = R.string.rate_dialog_title;
    private final int messageResId = R.string.rate_dialog_message;
    private final int positiveResId = R.string.rate_dialog_ok;
    private final int neutralResId = R.string.rate_dialog_cancel;
    private final int negativeResId = R.string.rate_dialog_no;
    private final boolean showTitle = true;
    private final boolean showNeutralButton = true;
    private final boolean showNegativeButton = true;
    private final boolean cancelable = false;
    private final View view = null;
    /**
     * Null until setListener; in DialogManagerTest the listener receives the clicked button's
     * DialogInterface constant.
     */
    private OnClickButtonListener listener;
    /**
     * With AMAZON set, the rate button opens the Amazon Appstore page instead, as
     * DialogManagerTest checks.
     */
    private StoreType storeType = StoreType.GOOGLEPLAY;

    /**
     * Each text getter looks its string up again on every call.
     */
    String getTitleText(Context context) {
        return context.getString(titleResId);
    }

    String getMessageText(Context context) {
        return context.getString(messageResId);
    }

    String getPositiveText(Context context) {
        return context.getString(positiveResId);
    }

    String getNeutralText(Context context) {
        return context.getString(neutralResId);
    }

    String getNegativeText(Context context) {
        return context.getString(negativeResId);
    }

    boolean shouldShowTitle() {
        return showTitle;
    }

    boolean shouldShowNeutralButton() {
        return showNeutralButton;
    }

    boolean shouldShowNegativeButton() {
        return showNegativeButton;
    }

    boolean getCancelable() {
        return cancelable;
    }

    View getView() {
        return view;
    }

    OnClickButtonListener getListener() {
        return listener;
    }

    void setListener(OnClickButtonListener listener) {
        this.listener = listener;
    }

    StoreType getStoreType() {
        return storeType;
    }

    void setStoreType(StoreType storeType) {
        this.storeType = storeType;
    }
}
