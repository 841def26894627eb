/*
 * Subclasses supply doWork. execute hands a TaskRunnable to th0.a.d and returns its
 * ListenableFuture. That runnable stores its running thread in worker before calling doWork.
 */
package ads;

import com.google.android.gms.internal.ads.th0;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class BackgroundTask {
    private final Runnable runnable = new TaskRunnable(this);
    private volatile Thread worker;

    public abstract void doWork();

    public ListenableFuture execute() {
        return th0.a.d(this.runnable);
    }

    static void assignWorker(BackgroundTask taskImpl, Thread thread) {
        taskImpl.worker = thread;
    }
}
