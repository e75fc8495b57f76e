/*
 * Builds the three tab fragments once and switches between them with show and hide, so each keeps
 * its state after it is first added. Tab taps go through showTab, which also colours the bar.
 * Permission results for the light come back to this activity and are passed on to every tab that
 * has been added. After the first tab shows, onCreate starts the ad setup and, once the app is
 * more than two days past install, loads an interstitial that onDestroy releases.
 */
package com.lorreza.flashlight.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.ad.AdChangeFileUtil;
import com.lorreza.flashlight.ad.AdControlFileUtil;
import com.lorreza.flashlight.ad.DYInteractionAd;
import com.lorreza.flashlight.fragment.FuncFragment;
import com.lorreza.flashlight.fragment.MainFragment;
import com.lorreza.flashlight.fragment.MyFragment;
import com.lorreza.flashlight.util.FileUtil;
import com.lorreza.flashlight.util.LightUtil;
import com.lorreza.flashlight.util.UiUtil;

/**
 * Main screen: three tabs in a bottom bar (首页, 功能, 我的). A tab's fragment is added when first
 * shown and then only hidden, so the home tab keeps the light while another tab shows.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index i here matches tabs[i] and the order in which onCreate lists the bar's views.
     */
    private final Fragment[] fragments = {new MainFragment(), new FuncFragment(), new MyFragment()};
    private TextView[] tabs;
    private DYInteractionAd interactionAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        tabs = new TextView[]{findViewById(R.id.tab_main),
                findViewById(R.id.tab_func), findViewById(R.id.tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);

        AdControlFileUtil.downladActionSwitch();
        AdChangeFileUtil.downladActionSwitch();
        FileUtil.copyFile(this, R.drawable.share_img, FileUtil.shareFileName);
        // Before two days since first install interactionAd stays null, which onDestroy checks.
        if (UiUtil.isMoreTwoDay()) {
            interactionAd = new DYInteractionAd();
            interactionAd.loadAd(this);
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_blue : R.color.tab_normal));
            if (i == index) {
                if (fragments[i].isAdded()) {
                    ft.show(fragments[i]);
                } else {
                    ft.add(R.id.main_content, fragments[i]);
                }
            } else if (fragments[i].isAdded()) {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        // Runs the commit at once so isAdded() is already true when the next tap arrives; a commit
        // still pending would let a second tap add the same fragment again.
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are matched by identity with the clicked view; a click on any other view
            // changes nothing.
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made for a tab go out through this activity; hand their results to the tabs.
        if (requestCode == LightUtil.LIGHT_REQUEST_CODE) {
            for (Fragment fragment : fragments) {
                // Tabs never shown are not added, so they get nothing.
                if (fragment.isAdded()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interactionAd != null) {
            interactionAd.destroyAd();
        }
    }
}
