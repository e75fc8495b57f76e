/*
 * Builds the "my" page: a header sized from the screen width that shows the app version, and rows
 * for protocol, secret, recommendation, settings, feedback and share. initView binds each row's
 * icon, label and click listener through setImageText, and hides some rows based on the channel
 * name UiUtil reports. onClick routes each row id to its activity. Where needed it passes a page
 * URL or a share-image path as an extra.
 */
package com.lorreza.flashlight.fragment;

import android.content.Intent;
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
import com.lorreza.flashlight.ui.AppRecommend;
import com.lorreza.flashlight.ui.FeedbackActivity;
import com.lorreza.flashlight.ui.SettingActivity;
import com.lorreza.flashlight.ui.ShareActivity;
import com.lorreza.flashlight.ui.SimpleWebView;
import com.lorreza.flashlight.util.UiUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.my_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View root){
        View topRoot=root.findViewById(R.id.my_top_root);
        topRoot.getLayoutParams().width= Myapp.getmSWidth();
        // The header keeps a 1080 by 653 aspect ratio. For example, a 720-pixel-wide screen gets
        // 720 * 653 / 1080 = 435 pixels of height.
        topRoot.getLayoutParams().height= Myapp.getmSWidth()*653/1080;
        TextView my_version=root.findViewById(R.id.my_version);
        my_version.setText("V"+ Myapp.getAppVersionName());
        setImageText(root,R.id.protoco_layout,R.drawable.icon_protoco,R.string.str_protoco);
        setImageText(root,R.id.secret_layout,R.drawable.icon_secret,R.string.str_secret);
        setImageText(root,R.id.recommend_layout,R.drawable.icon_recommmend,R.string.str_recommend);
        setImageText(root,R.id.setting_layout,R.drawable.icon_setting,R.string.str_setting);
        setImageText(root,R.id.feed_layout,R.drawable.icon_feedback,R.string.str_feedback);
        String channel= UiUtil.getChannelName(context);
        // The recommendation row and its divider show only when isMoreTwoDaySinceLimit is true
        // and the channel is none of the three listed. INVISIBLE keeps their space.
        if(!UiUtil.isMoreTwoDaySinceLimit()||"oppo".equals(channel)||"xiaomi".equals(channel)||"vivo".equals(channel)){
            root.findViewById(R.id.recommend_layout).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.line8).setVisibility(View.INVISIBLE);
        }
        // Unlike the other rows, the share row is not set up through setImageText, so its click
        // listener is attached here.
        View share_layout=root.findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);
        share_layout.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
        // For one channel, the share row and its divider are removed with GONE. Unlike INVISIBLE
        // above, this also frees their space.
        if("huawei".equals(UiUtil.getChannelName(context))){
            share_layout.setVisibility(View.GONE);
            root.findViewById(R.id.line6).setVisibility(View.GONE);
        }
    }

    /**
     * Each row layout must contain views with the ids image and text. The row itself becomes the
     * click target, so onClick receives fatherId as the view id.
     */
    private void setImageText(View root,int fatherId,int imgId,int strId){
        View father=root.findViewById(fatherId);
        father.setOnClickListener(this);
        ImageView image=father.findViewById(R.id.image);
        image.setImageResource(imgId);
        TextView text=father.findViewById(R.id.text);
        text.setText(strId);
    }

    @Override
    public void onClick(View v) {
        // For any id not listed, intent stays null and nothing is started.
        Intent intent=null;
        switch (v.getId()){
            case R.id.setting_layout:
                intent=new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.share_layout:
                // This case starts the activity through the host context rather than the
                // fragment's own startActivity.
                String path= UiUtil.getSdPath(Myapp.mContext)+ "/flashlight/share/shareimg";
                intent=new Intent(context, ShareActivity.class);
                intent.putExtra("path",path);
                context.startActivity(intent);
                break;
            case R.id.protoco_layout:
                String url="http://app-docs.example/ql/flashlight_user.html";
                // The protocol and secret cases each use a channel-specific page for one channel
                // and the default page otherwise. Both then open the page in SimpleWebView under
                // the extra "url".
                String channel=UiUtil.getChannelName(context);
                if("huawei".equals(channel)){
                    url="http://app-docs.example/ql/flashlight_user_huawei.html";
                }
                intent=new Intent(context, SimpleWebView.class);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case R.id.secret_layout:
                url="http://app-docs.example/ql/flashlight_secret.html";
                channel=UiUtil.getChannelName(context);
                if("huawei".equals(channel)){
                    url="http://app-docs.example/ql/flashlight_secret_huawei.html";
                }
                intent=new Intent(context, SimpleWebView.class);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case R.id.feed_layout:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.recommend_layout:
                intent=new Intent(context, AppRecommend.class);
                startActivity(intent);
                break;
        }
    }
}
