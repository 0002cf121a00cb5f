package com.obsalio.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;

final class UnsentEventsHandler extends Handler {

    // Bound to the main looper: the first event may come from a thread without a looper (a crash
    // report) or one that soon quits (the GCM worker).
    UnsentEventsHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 0 is handled, and other codes are ignored.
        switch (msg.what){
            case 0 :
                LocalSession localSession = LocalSession.getInstance(SdkBootstrap.getAppContext());
                // the existing cache is dropped once; afterwards cached events are sent in bulk
                if(!localSession.getBoolean("UNSENDED_EVENTS_REMOVED", "UNSENDED_EVENTS_REMOVED")) {
                    ObsalioEvent.clearUnsentEvents();
                    localSession.put("UNSENDED_EVENTS_REMOVED", "UNSENDED_EVENTS_REMOVED", Boolean.valueOf(true));
                }else {
                    JSONArray unsentArr = ObsalioEvent.getUnsentEvents();
                    // An empty queue starts no request.
                    if (unsentArr.length() > 0) {
                        AsyncCallbackTask.execute(new SendBulkEventTask(unsentArr));
                    }
                }
        }
    }
}
