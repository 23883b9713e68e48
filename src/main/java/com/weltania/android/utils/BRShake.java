/*
 * Detects a shake from the accelerometer, then vibrates briefly and reports it to a listener.
 * start registers for sensor events at game rate and stop unregisters. onSensorChanged takes at
 * most one sample every 70 ms and measures how much the reading changed since the previous sample.
 * A change above the threshold calls onShakeUpdate, which reports true, or false when something in
 * the notification throws.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.event.BRValueListener;

public class BRShake implements SensorEventListener {

    private SensorManager          sensorManager;
    private Sensor                 sensor;
    private Vibrator               vibrator;
    private BRValueListener<Boolean> listener;
    private long updateMillis;
    private float lastX, lastY, lastZ;

    private static final int chkInterval = 70;
    private static final int shakeSpeed  = 3000;

    public BRShake(BRValueListener<Boolean> listener) {
        this.listener = listener;
        Context context = WeltaNiaCore.getContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void start() {
        // The baseline is reset to zero, so the first sample is compared against zero. A resting
        // reading near 9.8 gives 9.8 / 70 * 10000 = 1400, which is below the threshold.
        lastX = lastY = lastZ = 0;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long timeMillis = System.currentTimeMillis();
        // Drops events that arrive less than 70 ms after the last accepted one.
        if (timeMillis - updateMillis < chkInterval) return;
        updateMillis = timeMillis;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Turns the size of the change into a score. A change of 21 between samples gives 21 / 70
        // * 10000 = 3000, which exactly reaches shakeSpeed.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / chkInterval * 10000;
        if (speed >= shakeSpeed) {
            onShakeUpdate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onShakeUpdate(){
        try {
            vibrator.vibrate(100);
            listener.onValue(true);
        } catch (Throwable throwable){
            BRLogger.w(throwable);
            listener.onValue(false);
        }
    }

}
