/*
 * Tracks the app's visible session by counting activity starts minus stops in a lazily created
 * singleton. The first start opens a session: it records and persists the open time, sends an
 * open-app event and may enable popups; later starts only report push clicks. Each activity class
 * keeps an ActivityRecord of start time and accumulated duration. When the count falls back to
 * zero, endSession sends a close event with those records, clears session settings and discards
 * the singleton, so the next getInstance begins afresh.
 */
package com.obsalio.mobile;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class SessionManager
{
    private static SessionManager instance;
    private final String openTimeKey = "APP_OPEN_TIME";
    private Long sessionStart;
    /**
     * Keyed by simple class name, so two classes with the same simple name share one record.
     */
    private Map activities = new HashMap();
    private int activityCount = 0;

    private SessionManager()
    {
        super();
    }

    protected static SessionManager getInstance()
    {
      if (instance == null)
          instance = new SessionManager();
      return instance;
    }

    private static void saveOpenTime(Long time)
    {
        LocalSession localSession = LocalSession.getInstance(SdkBootstrap.getAppContext());
        localSession.put("ObsalioEvent", "APP_OPEN_TIME", time);
    }

    protected static boolean isActive()
    {
        if (instance != null)
            return true;
        return false;
    }

    private void endSession()
    {
        PopupService.reset();
        Long localLong1 = Long.valueOf(System.currentTimeMillis());
        // A session start of 0 falls back to the stored open time when that is nonzero.
        if (this.sessionStart.longValue() == 0)
        {
            Long localLong2 = Long.valueOf(ObsalioEvent.getAppOpenTime());
            if (localLong2.longValue() != 0)
                this.sessionStart = localLong2;
        }
        // The stored open time is reset to 0 before the close event goes out.
        saveOpenTime(Long.valueOf(0));
        ObsalioEvent.sendCloseAppEvent(this.sessionStart.longValue(), localLong1.longValue(), this.activities);
        // Dropping the singleton makes isActive false and makes the next getInstance start fresh
        // state.
        instance = null;
        LocalSession.getInstance(SdkBootstrap.getAppContext()).clear("sessionSetting");
    }

    protected final void onActivityStarted(Activity paramActivity)
    {
        String str1 = paramActivity.getClass().getSimpleName();
        if (this.activities.containsKey(str1))
        {
            ActivityRecord localActivityRecord = (ActivityRecord)this.activities.get(str1);
            localActivityRecord.startTime = System.currentTimeMillis();
            this.activities.put(str1, localActivityRecord);
        }
        else
        {
            ActivityRecord localActivityRecord1 = new ActivityRecord(this);
            localActivityRecord1.startTime = System.currentTimeMillis();
            localActivityRecord1.duration = 0L;
            this.activities.put(str1, localActivityRecord1);
        }

        Intent localIntent = paramActivity.getIntent();
        boolean z = false;
        if (localIntent != null)
        {
            // Push extras are stripped so that a later start with the same intent is not reported
            // again; push_clicked is removed only when its value matches.
            localIntent.removeExtra("obsalio_push_type");
            localIntent.removeExtra("sip");
            localIntent.removeExtra("obsalio_vibration");
            localIntent.removeExtra("obsalio_sound_path");
            String str2 = localIntent.getStringExtra("push_clicked");
            if ((str2 != null) && (str2.equals("push_clicked")))
            {
                localIntent.removeExtra("push_clicked");
                z = true;
            }
        }

        // For example: A starts (1, session opens), B starts (2), A stops (1), B stops (0, session
        // ends).
        this.activityCount = (1 + this.activityCount);
        if (this.activityCount == 1)
        {
            this.sessionStart = System.currentTimeMillis();
            saveOpenTime(this.sessionStart);
            ObsalioEvent.sendOpenAppEvent(z, paramActivity.getIntent());
            SdkConfig localSdkConfig = SdkConfig.getInstance();
            if (localSdkConfig.isPopupEnabled())
                try
                {
                    // Popups are enabled only at session start; a failure is printed and the
                    // session goes on.
                    PopupService.enable();
                    return;
                }
                catch (ObsalioException localObsalioException)
                {
                    localObsalioException.printStackTrace();
                    return;
                }
        }
        else
        {
            // Later starts report only a push click.
            if (!z)
                return;
            ObsalioEvent.sendPushClickedEvent(paramActivity.getIntent());
        }
    }

    // Adds the running time of the last started activity and ends the session.
    protected final void accumulateCurrentActivity()
    {
        Set<String> keys = this.activities.keySet();
        String str = "";
        // The last running key in HashMap iteration order wins, which need not be start order.
        for (String key : keys)
        {
            if (((ActivityRecord)this.activities.get(key)).startTime > 0L)
                str = key;
        }
        // The session ends only when the validator accepts the name; it gets "" when no activity
        // is running.
        if (com.obsalio.mobile.util.EventValidator.isValid(str))
        {
            ActivityRecord localActivityRecord = (ActivityRecord)this.activities.get(str);
            // For example, start 1000, now 4000 and prior duration 500 give a duration of 3500.
            long l5 = System.currentTimeMillis() - localActivityRecord.startTime + localActivityRecord.duration;
            localActivityRecord.duration = l5;
            endSession();
        }
    }

    protected final void onActivityStopped(Activity paramActivity)
    {
        String str = paramActivity.getClass().getSimpleName();
        if (this.activities.containsKey(str))
        {
            ActivityRecord localActivityRecord = (ActivityRecord)this.activities.get(str);
            // A start time of 0 marks an activity already stopped, so no time is counted twice;
            // the reset below keeps that true.
            if (localActivityRecord.startTime != 0L)
            {
                long l3 = System.currentTimeMillis() - localActivityRecord.startTime + localActivityRecord.duration;
                localActivityRecord.duration = l3;
            }
            localActivityRecord.startTime = 0L;
            this.activities.put(str, localActivityRecord);
        }
        // The counter drops even for an activity class that has no record.
        this.activityCount = (-1 + this.activityCount);
        if (this.activityCount == 0)
        {
            endSession();
        }
    }
}
