package com.beldario.appid1585.map_module;

import android.os.AsyncTask;

/**
 * AsyncTask whose background work may fail without ending the app: whatever runInBackground
 * throws is kept, the result is then null, and onPostExecute asks hasError() and getError().
 * Its tasks take no parameters, so runInBackground gets a Void[] of the same length.
 */
abstract class ErrorAwareAsyncTask extends AsyncTask<Object, Object, Object> {

    private Throwable error;

    protected abstract Object runInBackground(Object[] params);

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            return runInBackground(new Void[params == null ? 0 : params.length]);
        } catch (Throwable t) {
            error = t;
            return null;
        }
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}
