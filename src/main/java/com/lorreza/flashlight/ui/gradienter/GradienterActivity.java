/*
 * Passes the orientation sensor's pitch and roll to SmallGradienterView and redraws the view on
 * every reading. Listening starts in onResume and ends in onPause, so the sensor stays idle while
 * the screen is hidden.
 */
package com.lorreza.flashlight.ui.gradienter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;

/**
 * Full-screen level fed pitch and roll from the orientation sensor while the screen shows.
 */
public class GradienterActivity extends BaseActivity implements SensorEventListener {
    private SensorManager mSensorManager;
    private SmallGradienterView gradienter_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradienter_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.home_gradienter_title);
        gradienter_view = findViewById(R.id.gradienter_view);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops readings and redraws while another screen is in front.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For this sensor values[1] is pitch and values[2] roll, in degrees; both are passed
        // unrounded, unlike the compass heading.
        gradienter_view.setyVal(event.values[1]);
        gradienter_view.setzVal(event.values[2]);
        // Setting both values before one invalidate gives a single redraw per reading.
        gradienter_view.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
