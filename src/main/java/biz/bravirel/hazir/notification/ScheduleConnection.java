package biz.bravirel.hazir.notification;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScheduleConnection implements ServiceConnection {

    final ScheduleConnector owner;

    ScheduleConnection(ScheduleConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established; the binder gives us the service itself.
        ScheduleBinder binder = (ScheduleBinder) service;
        // The cast holds because ScheduleService returns its ScheduleBinder and runs in this
        // process.
        owner.service = binder.service;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        owner.service = null;
    }

}
