/*
 * Subclasses supply compute, which runs in doInBackground; its result or its thrown exception is
 * kept in fields and passed to the callback in onPostExecute, so each run calls exactly one of
 * onSuccess and onError.
 */
package com.obsalio.mobile;

import android.os.AsyncTask;

/**
 * Runs compute off the main thread and reports on the main thread. Only ObsalioException reaches
 * onError; other exceptions escape doInBackground.
 */
@SuppressWarnings("rawtypes")
abstract class AsyncCallbackTask extends AsyncTask<Void, Void, Void>
{
    private ResultCallback callback;
    private ObsalioException error;
    private Object result;

    AsyncCallbackTask(ResultCallback callback)
    {
      this.callback = callback;
      this.error = null;
      this.result = null;
    }

    static void execute(AsyncCallbackTask task)
    {
        // Runs on AsyncTask's default executor; as with any AsyncTask, one task instance can be
        // executed only once.
        task.execute(new Void[0]);
    }

    public abstract Object compute()
            throws ObsalioException;

    @Override
    protected Void doInBackground(Void[] paramArrayOfVoid)
    {
      try
      {
          this.result = compute();
          return null;
      }
      catch (ObsalioException localObsalioException)
      {
         this.error = localObsalioException;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // Without a callback the outcome is discarded.
        if (this.callback != null)
        {
            ResultCallback localResultCallback = this.callback;
            Object localObject = this.result;
            ObsalioException localObsalioException = this.error;
            // A null result with no error still goes to onSuccess.
            if (localObsalioException == null)
            {
                localResultCallback.onSuccess(localObject);
                return;
            }
            localResultCallback.onError(localObsalioException);
        }
    }
}
