/*
 * A background service that owns a single static shake sensor and passes its shakes to
 * ShakeHandler. Because the sensor is static, a newly created service reuses it and registers it
 * again rather than building a second one. shakeReady is shared with ShakeHandler so that one
 * shake is handled at a time.
 */
package com.syrebex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

public class ShakeMonitor extends Service {
    // The shake detector.
    private static ShakeSensor sensor;

    // Access is guarded by App.instance.
    static boolean shakeReady = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (sensor != null) {
            sensor.unregister();
            sensor.register();
        } else {
            final Vibrator vibrator = (Vibrator) getSystemService(
                Context.VIBRATOR_SERVICE);

            sensor = new ShakeSensor(this);
            sensor.setListener(new ShakeHandler(this, vibrator));
        }
    }

    @Override
    public void onDestroy() {
        sensor.unregister();
        sensor = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so shake
        // detection keeps running.
        return START_STICKY;
    }
}
