/*
 * Background task, run without a callback, that sends the device's registration id and tags to the
 * push server, and removes the local registration when the server does not confirm it with code
 * 1000.
 */
package com.obsalio.mobile;

import android.content.Context;

import java.util.List;

final class RegisterTask extends AsyncCallbackTask {
	final Context context;
	final String registrationId;
	final List tags;
	final boolean overrideTags;

	RegisterTask(final Context context, final String registrationId, final List tags, final boolean overrideTags) {
		super(null);
		this.context = context;
		this.registrationId = registrationId;
		this.tags = tags;
		this.overrideTags = overrideTags;
	}

	@Override
	public final Object compute() throws ObsalioException {
		//add device registration
		if (!PushManager.sendRegistration(context, registrationId, tags)) {
			DeviceUtils.unregister(context);
		}
		return null;
	}
}
