/*
 * Supplies the function grid with twelve square cells, each holding an icon and a label, sized to
 * fit three per row. Each cell's side is a third of the screen width minus a small margin. Divider
 * lines are hidden on the first column and on the last row, so no divider sits on the grid's left
 * edge or below its final row. FuncFragment maps clicks by position, so it relies on the order of
 * itemRes.
 */
package com.lorreza.flashlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreza.flashlight.Myapp;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

public class FuncAdapter extends BaseAdapter {
    LayoutInflater inflater;
    int size;
    /**
     * Pairs of drawable and string resource ids, where the array index is the click position used
     * by FuncFragment. The two transparent entries at the end fill out the fourth row of three.
     */
    private int[][] itemRes=new int[][]{{R.drawable.func_flash, R.string.func_flash},
            {R.drawable.func_sos, R.string.func_sos},
            {R.drawable.func_lamp, R.string.func_lamp},
            {R.drawable.func_police, R.string.func_police},
            {R.drawable.func_traffic, R.string.func_traffic},
            {R.drawable.func_dance, R.string.func_dance},
            {R.drawable.func_warning, R.string.func_warning},
            {R.drawable.func_horse, R.string.func_horse},
            {R.drawable.func_phone, R.string.func_phone},
            {R.drawable.loupe_ocr, R.string.ocr_loupe},
            {R.drawable.icon_transparent, R.string.func_null},
            {R.drawable.icon_transparent, R.string.func_null},
    };

    public FuncAdapter(Context context) {
        inflater=LayoutInflater.from(context);
        // Side length of each square cell. For a 1080-pixel-wide screen where dp2px(4) returns 12,
        // this is (1080 - 12) / 3 = 356 pixels.
        size=(Myapp.getmSWidth()-UiUtil.dp2px(context,4))/3;
    }

    @Override
    public int getCount() {
        return itemRes.length;
    }

    @Override
    public Object getItem(int position) {
        return itemRes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= inflater.inflate(R.layout.func_item_layout,null);
        RelativeLayout content_root=view.findViewById(R.id.content_root);
        // Width and height both take size, which makes each cell square.
        content_root.getLayoutParams().width=size;
        content_root.getLayoutParams().height=size;
        ImageView iv= view.findViewById(R.id.item_image);
        TextView tv= view.findViewById(R.id.item_text);
        ImageView bl=view.findViewById(R.id.bottom_line);
        ImageView ll=view.findViewById(R.id.left_line);
        iv.setImageResource(itemRes[position][0]);
        tv.setText(itemRes[position][1]);
        // Cells at positions 0, 3, 6 and 9 get no left divider.
        if(position==0||position==3||position==6||position==9){
            ll.setVisibility(View.INVISIBLE);
        }else{
            ll.setVisibility(View.VISIBLE);
        }
        // Positions 9 to 11 form the last row, which gets no bottom divider.
        if(position>=9){
            bl.setVisibility(View.INVISIBLE);
        }else{
            bl.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
