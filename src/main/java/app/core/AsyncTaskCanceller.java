/*
 * Runnable that cancels the held AsyncTask, with interruption, only while its status is RUNNING.
 */
package app.core;

import android.os.AsyncTask;

public class AsyncTaskCanceller implements Runnable {
    public AsyncTask task;
    public AsyncTaskCanceller(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(task.getStatus()==AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }
}
