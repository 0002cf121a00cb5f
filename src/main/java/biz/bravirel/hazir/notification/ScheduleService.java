package biz.bravirel.hazir.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Holds no scheduling logic. It exists so ScheduleConnector can bind to it and use its application
 * context.
 */
public class ScheduleService extends Service {
    // Binder given to clients
    private final IBinder binder = new ScheduleBinder(this);

    public ScheduleService() {
    }

    /**
     * When binding to the service, we return a binder through which
     * clients reach the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sticky asks the system to recreate the service, with a null intent, if its process is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ScheduleService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
}
