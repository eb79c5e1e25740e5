package com.mitalia.debugmenu;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports a shake when three jolts fall within 500 ms of the first one, then ignores shakes for 3
 * s.
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    private int shakeCount;
    private long lastShakeTime;
    private ShakeListener listener;
    private Handler handler;
    private float[] smoothedValues = new float[3]; // values with low pass filter applied
    private boolean canTrigger = true;


    /**
     * Must run before register or unregister, which use the manager and sensor found here.
     */
    public void init(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void register() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Try tweaking this for better sensitivity
        float threshold = 10.f;

        // Maximum time between the first shake and the following ones. If more time
        // has passed, the number of shakes is reset.
        long timeWindow = 500; // 500 ms

        // Number of shakes required to trigger the debug menu.
        int shakeCountToReset = 3;

        // Minimum time between actuating the shake detector. Further shakes under
        // this window are ignored.
        long timeBetweenShakeEvents = 3000; // 3 seconds

        float maxDelta = maxDelta(event);
        // If the delta is below the threshold, ignore.
        if (maxDelta < threshold) return;

        // If this is the first detected jolt, just save the timestamp and
        // the count.
        if (shakeCount == 0) {
            shakeCount++;
            // The window is measured from this first jolt only; later jolts do not move it.
            lastShakeTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            // If it's within the window, we count it as a shake.
            if (now - lastShakeTime < timeWindow) {
                shakeCount++;
                // If the jolts are still in their window but we haven't hit the shake count to reset
                // then just keep waiting.
                if (shakeCount < shakeCountToReset) {
                    return;
                }
            } else {
                // If it's not in the window, reset the shake count to 0, and wait for the next one.
                shakeCount = 0;
                // The late jolt is not counted itself; the next jolt starts a new window.
                return;
            }
        }

        // Only trigger the menu every timeBetweenShakeEvents ms
        if (shakeCount >= shakeCountToReset && listener != null && canTrigger) {
            // shakeCount is not cleared after a trigger; only a jolt past the window resets it.
            listener.onShake();
            // Blocks triggers until the main-looper handler re-enables them 3000 ms later.
            canTrigger = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canTrigger = true;
                }
            }, timeBetweenShakeEvents);
        }
    }

    /**
     * Smooths first, then subtracts, so the result is 0.8 times the jump over the old smoothed
     * value: old 0 and reading 15 give smoothed 3 and delta 12, above the threshold of 10.
     */
    private float maxDelta(SensorEvent event) {
        smoothedValues[0] = lowPassFilter(event.values[0], 0);
        smoothedValues[1] = lowPassFilter(event.values[1], 1);
        smoothedValues[2] = lowPassFilter(event.values[2], 2);

        float deltaX = event.values[0] - smoothedValues[0];
        float deltaY = event.values[1] - smoothedValues[1];
        float deltaZ = event.values[2] - smoothedValues[2];

        // Signed maximum, so only a reading above its smoothed value can pass the threshold.
        return Math.max(Math.max(deltaX, deltaY), deltaZ);
    }

    /**
     * Moving average keeping 80% of the old value; the first argument is the raw reading.
     */
    private float lowPassFilter(float reading, int index) {
        return smoothedValues[index] * 0.8f + reading * (1 - 0.8f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public interface ShakeListener {
        void onShake();
    }
}
