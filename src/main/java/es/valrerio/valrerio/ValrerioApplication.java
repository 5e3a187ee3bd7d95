/*
 * Application class built on MultiDexApplication; onCreate only calls super.
 */
package es.valrerio.valrerio;

import android.support.multidex.MultiDexApplication;

public class ValrerioApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
