/*
 * Runs the home screen: a flashlight toggle, battery temperature, charge level and an estimated
 * run time, plus a small compass and level view driven by the orientation sensor. onCreateView
 * binds the views first, then reads the battery's rated capacity and registers a battery receiver,
 * then starts the sensor listener. Both the receiver and the listener write into the bound views,
 * so that order matters. Each battery broadcast updates the temperature, the charge icon and
 * currEle, which setTimeText turns into hours. Toggling the light reruns setTimeText, because the
 * estimate depends on whether LightUtil.camera is set.
 */
package com.lorreza.flashlight.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.ui.compass.CompassActivity;
import com.lorreza.flashlight.ui.compass.SmallCompassView;
import com.lorreza.flashlight.ui.gradienter.GradienterActivity;
import com.lorreza.flashlight.ui.gradienter.SmallGradienterView;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.UiUtil;
import com.lorreza.flashlight.view.ToastPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private ImageView tempImg,electricImg;
    private ImageView chargingImg;
    private TextView tempText,electricText,timeText;
    private ImageView flashlight_btn;

    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private SmallCompassView compass_view;
    private SmallGradienterView shuipinyi;
    /**
     * The pattern keeps at most one decimal place, so 4.1666 prints as "4.2" and 35.0 prints as
     * "35".
     */
    DecimalFormat df = new DecimalFormat("#.#");
    View main_temp,main_electric,main_time;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.main_fragment_layout,container,false);
        initView(view);
        initData();
        getSensor(context);
        return view;
    }

    private void initView(View view){
        setTopIcon(view);
        setTopLine(view);
        flashlight_btn=view.findViewById(R.id.flashlight_btn);
        // The button is a square one third of the screen width.
        flashlight_btn.getLayoutParams().width=Myapp.getmSWidth()/3;
        flashlight_btn.getLayoutParams().height=Myapp.getmSWidth()/3;
        flashlight_btn.setOnClickListener(this);
        setFlashBtn();
        main_temp=view.findViewById(R.id.main_temp);
        main_electric=view.findViewById(R.id.main_electric);
        main_time=view.findViewById(R.id.main_time);
        main_temp.setOnClickListener(this);
        main_electric.setOnClickListener(this);
        main_time.setOnClickListener(this);
        ((ImageView)main_electric.findViewById(R.id.item_icon)).setImageResource(R.drawable.icon_electric);
        ((ImageView)main_time.findViewById(R.id.item_icon)).setImageResource(R.drawable.icon_time);
        tempImg=main_temp.findViewById(R.id.item_icon);
        electricImg=main_electric.findViewById(R.id.item_icon);
        chargingImg=main_electric.findViewById(R.id.item_icon1);
        tempText=main_temp.findViewById(R.id.item_text);
        electricText=main_electric.findViewById(R.id.item_text);
        timeText=main_time.findViewById(R.id.item_text);

        compass_view=view.findViewById(R.id.compass_view);
        compass_view.setOnClickListener(this);
        shuipinyi=view.findViewById(R.id.shuipinyi);
        shuipinyi.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LightUtil.camera is static, so the light may have changed while this screen was hidden.
        // The icon is refreshed from it on every resume.
        setFlashBtn();
    }

    private void setFlashBtn(){
        // Skips the update if it is called before initView has bound the button.
        if(flashlight_btn!=null){
            if(LightUtil.camera==null){
                flashlight_btn.setImageResource(R.drawable.flashlight_close);
            }else{
                flashlight_btn.setImageResource(R.drawable.flashlight_open);
            }
        }
    }

    private void initData(){
        // The capacity must be read before registering. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the receiver can run right after registration and uses totalEle to compute
        // currEle.
        totalEle=(int) getBatteryCapacity(context);
        context.registerReceiver(mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int temperature = intent.getIntExtra("temperature", 0); // 电池温度
                int voltage = intent.getIntExtra("voltage", -1); // 电池电压
                int health = intent.getIntExtra("health", -1); // 电池健康状态
                int level = intent.getIntExtra("level", -1); // 电池电量
                int scale = intent.getIntExtra("scale", 100); // 电池电量满状态
                int status = intent.getIntExtra("status", -1); //电量状态
                // The extra is in tenths of a degree. For example, 412 becomes 41.2, which is 40
                // or more and shows the high-temperature icon.
                float temp1=temperature*1.0f/10;
                String t=df.format(temp1);
                tempText.setText(getString(R.string.temp_unit,t));
                if(temp1>=40){
                    tempImg.setImageResource(R.drawable.icon_temp_high);
                }else{
                    tempImg.setImageResource(R.drawable.icon_temp);
                }
                // Integer percent. Level 45 of scale 100 gives 45, which falls in the 30 to 49
                // band and shows ele2.
                int p=level*100/scale;
                electricText.setText(p+"%");
                if(p<5){
                    electricImg.setImageResource(R.drawable.ele0);
                } else if(p<30){
                    electricImg.setImageResource(R.drawable.ele1);
                } else if(p<50){
                    electricImg.setImageResource(R.drawable.ele2);
                } else if(p<70){
                    electricImg.setImageResource(R.drawable.ele3);
                } else if(p<90){
                    electricImg.setImageResource(R.drawable.ele4);
                } else{
                    electricImg.setImageResource(R.drawable.ele5);
                }

                if(status== BatteryManager.BATTERY_STATUS_CHARGING){
                    chargingImg.setVisibility(View.VISIBLE);
                }else{
                    chargingImg.setVisibility(View.INVISIBLE);
                }
                // Remaining charge in the capacity's units. With totalEle 3000 and level 50 of 100
                // this is 1500. A capacity of 0 keeps it at 0, and setTimeText then shows "---".
                currEle=totalEle*level/scale;
                setTimeText();
            }
        }
    };

    /**
     * totalEle is the rated capacity truncated to an int. currEle is the part of it left at the
     * latest battery broadcast.
     */
    int totalEle=0,currEle;
    /**
     * Reads the capacity by reflection from the platform's internal PowerProfile class. If the
     * class or method cannot be used, the exception is printed and 0 is returned.
     */
    public double getBatteryCapacity(Context context) {
        Object powerProfile = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS =
                "com.android.internal.os.PowerProfile";
        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(context);
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        LightUtil.closeLight();
        context.unregisterReceiver(mBatInfoReceiver);
        if(mSensorManager!=null&&mSensorEventListener!=null){
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if(compass_view!=null){
            compass_view.recycle();
        }
    }

    private void getSensor(Context context){
        mSensorManager =  (SensorManager)  context .getSystemService(Context.SENSOR_SERVICE);
        // A recreated view replaces the listener; the old one goes first.
        if(mSensorEventListener!=null){
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        // TYPE_ORIENTATION events carry azimuth, pitch and roll in values 0, 1 and 2. Azimuth, cut
        // to an int, drives the compass, and pitch and roll drive the level view.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                compass_view.setValue((int)(event.values[0]));
                compass_view.invalidate();
                shuipinyi.setyVal(event.values[1]);
                shuipinyi.setzVal(event.values[2]);
                shuipinyi.invalidate();
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION ),SensorManager.SENSOR_DELAY_GAME);
    }


    private void setTimeText(){
        // With currEle 1500 and the light on, 1500 / 13 / 60 is about 1.92, shown as "1.9h". With
        // the light off, 1500 / 6 / 60 is about 4.17, shown as "4.2h".
        if(currEle!=0){
            float t;
            if(LightUtil.camera!=null){
                t=currEle/13f;
            }else {
                t=currEle/6f;
            }
            timeText.setText(df.format(t/60)+"h");
        }else{
            timeText.setText("---");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_temp:
                ToastPopWindow pw=new ToastPopWindow(context,R.string.temp_toast_str);
                pw.show(main_temp);
                break;
            case R.id.main_electric:
                pw=new ToastPopWindow(context,R.string.low_toast_str);
                pw.show(main_electric);
                break;
            case R.id.main_time:
                pw=new ToastPopWindow(context,R.string.use_toast_str);
                pw.show(main_time);
                break;
            case R.id.shuipinyi:
                startActivity(new Intent(context, GradienterActivity.class));
                MobclickAgent.onEvent(context, "func_count","水平仪");
                break;
            case R.id.compass_view:
                startActivity(new Intent(context, CompassActivity.class));
                MobclickAgent.onEvent(context, "func_count","指南针");
                break;
            case R.id.flashlight_btn:
                // The icon and time estimate are refreshed after the toggle, since both depend on
                // LightUtil.camera.
                LightUtil.openOrCloseLight(context);
                setFlashBtn();
                setTimeText();
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The light is toggled when LightUtil.LIGHT_REQUEST_CODE returns with every permission
        // granted.
        if(requestCode==LightUtil.LIGHT_REQUEST_CODE&&UiUtil.hasAllPermissionsGranted(grantResults)){
            LightUtil.openOrCloseLight(context);
        }
    }
}
