/*
 * Application subclass that publishes itself in the static App field. From onCreate it registers a
 * listener with ActivityLifecycleHelper that logs foreground and background transitions.
 */
package com.obmeNex;

import android.util.Log;

public class Application extends android.app.Application {

    public static Application App;

    @Override
    public void onCreate() {
        super.onCreate();
        // App must be set before registering, because ActivityLifecycleHelper reads
        // Application.App to attach its callbacks.
        App = this;

        registerActivityLifecycleCallbacks();
    }

    private int count = 0;

    private void registerActivityLifecycleCallbacks() {
        ActivityLifecycleHelper.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleHelper.AppStateChangeListener() {

            @Override
            public void appTurnIntoForeground() {
               Log.i("Application", "app 进入前台");
            }

            @Override
            public void appTurnIntoBackGround() {
                Log.i("Application", "app 退到后台");
            }
        });
    }

}
