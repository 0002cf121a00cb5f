/*
 * Binder that hands bound clients a direct reference to the schedule service.
 */
package biz.bravirel.hazir.notification;

import android.os.Binder;

public final class ScheduleBinder extends Binder {

    final ScheduleService service;

    public ScheduleBinder(ScheduleService service) {
        this.service = service;
    }

}
