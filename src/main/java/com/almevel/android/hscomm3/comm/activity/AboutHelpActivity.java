/*
 * Help screen that shows a fixed set of guide images in a swipeable Gallery. An inline adapter
 * maps each position to one drawable from GUIDES.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 * 帮助说明：左右滑动查看引导图
 */
public class AboutHelpActivity extends BaseActivity {

    /**
     * The order here is the swipe order. The adapter's count is this array's length, so adding an
     * image only needs a new entry.
     */
    private static final int[] GUIDES = {R.drawable.help_guide_1, R.drawable.help_guide_2, R.drawable.help_guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_help);
        setTitle(R.string.about_help);

        Gallery gallery = (Gallery) findViewById(R.id.mygallery);
        gallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return GUIDES.length;
            }

            @Override
            public Object getItem(int position) {
                return GUIDES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when one is given. Layout params, scale type and
                // image are reset each time, so nothing from the previous position remains.
                // FIT_CENTER keeps the whole guide visible without cropping.
                ImageView imageView = convertView == null ? new ImageView(AboutHelpActivity.this) : (ImageView) convertView;
                imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(GUIDES[position]);
                return imageView;
            }
        });
    }
}
