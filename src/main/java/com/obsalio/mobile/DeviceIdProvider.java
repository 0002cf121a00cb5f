/*
 * Hands out a random per-session id and persists it through LocalSession, so repeated calls return
 * the same value until that prefs file is cleared.
 */
package com.obsalio.mobile;

import android.content.Context;

import com.obsalio.mobile.util.EventValidator;

import java.util.UUID;

/**
 * Provides the session id ("sid") sent with events and push requests. It lives in the
 * "sessionSetting" prefs file, which SessionManager clears when a session ends, so every app
 * session gets a new id.
 */
final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /**
     * Returns the current session id, creating and storing a random one when none is stored.
     * Returns null before the SDK has an application context.
     */
    static synchronized String getSessionId() {
        Context context = SdkBootstrap.getAppContext();
        if (context == null) {
            return null;
        }
        LocalSession session = LocalSession.getInstance(context);
        // The method is synchronized so that two threads calling at once cannot each generate and
        // store a different id.
        String sessionId = session.getString("sessionSetting", "sid", null);
        // hasText rather than a null check, so a blank stored value is replaced as well.
        if (!EventValidator.hasText(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            session.put("sessionSetting", "sid", sessionId);
        }
        return sessionId;
    }
}
