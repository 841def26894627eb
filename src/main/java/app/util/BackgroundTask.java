/*
 * Runs a piece of work off the main thread and hands its result to a callback on the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Work<T> {
        T run();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    /** The same callback under the name the setup wizard uses. */
    public interface ResultListener extends Callback<Object> {
    }

    public void execute(Work<T> work, Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T result = work.run();
            main.post(() -> callback.onResult(result));
        });
    }
}
