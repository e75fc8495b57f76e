package com.lorreza.flashlight.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorreza.flashlight.R;

/**
 * Base of the main screen's tabs; context is the hosting activity once attached.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Shows the app icon in the top bar of the tab's layout, in place of the back button.
     */
    protected void setTopIcon(View root) {
        root.findViewById(R.id.top_return).setVisibility(View.GONE);
        ImageView top_icon = root.findViewById(R.id.top_icon);
        top_icon.setImageResource(R.drawable.icon_launcher);
        top_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the divider line under the top bar.
     */
    protected void setTopLine(View root) {
        root.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
    }
}
