/*
 * Background task that loads this device's server-side push registration (location, tags and
 * custom fields) into a RequestConfig built from the stored registration id, and returns that
 * config as the callback result.
 */
package com.obsalio.mobile;

import android.content.Context;

final class DeviceInfoTask extends AsyncCallbackTask {
	final Context context;

	DeviceInfoTask(ResultCallback cb, Context context) {
		super(cb);
		this.context = context;
	}

	@Override
	public final Object compute() throws ObsalioException {
		RequestConfig rc = new RequestConfig(context, PushManager.getRegistrationId(context));
		if (context == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Context cannot be null");
		}
		else if (!PushManager.isDeviceRegistered(context)) {
			throw new ObsalioException(ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "This device is not registered");
		}
		else {
			PushManager.fetchDeviceDetails(rc);
			return rc;
		}
	}
}
