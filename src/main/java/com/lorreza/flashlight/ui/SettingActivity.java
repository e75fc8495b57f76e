/*
 * Shows two switches whose states are saved as booleans in the app's shared settings under
 * SETTING_KEY and SCREEN_KEY. Each switch starts from its stored value, or true when nothing is
 * stored, and writes its new state as soon as it is toggled.
 */
package com.lorreza.flashlight.ui;

import android.os.Bundle;
import android.view.View;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.mycallback.OnChangedListener;
import com.lorreza.flashlight.view.SlipButton;

public class SettingActivity extends BaseActivity{
    public static final String SETTING_KEY = "setting_key";
    public static final String SCREEN_KEY = "screen_key";
    private SlipButton setting_slip,screen_slip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initView();
    }
    private void initView(){
        setting_slip = findViewById(R.id.setting_slip);
        screen_slip = findViewById(R.id.screen_slip);
        // The default of true applies until the user first toggles the switch.
        setting_slip.setChecked(Myapp.mSettings.getBoolean(SETTING_KEY,true));
        screen_slip.setChecked(Myapp.mSettings.getBoolean(SCREEN_KEY,true));
        setting_slip.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View slipButton, boolean checkState) {
                // commit() writes synchronously, so the new value is stored before the listener
                // returns.
                Myapp.mSettings.edit().putBoolean(SETTING_KEY,checkState).commit();
            }
        });
        screen_slip.setOnChangedListener(new OnChangedListener() {
            @Override
            public void OnChanged(View slipButton, boolean checkState) {
                Myapp.mSettings.edit().putBoolean(SCREEN_KEY,checkState).commit();
            }
        });
    }
}
