/*
 * Receives the application's activity lifecycle callbacks and tracks the most recently created or
 * resumed activity. It forwards pause and resume to signals. The current activity is guarded by
 * this object's lock, and the signals dispatch outside it, so handlers can call
 * getCurrentActivity.
 */
package com.gardevo.pcnetandroid.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the app's activities: which one is current, and when one pauses or resumes.
 */
@Singleton
public class ActivityLifecycleService implements Application.ActivityLifecycleCallbacks {
    /**
     * Null before the first activity is created, and again after the tracked one is destroyed.
     */
    private Activity _currentActivity = null;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;

    @Inject
    public ActivityLifecycleService(SignalFactory signalFactory) {
        _activityPausedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
    }

    public synchronized Activity getCurrentActivity() {
        return _currentActivity;
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        _currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            _currentActivity = activity;
        }
        // Dispatched after the current activity is updated, so resume handlers already see it as
        // current.
        _activityResumedSignal.dispatch(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing leaves the current activity unchanged; it stays current until another activity
        // is created or resumed, or until it is destroyed.
        _activityPausedSignal.dispatch(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field. Destroying an older activity after a newer
        // one became current leaves the newer one in place.
        if (_currentActivity == activity) {
            _currentActivity = null;
        }
    }
}
