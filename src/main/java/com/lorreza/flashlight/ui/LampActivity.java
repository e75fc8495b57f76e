/*
 * Shows a lamp image over a background, both sized to the screen width, with a slider that sets
 * the light layer's alpha to its progress divided by 100.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;

public class LampActivity extends BaseActivity {
    ImageView lamp_light;
    SeekBar set_seekbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lamp_layout);
        lamp_light = findViewById(R.id.lamp_light);
        lamp_light.getLayoutParams().width = Myapp.getmSWidth();
        // Keeps the 1080 by 1264 image proportions. Multiplying before the integer division avoids
        // losing precision, so a 720 px width gives 842 px.
        lamp_light.getLayoutParams().height = Myapp.getmSWidth()*1264/1080;
        ImageView lamp_bg = findViewById(R.id.lamp_bg);
        lamp_bg.getLayoutParams().width = Myapp.getmSWidth();
        lamp_bg.getLayoutParams().height = Myapp.getmSWidth()*1264/1080;
        // Matches the initial slider progress of 50 set below.
        lamp_light.setAlpha(0.5f);
        set_seekbar = findViewById(R.id.set_seekbar);
        set_seekbar.setProgress(50);
        set_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 80 gives alpha 0.8.
                lamp_light.setAlpha(i*1.0f/100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
