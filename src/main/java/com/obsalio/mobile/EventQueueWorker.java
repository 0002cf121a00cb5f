/*
 * Debounces the resend of cached events onto a Handler, with at most one delayed message at a
 * time, posted only when the device is online. The handler comes in through setHandler, and its
 * message handling decides what the resend does. Until a handler is set, schedule does nothing.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.os.Handler;

/**
 * Triggers the bulk resend of cached events: schedule posts one delayed message (what == 0) to
 * the handler, which sends the cache. Called after every event, so a message already waiting is
 * not stacked with another one.
 */
final class EventQueueWorker {

    /**
     * Delay before the cached events are resent, in milliseconds.
     */
    static final long RESEND_DELAY_MS = 60000L;

    private Handler handler;

    final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Schedules a resend only while a network is available; without one (or without the network
     * state permission) nothing is scheduled and the next event tries again.
     */
    final synchronized void schedule(Context context) {
        // hasMessages(0) is the debounce: while a resend is pending, further events neither push
        // it later nor add a second one, so the first event after a resend starts a new 60-second
        // wait.
        if (handler == null || context == null || handler.hasMessages(0)) {
            return;
        }
        boolean online;
        try {
            online = DeviceUtils.isNetworkAvailable(context);
        } catch (IllegalActivityException e) {
            Logger.warningWithThrowable(ObsalioEvent.tag, "Cached events are not resent.", e);
            online = false;
        }
        if (online) {
            handler.sendEmptyMessageDelayed(0, RESEND_DELAY_MS);
        }
    }
}
