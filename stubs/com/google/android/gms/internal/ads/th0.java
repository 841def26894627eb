/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the holder of the SDK's background executor. a.d(runnable) runs the
 * runnable on a background thread and returns its future.
 */
package com.google.android.gms.internal.ads;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class th0 {
    public static final th0 a = new th0();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AdWorker");
        thread.setDaemon(true);
        return thread;
    });

    private th0() {
    }

    public ListenableFuture<?> d(Runnable runnable) {
        Task task = new Task(runnable);
        executor.execute(task);
        return task;
    }

    /** A future whose listeners run once it is done. */
    private static final class Task extends FutureTask<Object> implements ListenableFuture<Object> {
        private final List<Runnable> listeners = new ArrayList<>();
        private boolean finished;

        Task(Runnable runnable) {
            super(runnable, null);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            synchronized (listeners) {
                if (!finished) {
                    listeners.add(() -> executor.execute(listener));
                    return;
                }
            }
            executor.execute(listener);
        }

        @Override
        protected void done() {
            List<Runnable> toRun;
            synchronized (listeners) {
                finished = true;
                toRun = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (Runnable listener : toRun) {
                listener.run();
            }
        }
    }
}
