/*
 * Feeds the orientation sensor's azimuth to SmallCompassView and redraws the view on each reading.
 * The listener is registered in onResume and removed in onPause, so readings arrive only while the
 * screen is in front; the dial bitmap is freed in onDestroy.
 */
package com.lorreza.flashlight.ui.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;

/**
 * Full-screen compass turned by the orientation sensor's azimuth while the screen shows.
 */
public class CompassActivity extends BaseActivity implements SensorEventListener {
    private SensorManager mSensorManager;
    private SmallCompassView compass_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.home_compass_title);
        compass_view = findViewById(R.id.compass_view);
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
        // Without this the sensor would keep reporting, and the view keep redrawing, while the
        // screen is hidden.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compass_view.recycle();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the heading in degrees from north; the cast drops the fraction, so 359.8
        // shows as 359°.
        compass_view.setValue((int) (event.values[0]));
        compass_view.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
