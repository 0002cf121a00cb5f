package biz.bravirel.hazir.notification;

import android.os.Binder;

/**
 * Binder handed to clients bound to NotifyService.
 */
final class NotifyBinder extends Binder {

    /**
     * Gives a bound client in the same process direct access to the service.
     */
    final NotifyService service;

    NotifyBinder(NotifyService service) {
        this.service = service;
    }

}
