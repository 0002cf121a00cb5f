package com.obsalio.mobile;

/**
 * Obsalio Mobile Result Callback.
 */
public abstract class ResultCallback {
	/**
	 * Called when results arrive.
	 */
	public abstract void onSuccess(Object result);

	/**
	 * Called when an error occurred.
	 */
	public abstract void onError(ObsalioException exception);
}
