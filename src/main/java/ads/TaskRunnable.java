/*
 * Runnable that stores the current thread on its BackgroundTask as worker, then runs that task's
 * doWork.
 */
package ads;

final class TaskRunnable implements Runnable {
    final BackgroundTask task;

    @Override
    public final void run() {
        BackgroundTask.assignWorker(this.task, Thread.currentThread());
        this.task.doWork();
    }

    TaskRunnable(BackgroundTask taskImpl) {
        this.task = taskImpl;
    }
}
