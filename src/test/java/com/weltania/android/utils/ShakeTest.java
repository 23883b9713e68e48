package com.weltania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.weltania.android.GameTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

public class ShakeTest extends GameTest {

    @Test
    public void onlyAFastMoveVibratesAndCalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        List<Boolean> calls = new ArrayList<>();
        new BRShake(calls::add).start();
        // at rest, then a fast move; samples are taken at least 70 ms apart (wall clock)
        float[][] moves = {{0, 0, 9.8f}, {30, -20, 9.8f}};
        for (int i = 0; i < 2; i++) {
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(moves[i]).build());
            assertEquals(i > 0 ? "[true]" : "[]", calls.toString());
        }
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
