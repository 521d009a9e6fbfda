/*
 * Shows the image attachments of a class work item, loading each URL through Volley with loading
 * and failure placeholders. Tapping an image opens PicShowActivity with that image's URL. Rows
 * keep their ImageView in a holder stored in the view tag, and the viewHolder field is overwritten
 * on every getView call.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.PicShowActivity;
import com.almevel.android.hscomm3.pojo.AnnexInfoVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

public class ClassWorkImageAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Points at the holder of the row being bound in the current getView call only; earlier rows'
     * holders are replaced.
     */
    private ViewHolder viewHolder;

    private List<AnnexInfoVO> imgs;

    public ClassWorkImageAdapter(Context mContext, List<AnnexInfoVO> imgs) {
        this.mContext = mContext;
        this.imgs = imgs;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null; it is read directly.
        return imgs.size();
    }

    @Override
    public Object getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_work_img, null);

            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_work_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The URL is read fresh on every bind, so a recycled row shows and opens the image for its
        // current position.
        String url = imgs.get(position).getUrl();

        showImage(viewHolder.iv, url);

        // 图片点击查看详情
        viewHolder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PicShowActivity.class);
                // The viewer receives the URL under the "picUrl" extra key.
                i.putExtra("picUrl", url);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    private void showImage(ImageView iv, String imgUrl) {
        // Each call builds a new ImageLoader over the shared request queue, backed by a
        // BitmapCache rooted at the image cache path.
        RequestQueue queue = MyVolley.getRequestQueue();
        ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache(FileUtil
                .getImageCachePath()));
        // class_msg_loading shows until the response arrives, and class_msg_load_fail replaces it
        // on error.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv,
                R.drawable.class_msg_loading, R.drawable.class_msg_load_fail);
        // The bitmap is limited to 120dp wide by 100dp high, converted to pixels for the device
        // density.
        mImageLoader.get(imgUrl, imageListener, DensityUtil.dip2px(mContext, 120), DensityUtil
                .dip2px(mContext, 100));
    }

    class ViewHolder {
        public ImageView iv;
    }

}
