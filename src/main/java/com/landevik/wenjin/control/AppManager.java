/*
 * Keeps one process-wide stack of open activities, so any screen can close the top one, all but
 * the bottom one, or all of them. addActivity pushes an activity, and the finish methods pop from
 * the top, calling finish() only on an activity that is not already finishing. isAppForeground
 * separately reports whether this package's process runs in the foreground.
 */
package com.landevik.wenjin.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    /**
     * Static, so every caller shares one stack; the bottom element is the first activity added.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public Stack<Activity> getStack() {
        return activityStack;
    }

    /**
     * 结束栈顶的 Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * The activity is removed before finish, so the stack stays in step even when finish() is
     * skipped; null is ignored, and Stack.remove drops only the first matching entry.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈底(主页)之上的所有 Activity
     */
    public void finishActivityList() {
        // Each pass finishes the top entry and removes it, so with 4 entries the loop runs 3 times
        // and leaves the bottom one.
        while (activityStack.size() > 1) {
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Only the process named after this package is checked; if it is not listed, the result is
        // false.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
