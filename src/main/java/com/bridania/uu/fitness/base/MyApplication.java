package com.bridania.uu.fitness.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the screens of the login chain so that a later screen can close them all.
 */
public class MyApplication extends Application {
    private final List<Activity> mTempActivities = new ArrayList<Activity>();

    public void addTempActivityInBackStack(Activity activity) {
        mTempActivities.add(activity);
    }

    public void clearTempActivityInBackStack() {
        for (Activity activity : mTempActivities) {
            activity.finish();
        }
        mTempActivities.clear();
    }
}
