/*
 * Settings screen for flashing the light on incoming calls. It loads the gap and flash durations
 * from Myapp.mSettings, shows them on two SeekBars with labels, and saves each when the user lets
 * go of its bar. The start button toggles the static RedPackService.isOpenFlash and starts or
 * stops RedPackService, but only once overlay permission and, from Android M, READ_PHONE_STATE are
 * granted; that grant may arrive later through onRequestPermissionsResult. The overlay row opens
 * the overlay settings or reports they are already granted, and its label is refreshed on each
 * resume.
 */
package com.lorreza.flashlight.phonelight;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.AccessibilityUtil;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.UiUtil;

import java.text.DecimalFormat;

public class PhoneFlashActivity extends BaseActivity implements View.OnClickListener{
    SeekBar flash_space, flash;
    ImageView start_btn;
    TextView flash_space_text, flash_text;
    TextView xuanfu_open;
    /**
     * "#.#" shows seconds to one decimal, e.g. 300 ms becomes "0.3".
     */
    DecimalFormat df = new DecimalFormat("#.#");
    public static final String SPACE_TIME_KEY = "space_time_key";
    public static final String LIGHT_TIME_KEY = "light_time_key";
    /**
     * Durations in milliseconds, default 300, kept in step with the seekbars by progress = ms / 10
     * - 10.
     */
    private int spaceTime = 300;
    private int lightTime = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_flash_layout);

        spaceTime = Myapp.mSettings.getInt(SPACE_TIME_KEY, 300);
        lightTime = Myapp.mSettings.getInt(LIGHT_TIME_KEY, 300);

        initView();
        setStartBtn();
    }

    @Override
    public void onResume() {
        super.onResume();
        setXuanfuOpen();
    }

    private void setXuanfuOpen() {
        // The permission check runs 800 ms after resume, posted through the label's own message
        // queue so it touches views on the UI thread.
        xuanfu_open.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AccessibilityUtil.checkOverlaysPermission(PhoneFlashActivity.this)) {
                    xuanfu_open.setText(R.string.open_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_00fcff));
                } else {
                    xuanfu_open.setText(R.string.close_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_777));
                }
            }
        }, 800);
    }

    private void initView() {
        View xuanfu_layout = findViewById(R.id.xuanfu_layout);
        xuanfu_layout.setOnClickListener(this);
        xuanfu_open = xuanfu_layout.findViewById(R.id.xuanfu_open);
        flash_space_text = findViewById(R.id.flash_space_text);
        flash_text = findViewById(R.id.flash_text);

        flash_space_text.setText(getString(R.string.flash_space_text, df.format(spaceTime * 1f / 1000)));
        flash_text.setText(getString(R.string.flash_text, df.format(lightTime * 1f / 1000)));

        flash_space = findViewById(R.id.flash_space);
        flash = findViewById(R.id.flash);

        start_btn = findViewById(R.id.start_btn);

        start_btn.setOnClickListener(this);

        // Inverse of the listeners' ms = (progress + 10) * 10: 300 ms maps to progress 20, and
        // progress 0 means 100 ms.
        flash_space.setProgress(spaceTime / 10 - 10);
        flash.setProgress(lightTime / 10 - 10);

        flash_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                spaceTime = (progress + 10) * 10;

                flash_space_text.setText(getString(R.string.flash_space_text, df.format(spaceTime * 1f / 1000)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, so a whole drag writes once; commit writes
                // synchronously.
                Myapp.mSettings.edit().putInt(SPACE_TIME_KEY, spaceTime).commit();
            }
        });

        flash.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lightTime = (progress + 10) * 10;
                flash_text.setText(getString(R.string.flash_text, df.format(lightTime * 1f / 1000)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Myapp.mSettings.edit().putInt(LIGHT_TIME_KEY, lightTime).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.start_btn:
                // Without overlay permission only a toast appears and the flash state is
                // unchanged.
                if (!AccessibilityUtil.checkOverlaysPermission(this)) {
                    Toast.makeText(this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                } else {
                    initPermission();
                }
                break;
            case R.id.xuanfu_layout:
                if (!AccessibilityUtil.checkOverlaysPermission(this)) {
                    AccessibilityUtil.applyOverlays(this);
                } else {
                    Toast.makeText(this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 初始化权限
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // When this is false, the toggle happens only in onRequestPermissionsResult, for
            // LightUtil.LIGHT_REQUEST_CODE with every permission granted.
            boolean havePermission = UiUtil.initPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (havePermission) {
                setPhoneLight();
            }
        } else {
            setPhoneLight();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The toggle happens only for LIGHT_REQUEST_CODE with every result granted; other request
        // codes are ignored here.
        if (requestCode == LightUtil.LIGHT_REQUEST_CODE
                && UiUtil.hasAllPermissionsGranted(grantResults)) {
            setPhoneLight();
        }
    }

    /**
     * 设置来电闪光灯功能
     */
    private void setPhoneLight() {
        // Each call flips the shared static flag first, then starts or stops the service to match
        // and refreshes the button.
        RedPackService.isOpenFlash = !RedPackService.isOpenFlash;
        if (RedPackService.isOpenFlash) {
            startService(new Intent(PhoneFlashActivity.this, RedPackService.class));
            Toast.makeText(this, "来电闪光灯功能已打开", Toast.LENGTH_SHORT).show();
        } else {
            stopService(new Intent(PhoneFlashActivity.this, RedPackService.class));
            Toast.makeText(this, "来电闪光灯功能已关闭", Toast.LENGTH_SHORT).show();
        }
        setStartBtn();
    }

    /**
     * The button image follows the static flag, so reopening the screen shows whether the feature
     * is still on.
     */
    private void setStartBtn() {
        if (RedPackService.isOpenFlash) {
            start_btn.setImageResource(R.drawable.func_open);
        } else {
            start_btn.setImageResource(R.drawable.func_close);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
