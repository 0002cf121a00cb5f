package com.obsalio.mobile;

import android.content.Context;

import java.util.List;

/**
 * Background task, run without a callback, that deletes the device's server registration, or only
 * the given tags when the list is non-empty, through PushManager.unregisterDevice.
 */
final class UnregisterTask extends AsyncCallbackTask {
	final Context context;
	final String registrationId;
	final List tags;

	UnregisterTask(final Context context, final String registrationId, final List tags) {
		super(null);
		this.context = context;
		this.registrationId = registrationId;
		this.tags = tags;
	}

	@Override
	public final Object compute() throws ObsalioException {
		PushManager.unregisterDevice(context, registrationId, tags);
		return null;
	}
}
