/*
 * Background task that resolves one push id to its notification JSON through
 * PushManager.fetchPushDetails and returns that JSON as the callback result.
 */
package com.obsalio.mobile;

final class PushDetailTask extends AsyncCallbackTask {
	final String pushId;

	PushDetailTask(final ResultCallback cb, final String pushId) {
		super(cb);
		this.pushId = pushId;
	}

	@Override
	public final Object compute() throws ObsalioException {
		return PushManager.fetchPushDetails(this.pushId);
	}
}
