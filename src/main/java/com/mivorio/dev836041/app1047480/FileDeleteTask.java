/*
 * Runs the deletes on a background thread in doInBackground and hands their combined result to the
 * callback on the main thread in onPostExecute.
 */
package com.mivorio.dev836041.app1047480;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then reports on it whether all went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A path that no longer exists counts as deleted. Because &= does not short-circuit,
            // every path is still tried after a failure. For example, three paths where only the
            // second fails give false.
            success &= !file.exists() || file.delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleted(success);
    }
}
