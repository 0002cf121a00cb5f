/*
 * Holds one activity class's last start time and accumulated running time for SessionManager.
 */
package com.obsalio.mobile;

final class ActivityRecord
{
    Long duration;
    Long startTime;
    final SessionManager session;

    ActivityRecord(SessionManager paramSessionManager)
    {
        this.session = paramSessionManager;
    }
}
