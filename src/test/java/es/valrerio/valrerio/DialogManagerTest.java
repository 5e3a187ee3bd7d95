/*
 * Each test builds the rate dialog through DialogManager with a recording listener, clicks one
 * button and then checks which store page was started and whether PreferenceHelper still finds the
 * dialog due; every test gets its own Robolectric Activity.
 */
package es.valrerio.valrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicked = new ArrayList<>();

    /**
     * Idling the main looper lets the click's handler run before the recorded list is read; the
     * assertion checks that the listener got the clicked button's constant.
     */
    private void click(DialogOptions options, int button) {
        options.setListener(clicked::add);
        AlertDialog dialog = (AlertDialog) DialogManager.create(activity, options);
        dialog.show();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(button, (int) clicked.get(0));
    }

    private String startedStoreUri() {
        // Reads the data URI of the activity the dialog started; with none started this throws, so
        // only the store tests use it.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateOpensGooglePlayAndStopsTheDialog() {
        click(new DialogOptions(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=es.valrerio.valrerio", startedStoreUri());
        assertFalse(PreferenceHelper.shouldShowRateDialog(activity));
    }

    @Test
    public void rateOpensAmazonAppstoreWhenAsked() {
        DialogOptions options = new DialogOptions();
        options.setStoreType(StoreType.AMAZON);
        click(options, DialogInterface.BUTTON_POSITIVE);
        assertEquals("amzn://apps/android?p=es.valrerio.valrerio", startedStoreUri());
    }

    @Test
    public void remindLaterHoldsTheDialogBackForADay() {
        click(new DialogOptions(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(PreferenceHelper.shouldShowRateDialog(activity));
        long dayAgo = System.currentTimeMillis() - Duration.ofDays(1).toMillis();
        // Puts the tap exactly one day back, in the file and key PreferenceHelper uses; commit
        // writes it before the next line reads it, and the >= check makes it due again.
        activity.getSharedPreferences("rate_dialog", 0).edit().putLong("remind_interval", dayAgo).commit();
        assertTrue(PreferenceHelper.shouldShowRateDialog(activity));
    }

    @Test
    public void noStopsTheDialogWithoutOpeningAStore() {
        click(new DialogOptions(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PreferenceHelper.shouldShowRateDialog(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
