/*
 * Keeps one shared, synchronized list of activities. Callers must add and remove activities
 * themselves, and anything never removed stays referenced here. Lookups scan from the newest end.
 */
package com.lz.localgamecmydr.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities in start order; the last one added is the top activity.
 */
public class AppManager {

    private static AppManager mInstance;
    private final List<Activity> mActivityList = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppManager();
        }
        return mInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Nulls and duplicates are skipped, so each activity appears at most once.
        if (activity != null && !mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * The most recently added live instance of that class, or null.
     */
    public synchronized Activity getActivity(Class<?> cls) {
        // Scanning backwards returns the newest match when several instances of one class are
        // live.
        for (int i = mActivityList.size() - 1; i >= 0; i--) {
            Activity activity = mActivityList.get(i);
            // Only an exact class match counts; an instance of a subclass of cls is not returned.
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public synchronized Activity getTopActivity() {
        if (mActivityList.isEmpty()) {
            return null;
        }
        return mActivityList.get(mActivityList.size() - 1);
    }
}
