/*
 * Builds view intents for this app's page in a store by joining a store-specific URI prefix with
 * the package name of the given Context.
 */
package es.valrerio.valrerio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Static helper only; it is never instantiated. Each intent views this package's store page.
 */
final class IntentHelper {

    /**
     * The package name is appended unencoded, so for es.valrerio.valrerio the URI simply ends with
     * it.
     */
    private static final String GOOGLE_PLAY = "market://details?id=";
    private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";

    private IntentHelper() {

    }

    static Intent createIntentForGooglePlay(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY + context.getPackageName()));
    }

    static Intent createIntentForAmazonAppstore(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AMAZON_APPSTORE + context.getPackageName()));
    }
}
