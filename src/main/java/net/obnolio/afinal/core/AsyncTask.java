/*
 * Runs doInBackground on a shared pool of daemon worker threads and reports the outcome on the
 * main thread. Each instance wraps one FutureTask: execute stores the params and submits that
 * task, and the task's done() posts a Runnable to a main-looper Handler. That Runnable calls
 * onCancelled or onPostExecute, depending on the cancelled flag at the moment it runs. cancel sets
 * the flag before cancelling the future, and execute may be called only once per instance.
 */
package net.obnolio.afinal.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Same contract as android.os.AsyncTask: doInBackground runs on a worker thread, onPreExecute
 * on the caller's thread, onPostExecute or (once cancelled) onCancelled on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * A cached pool starts a thread for each task that finds no idle thread and reuses idle ones.
     * Daemon threads keep the pool from holding the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "afinal AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Bound to the main looper, so the posted callbacks run on the main thread whichever thread
     * called execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Params[] params;
    private boolean executed;

    /**
     * call() reads the params field, which execute sets before submitting the task; handing the
     * task to the executor makes that write visible to the worker thread.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            return doInBackground(params);
        }
    }) {
        @Override
        protected void done() {
            // Stays null when the task was cancelled or interrupted, so onCancelled never sees a
            // result.
            Result result = null;
            try {
                result = get();
            } catch (CancellationException e) {
                // delivered as onCancelled
            } catch (InterruptedException e) {
                // delivered as onCancelled
            } catch (ExecutionException e) {
                // Thrown from done() on the worker thread, so nothing is posted: neither
                // onPostExecute nor onCancelled runs when doInBackground throws.
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
            final Result posted = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the Runnable runs. A cancel that lands after
                    // doInBackground has finished, but before this runs, still leads to
                    // onCancelled.
                    if (isCancelled()) {
                        onCancelled();
                    } else {
                        onPostExecute(posted);
                    }
                }
            });
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Set before future.cancel, because cancelling runs done() at once and its posted Runnable
        // must find the flag true.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        if (executed) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        executed = true;
        onPreExecute();
        this.params = params;
        EXECUTOR.execute(future);
        return this;
    }
}
