/*
 * Static entry point for push notifications: it checks the manifest and the device, keeps
 * registration settings in static fields, and calls the push REST API to register, unregister,
 * read device details and fetch notification content. register and registerWith copy the config's
 * sender id, tag list, override flag, custom fields and location into the static fields that
 * sendRegistration reads later, so registerWith has to run before a RegisterTask sends anything.
 * Network work runs on background tasks (RegisterTask, UnregisterTask, DeviceInfoTask,
 * PushDetailTask), which call back into the package-private methods here. showRichPush shows RICH
 * and URLPUSH notifications in a web view inside the launching activity and posts a read event for
 * them.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obsalio.mobile.util.EventValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushManager {
	/**
	 * Custom fields from the last registerWith, sent as customFields on registration; a config
	 * without extras keeps the value from an earlier call.
	 */
	static JSONObject customFields;
	/**
	 * Activity class from the last registerWith; its name is persisted in LocalSession during
	 * registration.
	 */
	static Class activityClass;
	/**
	 * Location taken from the config's handler field; sendRegistration sends it as latestLocation
	 * when it is not null.
	 */
	static GeoPoint location;
	static RichPush currentPush;
	static String senderId;
	/**
	 * A raw notification response that fetchPushDetails uses at most once; it is cleared as soon
	 * as it is read, whether or not its id matches.
	 */
	static String pendingPushJson = null;
	/**
	 * Copied from the config's enabled flag and sent as the string "true" or "false".
	 */
	static boolean overrideTags = false;
	static boolean pushEnabled = true;
	/**
	 * Tags from the last registerWith; RegisterTask receives this list when it is started.
	 */
	static List segmentTags;

	/**
	 * Runs DeviceInfoTask in the background; cb receives the RequestConfig that task returns.
	 */
	public static void fetchDeviceInfo(final Context context, ResultCallback cb) {
		AsyncCallbackTask.execute(new DeviceInfoTask(cb, context));
	}

	/**
	 * Registers the device for getting Push Notifications.
	 *
	 * @param tgtClass Is your main activity class.
	 *
	 */
	public static void register(final Context context, final String senderId, final Class tgtClass) throws ObsalioException {
		if (senderId == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Sender Id cannot be null!");
		}
		registerWith(new RequestConfig(context, senderId, tgtClass));
	}

	/**
	 * Validates the config and copies it into the static state, then either starts platform
	 * registration or sends an existing registration id to the server in a RegisterTask.
	 */
	public static void registerWith(final RequestConfig rc) throws ObsalioException {
		if (rc.targetClass == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Activity Class cannot be null");
		}
		if (rc.key == null) {
			throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Sender Id cannot be null");
		}

		// A non-empty tag list is accepted only after requireServiceAllowed passes for
		// PUSH_SEGMENTATION.
		if (rc.items != null && !rc.items.isEmpty()) {
			AppConfig.requireServiceAllowed("PUSH_SEGMENTATION");
		}

		final Context context = rc.context;
		final PackageManager pm = context.getPackageManager();
		// The manifest checks are skipped when no PackageManager is available; each query resolves
		// an explicit intent for one component, so an empty result means that component is not
		// declared.
		if (pm != null) {
			if (pm.queryIntentServices(new Intent(context, ObsalioIntentService.class), PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				throw new ObsalioException(ErrorCode.EC_PUSH_ERROR, "You did not include ObsalioIntentService definition in your application. The device is not registered, please add this line to Manifest.xml file: <service android:name=\"com.obsalio.mobile.ObsalioIntentService\" />");
			}

			if (pm.queryBroadcastReceivers(new Intent(context, ObsalioBroadcastReceiver.class), PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
				throw new ObsalioException(ErrorCode.EC_PUSH_ERROR, "You did not include ObsalioBroadcastReceiver definition in your application. The device is not registered, please add this definition to Manifest.xml file.");
			}
		}

		// The static state is overwritten only after the manifest checks pass, so a failed check
		// keeps the previous settings.
		senderId = rc.key;
		overrideTags = rc.enabled;
		activityClass = rc.targetClass;
		if (rc.extras != null) {
			customFields = new JSONObject(rc.extras);
		}
		segmentTags = rc.items;
		location = rc.handler;

		// check Android version, it should be at least API level 8
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
			PackageManager packMan = context.getPackageManager();
			try {
				packMan.getPackageInfo("com.google.android.gsf", 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
			}
		}
		catch (Exception ex) {
			// Every failure in the block above, including the API level check, is reported with
			// this same error and message.
			throw new ObsalioException(ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have package: com.google.android.gsf");
		}

		// check permissions
		try {
			DeviceUtils.checkPermissions(context);
		}
		catch (Exception exc) {
			// Whatever checkPermissions throws is replaced by one not-registered error.
			throw new ObsalioException(ErrorCode.EC_PUSH_DEVICE_NOT_REGISTERED, "Device does not have necessary permissions!");
		}

		final String registrationId = DeviceUtils.getRegistrationId(context);

		final String activityName = activityClass.getName();
		// Activity name is persisted before registering so it is available to code that later
		// reads ObsalioPushActivity/class.
		LocalSession.getInstance(context).put("ObsalioPushActivity", "class", activityName);

		// If there is no stored registration id, or the SDK is configured as integrated, platform
		// registration starts with the sender id; otherwise the existing id is sent to the server
		// in the background.
		if (!EventValidator.hasText(registrationId) || SdkConfig.getInstance().getIntegrated()) {
			DeviceUtils.register(context, new String[] { senderId });
		}
		else {
			// The task is given the values this call just set, so a later registerWith that
			// replaces the static fields does not change what it sends.
			final List items = segmentTags;
			final boolean myOverrideTags = overrideTags;
			AsyncCallbackTask.execute(new RegisterTask(context, registrationId, items, myOverrideTags));
		}
	}

	/**
	 * Compares the push type from ObsalioIntentService.getPushType against the two types that are
	 * shown in a web view.
	 */
	public static boolean isRichOrUrlPush() {
		final String pushType = ObsalioIntentService.getPushType();
		return pushType != null && (pushType.equals("URLPUSH") || pushType.equals("RICH"));
	}

	/**
	 * Shows the current rich push without adding any JavaScript interface.
	 */
	public static boolean showRichPush(final Activity activity) {
		return showRichPush(activity, new ArrayList());
	}

	/**
	 * Only acts when the current push type is RICH or URLPUSH and the launching intent carries
	 * obsalio_pushId; otherwise returns false without touching the activity.
	 */
	private static boolean showRichPush(final Activity activity, final List jsBindings) {
		if (isRichOrUrlPush()) {
			final Bundle extras = activity.getIntent().getExtras();
			if (extras != null && extras.containsKey("obsalio_pushId")) {
				final String pushId = extras.getString("obsalio_pushId");
				// The web view fills the activity's content view and is added on top of whatever
				// is already there.
				final WebView webView = new WebView(activity);

				// Each binding key becomes the JavaScript name of its value
				// object.
				for (final Iterator i = jsBindings.iterator(); i.hasNext();) {
					final KeyValue bnd = (KeyValue) i.next();
					webView.addJavascriptInterface(bnd.value, bnd.key);
				}

				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				// Keeps the soft keyboard hidden while the push page is shown.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				final ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
				vg.addView(webView, params);

				// Exposes this web view to ObsalioActivity through a static field; the previous
				// one is replaced.
				ObsalioActivity.webView = webView;
				final ProgressDialog pd = new ProgressDialog(webView.getContext());
				pd.setCancelable(true);
				pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Loading...");
				pd.show();

				// PushDetailTask fetches the notification JSON in the background and passes it to
				// WebViewLoader, which also receives the spinner shown above.
				final ResultCallback callBack = new WebViewLoader(webView, pushId, pd);
				AsyncCallbackTask.execute(new PushDetailTask(callBack, pushId));

				// Returns true only when the read event is posted; if building or posting the
				// event throws, the web view has already been shown but the method goes on to
				// return false.
				try {
					final JSONObject pushIdListEvent = new JSONObject();
					// For push id p1 the payload is {"pushIdList":["p1"]}.
					pushIdListEvent.put("pushIdList", new JSONArray(Arrays.asList(new String[] { pushId })));
					ObsalioEvent.postEvent("nm:PushReadEvent", pushIdListEvent);
					return true;
				}
				catch (Exception exc) {
					Logger.warningWithThrowable("ObsalioPushService", "Error when sending push read event.", exc);
				}
			}
		}
		return false;
	}

	public static boolean isDeviceRegistered(Context context) {
		return DeviceUtils.isRegistered(context);
	}

	static boolean sendRegistration(Context context, final String registrationId, final List items) throws ObsalioException {
		SdkBootstrap.setAppContext(context);
		// Fails before any request is sent when no API key is set or PUSH_BROADCAST is not
		// allowed.
		SdkBootstrap.checkApiKeySet();
		AppConfig.requireServiceAllowed("PUSH_BROADCAST");

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = null;
		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", DeviceIdProvider.getSessionId());
			jsonObj.put("registrationId", registrationId);
			jsonObj.put("iid", SdkBootstrap.getInstallId());
			// Offset in hours including daylight saving; for example, ZONE_OFFSET 19800000 plus
			// DST_OFFSET 0 gives 19800000 / 3600000 = 5.5, sent as "5.5".
			final float timeZoneHourOffset = (float)(Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET)) / (60 * 60 * 1000);
			jsonObj.put("timeZoneHourOffset", "" + timeZoneHourOffset);
			jsonObj.put("platform", "ANDROID");
			jsonObj.put("did", SdkBootstrap.getDeviceId());
			jsonObj.put("overrideTags", (overrideTags ? "true" : "false"));
			// Devices on API level 16 (JELLY_BEAN) or later are reported as interactive.
			jsonObj.put("isInteractive", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "true" : "false"));

			if (location != null) {
				// Sent as a two-element array with latitude first.
				List locList = new ArrayList();
				locList.add(location.getLatitude());
				locList.add(location.getLongitude());
				jsonObj.put("latestLocation", new JSONArray(locList));
			}

			if (customFields != null) {
				jsonObj.put("customFields", customFields);
			}

			// put Android version tag
			final List segmenations = new ArrayList();
			// The automatic app-version and phone/tablet tags are added only when segmentation is
			// allowed; a failed package lookup drops just the version tag.
			if (AppConfig.isServiceAllowed("PUSH_SEGMENTATION")) {
				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					segmenations.add("Android AppVersion:" + pInfo.versionName);
				}
				catch (PackageManager.NameNotFoundException e) {
					Logger.warn("ObsalioPushService", "Error when reading package name, device is not registered to app version automatically");
				}

				//add tablet or phone tag
				if (DeviceUtils.isTablet(context)) {
					segmenations.add("Android Tablet");
				}
				else {
					segmenations.add("Android Phone");
				}
			}

			//add custom tags
			if (items != null && items.size() > 0) {
				for (final Iterator i = items.iterator(); i.hasNext();) {
					final String tagItem = (String) i.next();
					if (EventValidator.hasText(tagItem)) {
						segmenations.add(tagItem);
					}
				}
			}

			// The tags key is left out when no tag was collected.
			if (segmenations.size() > 0) {
				jsonObj.put("tags", new JSONArray(segmenations));
			}

			final String key = SdkBootstrap.getApiKey();
			httpPost = new HttpPost(ApiUrls.pushApiUrl + "/" + "1.4" + "/registration");
			httpPost.setHeader("X-obsalio-api-key", key);
			httpPost.addHeader("X-obsalio-sdk", "android");
			httpPost.addHeader("X-obsalio-sdk-version", "2.9.1");
			httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");

			final StringEntity casted = new StringEntity(jsonObj.toString(), "UTF-8");
			httpPost.setEntity(casted);

			// Sends the registration body; the HTTP status and the JSON code are both checked
			// below.
			final HttpResponse httpResp = httpClient.execute(httpPost);

			if (httpResp == null) {
				throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Response of register push notification method is null");
			}
			final int responseCode = httpResp.getStatusLine().getStatusCode();
			final HttpEntity responseEntity = httpResp.getEntity();
			// A response with no entity skips both the status check and the code check, so the
			// method returns false.
			if (responseEntity != null) {
				final String jsonStr = EventValidator.readStream(responseEntity.getContent());
				final JSONObject jsonObject = new JSONObject(jsonStr);
				// Responses other than 200 become protocol errors, using the server's message when
				// the body has one.
				if (responseCode != HttpStatus.SC_OK) {
					if (jsonObject.has("message")) {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, jsonObject.getString("message"));
					}
					else {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while registering device with HTTP Code : " + responseCode);
					}
				}
				// A 200 with code 1000 marks the device as registered on the server and clears the
				// unregister flag that a full unregisterDevice sets; any other code returns false.
				if (jsonObject.getInt("code") == 1000) {
					DeviceUtils.setRegisteredOnServer(context, true);
					LocalSession.getInstance(context).put("pushSettings", "unregister_called", Boolean.valueOf(false));
					return true;
				}
			}
		}
		catch (IOException e) {
			// An error body that is not JSON also ends up in the JSON handler below instead of as
			// an HTTP error.
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while registering device to get push notification");
		}
		catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of registering device is invalid.");
		}
		finally {
			if (httpPost != null) {
				// abort runs whether the request succeeded or threw; each call creates its own
				// client, so its connection manager is shut down here as well.
				httpPost.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Builds a RichPush for RICH and URLPUSH and a plain PushMessage for any other type, so
	 * pushType must name a PushType constant. Any exception, including a missing required key, is
	 * logged and gives an empty RichPush instead of a partly filled one.
	 */
	static PushMessage convertPushObject(JSONObject pushData) {
		PushMessage tempPush;
		try {
			final PushType type = PushType.valueOf(pushData.getString("pushType"));
			// For RICH the content is the HTML body; for URLPUSH it is the page URL, with a script
			// to inject.
			if (type == PushType.RICH) {
				tempPush = new RichPush();
				if (pushData.has("expirationDate")) {
					((RichPush) tempPush).setExpirationDate(new Date(pushData.getLong("expirationDate")));
				}

				((RichPush) tempPush).setContent(pushData.getString("richPushHtml"));

			}
			else if (type == PushType.URLPUSH) {
				tempPush = new RichPush();
				((RichPush) tempPush).setContent(pushData.getString("urlPushUrl"));
				((RichPush) tempPush).setInjectScript(pushData.getString("injectRichPushScript"));
			}
			else {
				tempPush = new PushMessage();
			}

			// Dates are epoch milliseconds, the value passed to new Date(long).
			if (pushData.has("sendDate")) {
				tempPush.setSendDate(new Date(pushData.getLong("sendDate")));
			}

			if (pushData.has("createDate")) {
				tempPush.setCreateDate(new Date(pushData.getLong("createDate")));
			}

			tempPush.setNotificationId(pushData.getString("notificationId"));
			tempPush.setBody(pushData.getString("message"));
			// Every converted push starts as UNREAD.
			tempPush.setStatus(PushStatus.UNREAD);
			tempPush.setTitle(pushData.getString("title"));
			tempPush.setType(PushType.valueOf(pushData.getString("pushType")));

			// custom json
			if (pushData.has("customJson")) {
				// Unlike eventCustomJson below, an error on any value here is not caught per key;
				// it reaches the outer handler, which discards the whole push.
				final JSONObject jso = pushData.getJSONObject("customJson");
				final Map customFields = new HashMap();

				for (Iterator i = jso.keys(); i.hasNext();) {
					final String key = (String) i.next();
					customFields.put(key, jso.getString(key));
				}
				tempPush.setData(customFields);
			}

			if (pushData.has("eventCustomJson")) {
				final JSONObject jso = pushData.getJSONObject("eventCustomJson");
				final Map customFields = new HashMap();

				// Each key is read inside its own try, so a bad value is logged and skipped while
				// the others are kept as String.valueOf text.
				for (Iterator i = jso.keys(); i.hasNext();) {
					try {
						final String key = (String) i.next();
						customFields.put(key, String.valueOf(jso.get(key)));
					}
					catch (Exception exc23) {
						Logger.errorWithThrowable("ObsalioPushService", "Custom event data can not be read.", exc23);
					}
				}
				tempPush.setExtras(customFields);
			}

			if (pushData.has("category")) {
				tempPush.setCategory(pushData.getString("category"));
			}

			if (pushData.has("pushLogoUrl")) {
				tempPush.setImage(pushData.getString("pushLogoUrl"));
			}
		}

		catch (Exception exc) {
			Logger.errorWithThrowable("ObsalioPushService", "convertPushObject method failed", exc);

			tempPush = new RichPush();
		}

		return tempPush;
	}

	/**
	 * Returns the registration id stored by DeviceUtils.
	 */
	public static String getRegistrationId(Context context) {
		return DeviceUtils.getRegistrationId(context);
	}

	/**
	 * Returns the notification JSON for the id, preferring the queued pendingPushJson when its
	 * notificationId matches; otherwise it requests the notification from the API. An empty
	 * response gives an empty JSONObject, and unparsable text gives EC_INVALID_JSON.
	 */
	static JSONObject fetchPushDetails(final String _gcmid) throws ObsalioException {
		JSONObject jsonResult;
		if (pendingPushJson != null) {
			final String pushJson = pendingPushJson;
			pendingPushJson = null;
			try {
				// The queued text must have the shape
				// {"result":{"notification":{"notificationId":...}}}; any other shape falls
				// through to the server request.
				final JSONObject queuedPush = new JSONObject(pushJson).getJSONObject("result").getJSONObject("notification");
				// _gcmid must not be null here, because equals is called on it.
				if (_gcmid.equals(queuedPush.getString("notificationId"))) {
					jsonResult = queuedPush;
					return jsonResult;
				}
			}
			catch (JSONException exc) {
				// fall back to fetching the notification from the server
			}
		}

		// For id n42 this requests <apiUrl>/push/1.4/notification/n42; from the reply, the whole
		// result object is returned, not a nested notification.
		final String str = HttpConnectionUtils.sendRequest(ApiUrls.apiUrl + "/" + "push" + "/" + "1.4" + "/" + "notification" + "/" + _gcmid, null);

		if (EventValidator.hasText(str)) {
			try {
				final JSONObject result = new JSONObject(str);
				jsonResult = result.getJSONObject("result");
				return jsonResult;
			}
			catch (JSONException e) {
				throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "JSON is invalid.");
			}
		}

		jsonResult = new JSONObject();
		return jsonResult;
	}

	public static void enableInbox() {
		// Checks that an API key is set, then stores the flag in LocalSession using the SDK's app
		// context.
		SdkBootstrap.checkApiKeySet();
		final Context context = SdkBootstrap.getAppContext();
		LocalSession.getInstance(context).put("pushInboxEnabled", "pushInboxEnabled", Boolean.valueOf(true));
	}

	/**
	 * Deletes the server registration for registrationId, or only the given tags when items is non-empty.
	 */
	static void unregisterDevice(final Context context, String registrationId, final List items) throws ObsalioException {
		SdkBootstrap.setAppContext(context);
		SdkBootstrap.checkApiKeySet();
		final HttpClient httpClient = new DefaultHttpClient();
		HttpDelete httpDelete = null;
		try {
			final String apiKey = SdkBootstrap.getApiKey();
			final String baseApiUrl = ApiUrls.pushApiUrl + "/" + "1.4" + "/registration";
			String url = baseApiUrl + "/" + registrationId;

			String tagName = null;
			// With tags, the query carries the tags as a JSON array string plus the session id;
			// for example, items ["a"] gives ?tags=%5B%22a%22%5D&sid=<session id>.
			if (items != null && !items.isEmpty()) {
				final List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				final JSONArray ja = new JSONArray(items);
				tagName = ja.toString();
				nvp.add(new BasicNameValuePair("tags", tagName));
				nvp.add(new BasicNameValuePair("sid", DeviceIdProvider.getSessionId()));
				String query = URLEncodedUtils.format(nvp, "UTF-8");
				query = "?" + query;

				url = url + query;
			}

			httpDelete = new HttpDelete(url);

			httpDelete.setHeader("X-obsalio-api-key", apiKey);
			httpDelete.addHeader("X-obsalio-sdk", "android");
			httpDelete.addHeader("X-obsalio-sdk-version", "2.9.1");
			httpDelete.addHeader("Content-Type", "application/json;charset=UTF-8");

			final HttpResponse httpResp = httpClient.execute(httpDelete);
			if (httpResp == null) {
				throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Response of unregister push notification method is null");
			}
			final int responseCode = httpResp.getStatusLine().getStatusCode();
			final HttpEntity responseEntity = httpResp.getEntity();
			if (responseEntity != null) {
				final String jsonStr = EventValidator.readStream(responseEntity.getContent());
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (responseCode != HttpStatus.SC_OK) {
					if (jsonObject.has("message")) {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, jsonObject.getString("message"));
					}
					else {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while unregistering device with HTTP Code : " + responseCode);
					}
				}
				// Only a full unregister (no tags) that gets code 1000 clears the local
				// registration and records that unregister was called; a delete of tags only
				// leaves the device registered.
				if (jsonObject.getInt("code") == 1000 && tagName == null) {
					DeviceUtils.setRegisteredOnServer(context, false);
					DeviceUtils.unregister(context);
					LocalSession.getInstance(context).put("pushSettings", "unregister_called", Boolean.valueOf(true));
				}
			}
		}
		catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while unregistering device from getting push notification");
		}
		catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of unregistering device is invalid.");
		}
		finally {
			if (httpDelete != null) {
				httpDelete.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Fills rc in place from the server's registration record for rc.tag (location into handler,
	 * tags into items, custom fields into extras) and returns the same object. rc is left
	 * unchanged when the response has no entity, the code is not 1000, or there is no result.
	 */
	static RequestConfig fetchDeviceDetails(final RequestConfig rc) throws ObsalioException {
		SdkBootstrap.checkApiKeySet();
		AppConfig.requireServiceAllowed("PUSH_BROADCAST");

		final HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = null;
		final List items = new ArrayList();
		try {
			final String apiKey = SdkBootstrap.getApiKey();
			final String baseApiUrl = ApiUrls.pushApiUrl + "/" + "1.4" + "/registration";
			final String url = baseApiUrl + "/" + rc.tag;

			httpGet = new HttpGet(url);

			httpGet.setHeader("X-obsalio-api-key", apiKey);
			httpGet.addHeader("Content-Type", "application/json;charset=UTF-8");
			httpGet.addHeader("X-obsalio-sdk", "android");
			httpGet.addHeader("X-obsalio-sdk-version", "2.9.1");

			final HttpResponse httpResp = httpClient.execute(httpGet);

			if (httpResp == null) {
				throw new ObsalioException(ErrorCode.EC_NULL_EXCEPTION, "Response of get device info is null");
			}
			final int responseCode = httpResp.getStatusLine().getStatusCode();
			final HttpEntity responseEntity = httpResp.getEntity();
			if (responseEntity != null) {
				final String jsonStr = EventValidator.readStream(responseEntity.getContent());
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (responseCode != HttpStatus.SC_OK) {
					if (jsonObject.has("message")) {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, jsonObject.getString("message"));
					}
					else {
						throw new ObsalioException(ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, "Http exception occurred while getting device detail with HTTP Code : " + responseCode);
					}
				}
				if (jsonObject.getInt("code") == 1000 && jsonObject.has("result")) {
					final JSONObject resultObj = jsonObject.getJSONObject("result");
					final JSONObject registrationObj = resultObj.getJSONObject("registration");

					//add location object
					if (registrationObj.has("latestLocation") && !registrationObj.isNull("latestLocation")) {
						final JSONObject locationObj = registrationObj.getJSONObject("latestLocation");
						// Coordinates are read with getString and parsed with Double.valueOf, so
						// both numeric and string JSON values are accepted.
						final Double latitude = Double.valueOf(locationObj.getString("latitude"));
						final Double longitude = Double.valueOf(locationObj.getString("longitude"));
						rc.handler = new GeoPoint(latitude, longitude);
					}

					// The registration record must contain a tags array; if it is missing, the
					// whole call fails as invalid JSON.
					final JSONArray tags = registrationObj.getJSONArray("tags");
					for (int i = 0; i < tags.length(); i++) {
						items.add(tags.getString(i));
					}
					rc.items = items;

					//custom fields
					if (registrationObj.has("customFields")) {
						final JSONObject customFieldsObj = registrationObj.getJSONObject("customFields");
						final Map customFields = new HashMap();
						// Values keep their JSON types (strings, numbers, nested objects) and are
						// not turned into text.
						for (Iterator key = customFieldsObj.keys(); key.hasNext();) {
							String customFieldKey = (String) key.next();
							customFields.put(customFieldKey, customFieldsObj.get(customFieldKey));
						}
						rc.extras = customFields;
					}
				}
			}
		}
		catch (IOException e) {
			throw new ObsalioException(ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while getting device details");
		}
		catch (JSONException e) {
			throw new ObsalioException(ErrorCode.EC_INVALID_JSON, "Json in the response of get device info is invalid.");
		}
		finally {
			if (httpGet != null) {
				httpGet.abort();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return rc;
	}

	/**
	 * Disables the push inbox.
	 */
	public static void disableInbox() {
		SdkBootstrap.checkApiKeySet();
		final Context context = SdkBootstrap.getAppContext();
		LocalSession.getInstance(context).put("pushInboxEnabled", "pushInboxEnabled", Boolean.valueOf(false));
	}

	/**
	 * Only deletes the server registration, in the background; if the fresh config has no tags,
	 * the whole registration is removed, and no new registration is started here.
	 */
	public static void reregister(final Context context) {
		final RequestConfig rc = new RequestConfig(context, PushManager.getRegistrationId(context));
		final String registrationId = DeviceUtils.getRegistrationId(rc.context);
		final List tags = rc.items;
		AsyncCallbackTask.execute(new UnregisterTask(rc.context, registrationId, tags));
	}

	/**
	 * True only for URLPUSH, unlike isRichOrUrlPush, which also accepts RICH.
	 */
	static boolean isUrlPush() {
		final String pushType = ObsalioIntentService.getPushType();
		return pushType != null && pushType.equals("URLPUSH");
	}
}
