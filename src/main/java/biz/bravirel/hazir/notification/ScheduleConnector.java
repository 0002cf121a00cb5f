package biz.bravirel.hazir.notification;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Calendar;

/**
 * Binds to ScheduleService so alarms can be scheduled with its application context.
 */
public final class ScheduleConnector {
    /**
     * Service obtained once the connection is established.
     */
    ScheduleService service;
    /**
     * Flag indicating whether we have called bind on the service.
     */
    private boolean bound;
    private final ServiceConnection connection;
    private final Context context;

    public ScheduleConnector(Context context) {
        connection = new ScheduleConnection(this);
        this.context = context;
    }

    public final void bind() {
        // Establish a connection with the service.
        context.bindService(new Intent(context, ScheduleService.class), connection, Context.BIND_AUTO_CREATE);
        // Binding is asynchronous. service stays null until ScheduleConnection receives it.
        bound = true;
    }

    /**
     * Call only after the connection is established. The alarm is always non-emergency and keyed
     * by identifier.
     */
    public final void scheduleAlarm(Calendar calendar, Integer identifier) {
        AlarmTask alarmTask = new AlarmTask(ScheduleConnector.this.service.getApplicationContext(), calendar, identifier, false);
        alarmTask.run();
    }

    public final void unbind() {
        // Detach our existing connection.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

}
