/*
 * Shows a bottom sheet of share targets and passes either an image path or a text to ShareUtil for
 * the chosen target. The caller sets the content through intent extras: an image path or a text, a
 * flag that chooses between them, and an optional title resource. A grid backed by ShareAdapter
 * shows one cell per row of shareImgRes, and tapping a cell calls the matching ShareUtil method
 * and closes the screen. The close button and the back key also finish the screen.
 */
package com.lorreza.flashlight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.ShareUtil;
import com.lorreza.flashlight.util.UiUtil;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
    public static final String PATH_KEY = "path";
    public static final String TITLE_KEY = "title";
    public static final String SHARE_IMG_KEY = "share_img";
    public static final String SHARE_TEXT_KEY = "share_text";
    private LayoutInflater inflater;
    /**
     * Each row holds an icon drawable and a label string resource. The row index is the grid
     * position handled in onItemClick, so the row order here must match the cases there.
     */
    int [][] shareImgRes;
    private String imgPath;
    private String shareText;
    TextView shareTitleView;
    private int titleStr = 0;
    private boolean isShareImg = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.share_pop_layout);
        imgPath = getIntent().getStringExtra(PATH_KEY);
        // 0 means no title was given, and the layout's own title text is kept.
        titleStr = getIntent().getIntExtra(TITLE_KEY,0);
        // Defaults to sharing the image when the extra is missing.
        isShareImg = getIntent().getBooleanExtra(SHARE_IMG_KEY,true);
        shareText = getIntent().getStringExtra(SHARE_TEXT_KEY);
        shareImgRes = new int[][]{
                {R.drawable.share_qq,R.string.share_qq_str},
                {R.drawable.share_wechat,R.string.share_wechat_str}
        };

        setView();
    }

    private void setWindow(){
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window spans the full width, is 200 dp tall and sits at the bottom edge. Clearing
        // the decor padding lets it reach the screen edges.
        lp.height = UiUtil.dp2px(this,200);
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
    }

    private void setView(){
        inflater = LayoutInflater.from(this);
        GridView share_girdview = findViewById(R.id.share_girdview);
        share_girdview.setAdapter(new ShareAdapter());
        share_girdview.setOnItemClickListener(this);

        shareTitleView = findViewById(R.id.share_text);
        if (titleStr != 0)
            shareTitleView.setText(titleStr);
        findViewById(R.id.share_close).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the first row of shareImgRes and position 1 the second. isShareImg picks
        // the image or text variant.
        switch (i){
            case 0:
                if (isShareImg)
                    ShareUtil.shareForQQ(this,imgPath);
                else
                    ShareUtil.shareForQQText(this,shareText);
                finish();
                break;
            case 1:
                if (isShareImg)
                    ShareUtil.shareForWechat(this,imgPath);
                else
                    ShareUtil.shareForWechatText(this,shareText);
                finish();
                break;
        }
    }

    class ShareAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return shareImgRes.length;
        }

        @Override
        public Object getItem(int i) {
            return shareImgRes[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh cell on each call and fills it from row i of shareImgRes.
            View convertView = inflater.inflate(R.layout.beautity_item_layout,null);
            ImageView iv = convertView.findViewById(R.id.item_image);
            TextView tv = convertView.findViewById(R.id.item_text);
            if (i < shareImgRes.length){
                iv.setImageResource(shareImgRes[i][0]);
                tv.setText(shareImgRes[i][1]);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
