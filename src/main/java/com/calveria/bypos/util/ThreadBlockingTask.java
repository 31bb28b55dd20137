/*
 * Blocks the calling thread on a worker that runs doInBackground. It then either rethrows the
 * worker's failure or posts onPostExecute to the main looper.
 */
package com.calveria.bypos.util;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask 式的任务，但 execute() 会阻塞调用线程：
 * onPreExecute 在调用线程执行；doInBackground 在工作线程执行，execute() 等它结束才返回，
 * 所以返回后 doInBackground 写入的字段已可读；onPostExecute 随后投递到主线程执行
 * （与 AsyncTask 一样不会在 execute() 内部回调，对话框在 onCreate 里发起任务时已处于显示状态）。
 * doInBackground 抛出的异常在调用线程重新抛出。
 */
public abstract class ThreadBlockingTask<Params, Progress, Result> {

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public ThreadBlockingTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        // One-element arrays let the anonymous Runnable pass back its result and error, because it
        // may capture only effectively final locals. join() makes the worker's writes visible
        // here.
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        // The worker thread is named after the concrete subclass, so it can be identified in
        // thread dumps.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = doInBackground(params);
                } catch (Throwable t) {
                    error[0] = t;
                }
            }
        }, getClass().getName());
        worker.start();
        boolean interrupted = false;
        // join is retried after each interrupt, so the method never returns before the worker
        // ends. The interrupt flag is restored on the caller's thread afterwards.
        while (worker.isAlive()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // Unchecked throwables propagate unchanged, and checked ones are wrapped in
        // RuntimeException. In every failure case onPostExecute is not posted.
        if (error[0] instanceof RuntimeException) {
            throw (RuntimeException) error[0];
        } else if (error[0] instanceof Error) {
            throw (Error) error[0];
        } else if (error[0] != null) {
            throw new RuntimeException(error[0]);
        }
        // The callback is posted rather than called, so it runs after the current main-thread
        // message even when execute was called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                onPostExecute((Result) result[0]);
            }
        });
        return this;
    }
}
