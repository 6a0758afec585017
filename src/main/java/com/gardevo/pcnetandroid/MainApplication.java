/*
 * Creates the Dagger object graph from ApplicationModule when the process starts and keeps both
 * the graph and the application in statics. It also registers the graph's ActivityLifecycleService
 * for activity callbacks, so the current activity can be asked for from anywhere.
 */
package com.gardevo.pcnetandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.gardevo.pcnetandroid.utils.ActivityLifecycleService;
import com.gardevo.pcnetandroid.utils.Version;

import dagger.ObjectGraph;

/**
 * Builds the application's object graph at start and follows its activities.
 */
public class MainApplication extends Application {
    public static final Version VIEWER_VERSION = new Version(1, 0);

    private static MainApplication _application;

    private ObjectGraph _applicationGraph;
    private ActivityLifecycleService _activityLifecycleService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the graph is built, so the static accessors already work while the graph is
        // created.
        _application = this;
        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
        _activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
        registerActivityLifecycleCallbacks(_activityLifecycleService);
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application;
    }

    public static Activity getCurrentActivity() {
        // Returns whatever the lifecycle service reports, and only works once onCreate has run.
        return _application._activityLifecycleService.getCurrentActivity();
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }
}
