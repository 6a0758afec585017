/*
 * Hands runnables to a cached thread pool, which reuses idle threads and creates new ones when
 * none is free.
 */
package com.gardevo.pcnetandroid.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs operations off the main thread, on daemon threads.
 */
@Singleton
public class BackgroundExecutor implements java.util.concurrent.Executor {
    private final ExecutorService _executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "background");
            // Daemon threads do not keep the JVM alive while work is still pending.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
