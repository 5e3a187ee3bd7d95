package es.valrerio.valrerio;

import android.content.Context;
import android.view.View;

/**
 * What DialogManager builds the rate dialog from. The texts come from string resources; the
 * defaults show the title and all three buttons, are not cancelable and open Google Play.
 */
final class DialogOptions {

    private final int titleResId = R.string.rate_dialog_title;
    private final int messageResId = R.string.rate_dialog_message;
    private final int positiveResId = R.string.rate_dialog_ok;
    private final int neutralResId = R.string.rate_dialog_cancel;
    private final int negativeResId = R.string.rate_dialog_no;
    private boolean showTitle = true;
    private boolean showNeutralButton = true;
    private boolean showNegativeButton = true;
    private boolean cancelable = false;
    private View view;
    private OnClickButtonListener listener;
    private StoreType storeType = StoreType.GOOGLEPLAY;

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

    void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    boolean shouldShowNeutralButton() {
        return showNeutralButton;
    }

    void setShowNeutralButton(boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
    }

    boolean shouldShowNegativeButton() {
        return showNegativeButton;
    }

    void setShowNegativeButton(boolean showNegativeButton) {
        this.showNegativeButton = showNegativeButton;
    }

    boolean getCancelable() {
        return cancelable;
    }

    void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    View getView() {
        return view;
    }

    void setView(View view) {
        this.view = view;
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
