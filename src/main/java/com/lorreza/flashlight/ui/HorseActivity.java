/*
 * Shows a full-screen scrolling text banner whose text, speed, size, text color and background
 * color the user can change. Text typed in horse_edit is mirrored into the CustomTextView, and
 * tapping the banner shows or hides the options panel. Speed and size are edited in a
 * ProgressPopWindow that reports back through the HorseInterface methods this activity implements.
 * Colors come from a ColorPickerDialog whose picks are stored in HorseInfo's static fields and
 * applied to the views. onCreate sets the full-screen flags and hides the system bars before
 * inflating the layout, and hides them again whenever their visibility changes.
 */
package com.lorreza.flashlight.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.mycallback.HorseInterface;
import com.lorreza.flashlight.util.HorseInfo;
import com.lorreza.flashlight.view.CustomTextView;
import com.lorreza.flashlight.view.ProgressPopWindow;
import com.lorreza.flashlight.view.colorpick.ColorPickerDialog;

public class HorseActivity extends BaseActivity implements HorseInterface, View.OnClickListener {
    private RelativeLayout opt_root;
    private ImageView bg_color;
    private CustomTextView horse_text;
    private EditText horse_edit;
    private ImageView horse_speed, horse_color, horse_size, horse_bgcolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullscreen(true);
        hideBottomMenu();
        Window window = getWindow();
        // System bars can reappear after some user gestures, and this listener hides them again
        // each time their visibility changes.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideBottomMenu();
                    }
                });
        setContentView(R.layout.horse_layout);
        initView();
    }

    /**
     * With enable true, sets FLAG_FULLSCREEN on the window attributes and lets the layout extend
     * past the screen bounds. With false, clears both flags.
     */
    private void fullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    protected void hideBottomMenu() {
        // Picks the hiding method by API level. From level 19 the immersive sticky flags hide the
        // navigation and status bars, and bars shown by a swipe hide again on their own. Level 11
        // and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initView() {
        bg_color = findViewById(R.id.bg_color);
        opt_root = findViewById(R.id.opt_root);
        horse_speed = findViewById(R.id.horse_speed);
        horse_color = findViewById(R.id.horse_color);
        horse_size = findViewById(R.id.horse_size);
        horse_bgcolor = findViewById(R.id.horse_bgcolor);
        horse_speed.setOnClickListener(this);
        horse_color.setOnClickListener(this);
        horse_size.setOnClickListener(this);
        horse_bgcolor.setOnClickListener(this);


        horse_edit = findViewById(R.id.horse_edit);
        horse_text = findViewById(R.id.horse);
        horse_text.setOnClickListener(this);
        horse_text.setText(getString(R.string.input_horse));
        // Starts the banner moving with the placeholder prompt as its text.
        horse_text.startMove();
        horse_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the full field content into the banner after every edit.
                horse_text.setText(s.toString());
            }
        });
    }

    @Override
    public void setSize(int size) {
        horse_text.refresh();
    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.horse:
                // isShown is true only when the panel and all its ancestors are visible, so a tap
                // hides a showing panel and shows a hidden one. INVISIBLE keeps the panel's space
                // in the layout.
                if (opt_root.isShown()) {
                    opt_root.setVisibility(View.INVISIBLE);
                } else
                    opt_root.setVisibility(View.VISIBLE);
                break;
            case R.id.horse_speed:
                // The third argument picks the popup mode, 1 for speed and 0 for size. This
                // activity is passed as the HorseInterface that receives the result.
                new ProgressPopWindow(this, this, 1).show(horse_speed, horse_speed);
                break;
            case R.id.horse_size:
                new ProgressPopWindow(this, this, 0).show(horse_size, horse_size);
                break;
            case R.id.horse_color:
                showCPDialog(1, horse_color);
                break;
            case R.id.horse_bgcolor:
                showCPDialog(0, horse_bgcolor);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 0 edits the background color and mode 1 the text color. The dialog opens with the
     * current value from HorseInfo.
     */
    protected void showCPDialog(final int mode, View view) {
        int inputColor = HorseInfo.textColor;
        if (mode == 0)
            inputColor = HorseInfo.bgColor;
        ColorPickerDialog cpDialog = new ColorPickerDialog(this, inputColor, mode);
        cpDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                switch (mode) {
                    case 0:
                        // Stores the pick in HorseInfo before applying it, so the next dialog in
                        // the same mode opens on this color.
                        HorseInfo.bgColor = color;
                        bg_color.setBackgroundColor(color);
                        break;
                    case 1:
                        HorseInfo.textColor = color;
                        horse_text.setPaintColor(color);
                        break;
                }
            }
        });
        cpDialog.show(view);
    }
}
