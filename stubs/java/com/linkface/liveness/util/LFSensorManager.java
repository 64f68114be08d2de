// Stand-in for LinkFace liveness (com.linkface.liveness.util.LFSensorManager): registers a listener for the motion sensors the detection reads.
package com.linkface.liveness.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LFSensorManager {
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY};

    private final SensorManager sensorManager;

    public LFSensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerListener(SensorEventListener listener) {
        if (sensorManager == null || listener == null) {
            return;
        }
        for (int type : TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregisterListener(SensorEventListener listener) {
        if (sensorManager != null && listener != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
