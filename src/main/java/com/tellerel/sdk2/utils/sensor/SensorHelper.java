/*
 * Watches the accelerometer for a shake past a threshold and then notifies the SensorChange
 * listener, optionally with a short vibration. The constructor registers for sensor events unless
 * the static canClose flag is already set, and stop unregisters. After each notification a delayed
 * message clears control, so shakes in the next two seconds are ignored. The static fields are
 * shared by every instance.
 */
package com.tellerel.sdk2.utils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.tellerel.sdk2.utils.log.LogU;

public class SensorHelper implements SensorEventListener {
    private Context context;
    private SensorChange listener;
    private Sensor sensor;
    private SensorManager sensorManager;
    public static Boolean vibrator = true;
    public static Boolean canClose = false;
    public static float sensitive = 30;
    private Vibrator mVibrator;

    private boolean control = false;

    /**
     * Bound to the looper of the thread that constructs the helper; it acts only on message 1000,
     * which clears control to allow the next notification.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1000) {
                control = false;
            }
        }
    };

    public SensorHelper(Context context, SensorChange listener) {
        this.listener = listener;
        // With canClose true nothing is registered and context stays null, so the listener is
        // never called.
        if (!canClose) {
            this.context = context;
            initSensor();
        }
    }


    private void initSensor() {
        mVibrator = (Vibrator) this.context
                .getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) this.context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // A sensitivity below 20 is raised to 20 and written back to the shared static,
            // keeping the threshold well above the roughly 9.8 m/s² that gravity alone puts on one
            // axis.
            if (sensitive < 20)
                sensitive = 20;
            // One axis is enough: with sensitive at 30, values x=35, y=2, z=9 trigger a
            // notification.
            if (Math.abs(x) > sensitive || Math.abs(y) > sensitive
                    || Math.abs(z) > sensitive) {
                if (!control) {
                    control = true;
                    listener.onChange();
                    // re-arm detection after 2 seconds
                    this.handler.sendEmptyMessageDelayed(1000, 2000L);
                    if (SensorHelper.vibrator)
                        mVibrator.vibrate(300L);
                }
            }

        }

    }

    public void stop() {
        LogU.getInstance("KyzhFloat").i("stop");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Unregistering does not remove a pending re-arm message, which still clears control when
        // its delay ends.
        sensor = null;
    }
}
