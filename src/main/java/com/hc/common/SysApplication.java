package com.hc.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps track of registered activities. References are weak, so a registered activity that has
 * been destroyed is not kept alive; such entries are dropped on the next addActivity.
 */
public class SysApplication {

    private static SysApplication _instance;

    private final LinkedList<WeakReference<Activity>> _activityList = new LinkedList<WeakReference<Activity>>();

    private SysApplication() {
    }

    public static synchronized SysApplication getInstance() {
        if (_instance == null) {
            _instance = new SysApplication();
        }
        return _instance;
    }

    public synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = _activityList.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        _activityList.add(new WeakReference<Activity>(activity));
    }
}
