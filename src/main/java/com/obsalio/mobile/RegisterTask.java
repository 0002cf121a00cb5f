package com.obsalio.mobile;

import android.content.Context;

import java.util.List;

/**
 * Background job that resends an existing registration id to the server.
 */
final class RegisterTask extends AsyncCallbackTask {
	final Context context;
	final String senderId;
	final List tags;
	final boolean overrideTags;

	RegisterTask(final Context context, final String senderId, final List tags, final boolean overrideTags) {
		super((ResultCallback) null);
		this.context = context;
		this.senderId = senderId;
		this.tags = tags;
		this.overrideTags = overrideTags;
	}

	@Override
	public final Object compute() throws ObsalioException {
		//add device registration
		if (!PushManager.sendRegistration(context, senderId, tags)) {
			DeviceUtils.unregister(context);
		}
		return null;
	}
}
