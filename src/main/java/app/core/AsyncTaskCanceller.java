package app.core;

import android.os.AsyncTask;

public class AsyncTaskCanceller implements Runnable {
    public AsyncTask at;
    public AsyncTaskCanceller(AsyncTask at) {
        this.at = at;
    }

    @Override
    public void run() {
        // Only a running task is cancelled, with interruption allowed; pending or finished tasks
        // are left as they are.
        if(at.getStatus()==AsyncTask.Status.RUNNING){
            at.cancel(true);
        }
    }
}
