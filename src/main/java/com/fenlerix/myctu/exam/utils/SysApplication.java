/*
 * Singleton list of activities: addActivity appends each one given, and exit() finishes every
 * listed activity in insertion order, then empties the list so a later exit() does not finish them
 * again.
 */
package com.fenlerix.myctu.exam.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities added to it so exit() can finish them all.
 */
public class SysApplication {

    private static SysApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    private SysApplication() {
    }

    public static SysApplication getInstance() {
        // Created on the first call; later calls return the same object and the same list.
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 结束所有已添加的Activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
