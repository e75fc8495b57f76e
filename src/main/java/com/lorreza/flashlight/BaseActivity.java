package com.lorreza.flashlight;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.lorreza.flashlight.ui.SettingActivity;
import com.lorreza.flashlight.util.LightUtil;

/**
 * Base of the app's screens: keeps the screen on while shown when SettingActivity.SCREEN_KEY is
 * on, and a top_return view in the layout goes back.
 */
public class BaseActivity extends Activity {

    private int count = 0;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View top_return = findViewById(R.id.top_return);
        if (top_return != null) {
            top_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Myapp.mSettings.getBoolean(SettingActivity.SCREEN_KEY, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * With limit 30, every 31st call closes the light fully instead of only pausing it, then
     * counting restarts.
     */
    protected void refreshLight(int limit) {
        if (count >= limit) {
            count = 0;
            LightUtil.closeLight();
        } else {
            count++;
        }
    }
}
