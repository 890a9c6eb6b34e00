/*
 * Tracks whether the app is in the foreground by counting activities between onActivityStarted and
 * onActivityStopped, and keeps a soft reference to the most recently created activity.
 * registerActivityLifecycleCallbacks attaches these callbacks to Application.App, so that field
 * must already be set; Application.onCreate sets it before registering. The listener hears of a
 * foreground change when the count leaves 0 and of a background change when it returns to 0.
 */
package com.obmeNex;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.SoftReference;

public class ActivityLifecycleHelper {
    public static final int STATE_FOREGROUND = 0; //前台
    public static final int STATE_BACKGROUND = 1; //后台

    /**
     * Volatile together with the double-checked lock in getInstance ensures one instance is
     * created and that other threads see it fully constructed.
     */
    private volatile static ActivityLifecycleHelper singleton = null  ;

    private ActivityLifecycleHelper(){}

    /**
     * Starts as foreground before any callback has run, and changes only when the started count
     * crosses zero.
     */
    private int currentState = STATE_FOREGROUND;
    public int getCurrentState(){
        return currentState;
    }

    /**
     * A soft reference, so the helper does not keep an activity alive. getCurrentActivity returns
     * null before any activity is created or after the reference is cleared. It is set in
     * onActivityCreated, so it holds the latest created activity, which is not necessarily the
     * visible one.
     */
    private SoftReference<Activity> mCurrentActivity = null;
    private int mStartedActivityCount = 0;

    public static ActivityLifecycleHelper getInstance() {
        if (singleton == null) {
            synchronized (ActivityLifecycleHelper.class) {
                if (singleton == null) {
                    singleton = new ActivityLifecycleHelper();
                }
            }
        }
        return singleton;
    }

    public Activity getCurrentActivity() {
        SoftReference<Activity> currentActivity = mCurrentActivity;
        if (null == currentActivity) {
            return null;
        }
        return currentActivity.get();
    }

    public void registerActivityLifecycleCallbacks(final AppStateChangeListener appStateChangeListener) {
        Application.App.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = new SoftReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: the first activity starts and the count goes from 0 to 1, so foreground
                // is reported. A second activity starts, 1 to 2, and nothing is reported. Stopping
                // them goes 2 to 1, then 1 to 0, which reports background.
                if (mStartedActivityCount == 0) {
                    currentState = STATE_FOREGROUND;
                    appStateChangeListener.appTurnIntoForeground();
                }

                ++mStartedActivityCount;
            }

            @Override
            public void onActivityStopped(Activity activity) {

                --mStartedActivityCount;

                /**
                 * 只有所有Activity都stop了，才是像真正正切换到后台
                 */
                if (mStartedActivityCount == 0) { //切换到后台
                    currentState = STATE_BACKGROUND;
                    appStateChangeListener.appTurnIntoBackGround();
                }
            }
        });
    }


//--------------------------------------interface-----------------------------------------------//


    /**
     * App IOnFront or OnBackground Listener
     */
    public interface AppStateChangeListener{
        void appTurnIntoForeground(); //app切到前台
        void appTurnIntoBackGround(); //app切到后台
    }


//---------------------------------class SimpleActivityLifecycleCallbacks------------------------------------//


    private class SimpleActivityLifecycleCallbacks  implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }



}
