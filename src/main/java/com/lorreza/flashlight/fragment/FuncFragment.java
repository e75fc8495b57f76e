/*
 * Shows the function grid and opens the screen for the tapped cell. initView fills the grid from
 * FuncAdapter. onItemClick maps positions 0 to 9 to activities in the same order as the adapter's
 * itemRes, so the two lists must change together. Every tap, including the empty cells at 10 and
 * 11, is logged to MobclickAgent under "func_count" with the position as its value.
 */
package com.lorreza.flashlight.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorreza.flashlight.R;
import com.lorreza.flashlight.adapter.FuncAdapter;
import com.lorreza.flashlight.ocr.OCRActivity;
import com.lorreza.flashlight.phonelight.PhoneFlashActivity;
import com.lorreza.flashlight.ui.DanceActivity;
import com.lorreza.flashlight.ui.FlashActivity;
import com.lorreza.flashlight.ui.HorseActivity;
import com.lorreza.flashlight.ui.LampActivity;
import com.lorreza.flashlight.ui.PoliceActivity;
import com.lorreza.flashlight.ui.SOSActivity;
import com.lorreza.flashlight.ui.SignActivity;
import com.lorreza.flashlight.ui.WarningActivity;
import com.umeng.analytics.MobclickAgent;

public class FuncFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    GridView func_grid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.func_fragment_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        setTopIcon(view);
        func_grid=view.findViewById(R.id.func_grid);
        // The context field is inherited from BaseFragment. The adapter reads the screen width
        // through Myapp to size its cells.
        func_grid.setAdapter(new FuncAdapter(context));
        func_grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 10 and 11 are filler cells with no matching case, so tapping them opens
        // nothing.
        switch (position){
            case 0:
                startActivity(new Intent(context, FlashActivity.class));
                break;
            case 1:
                startActivity(new Intent(context, SOSActivity.class));
                break;
            case 2:
                startActivity(new Intent(context, LampActivity.class));
                break;
            case 3:
                startActivity(new Intent(context, PoliceActivity.class));
                break;
            case 4:
                startActivity(new Intent(context, SignActivity.class));
                break;
            case 5:
                startActivity(new Intent(context, DanceActivity.class));
                break;
            case 6:
                startActivity(new Intent(context, WarningActivity.class));
                break;
            case 7:
                startActivity(new Intent(context, HorseActivity.class));
                break;
            case 8:
                startActivity(new Intent(context, PhoneFlashActivity.class));
                break;
            case 9:
                startActivity(new Intent(context, OCRActivity.class));
                break;
        }
        // This runs after the switch for every position, so the event count includes filler cells.
        // For example, position 4 is sent as the string "4".
        MobclickAgent.onEvent(context, "func_count",""+position);
    }
}
