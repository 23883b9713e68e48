/*
 * Tracks every live Activity and the one most recently created, started or resumed, and forwards
 * each lifecycle, result, permission and configuration callback to registered listeners. One eager
 * instance holds the activity list, the top activity and the listener list, and the static lookups
 * read from it. When no top activity is recorded yet, getTopActivity seeds the state itself: it
 * replays created and resumed events for an activity found by BRUtils, then registers the instance
 * with the Application so later callbacks arrive. Both lists are copy-on-write, so listeners can
 * add or remove themselves while being notified.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class BRLifecycle implements BRLifecycleListener {

    public static BRLifecycle getInstance() {
        return instance;
    }

    public static Activity getTopActivity() {
        // 判断当前顶部的 Activity 有没有被清空，发现没有监听到当前 Activity 的生命周期
        if (BRUtils.isEmpty(getInstance().topActivity)) {
            // 手动为 BRLifecycle 注入当前 Activity
            // Throws NullPointerException if no activity was found, before anything is recorded.
            Activity topActivity = Objects.requireNonNull(BRUtils.invokeActivity());
            // Created is replayed before resumed, the same order the platform uses, so the
            // activity joins the list and listeners see a normal sequence.
            getInstance().onActivityCreated(topActivity, new Bundle());
            getInstance().onActivityResumed(topActivity);
            // Without this registration no later activity change would reach the instance, and
            // topActivity would stay fixed on this one.
            topActivity.getApplication().registerActivityLifecycleCallbacks(getInstance());
        }
        return getInstance().topActivity;
    }

    /**
     * 通过类名查找 Activity 对象
     */
    public static Activity findActivity(String name) {
        // Matches on the fully qualified class name, so when several instances of one class are
        // alive the first one created wins. With no match it falls back to the top activity, which
        // may be of a different class.
        for (Activity activity : getInstance().activities) {
            if (TextUtils.equals(activity.getClass().getName(), name)) {
                return activity;
            }
        }
        return getTopActivity();
    }

    /**
     * Created with the class, so getInstance never returns null and needs no locking.
     */
    private static BRLifecycle instance = new BRLifecycle();

    /**
     * Set on created, started and resumed, never on paused or stopped. Reset to null when this
     * activity is destroyed, until another event or getTopActivity fills it again.
     */
    private Activity topActivity;
    /**
     * Kept in creation order, with each activity at most once; entries leave only in
     * onActivityDestroyed.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    private BRLifecycle() { }

    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Only asks each activity to finish. The list shrinks later as destroy callbacks arrive, and
     * the copy-on-write snapshot keeps this loop unaffected by those removals.
     */
    public void clearActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public final void addOnLifecycleListener(BRLifecycleListener listener) {
        // Listeners that BRUtils counts as empty, and ones already present, are skipped, so each
        // listener gets each event once.
        if (BRUtils.isNotEmpty(listener) && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeLifecycleListener(BRLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("%s: %s", activity, savedInstanceState);
        topActivity = activity;
        // The contains check keeps an activity that is reported as created more than once from
        // appearing twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("%s", activity);
        topActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("%s", activity);
        topActivity = activity;
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause and stop leave topActivity as it is, so a paused activity stays top until another
        // starts or resumes or it is destroyed.
        BRLogger.d("%s", activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("%s", activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("%s: %s", activity, outState);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("%s", activity);
        // A destroyed top activity is dropped, so the next getTopActivity looks again.
        if (topActivity == activity) topActivity = null;
        activities.remove(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the lifecycle events above, this and the next two callbacks change no tracked
        // state; they are only passed on.
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }

    /**
     * Gives every callback an empty body, so a subclass overrides only the events it needs.
     */
    public static class SampleLifecycle implements BRLifecycleListener {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) { }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) { }

        @Override
        public void onConfiguration(Configuration newConfig) { }
    }
}
