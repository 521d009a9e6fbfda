/*
 * A popup window that shows the given items in a list and reports which row was tapped. The
 * constructor stores the context, list and callback before calling initViews, because that method
 * reads all three. A row click passes its position to the callback and then closes the popup.
 */
package com.almevel.android.hscomm3.dorm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.dorm.adapter.PopWindowTextAdapter;
import com.almevel.android.hscomm3.dorm.pojo.PopWindowTextVO;

import java.util.List;

public class PopWindowText extends PopupWindow implements  AdapterView.OnItemClickListener{
    private Context mContext;
    private List<PopWindowTextVO> list;
    private PopWindowTextClick callback;
    public interface PopWindowTextClick{
        public void onPopItemListClick( int position);
    }

    public PopWindowText(Context mContext, List<PopWindowTextVO> list, PopWindowTextClick callback){
        super(mContext);
        this.mContext=mContext;
        this.list=list;
        this.callback=callback;
        initViews();
    }

    private void initViews(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.pop_class_list, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.red)));
        setWidth(DensityUtil.dip2px(mContext, 70));
        // The height grows with the item count at 40 dp per row, so 3 items give 120 dp converted
        // to pixels. An empty list gives a zero-height popup.
        setHeight(DensityUtil.dip2px(mContext,list.size()* 40));

        setFocusable(true);

        // This ListView must exist in the pop_class_list layout, or the cast and the calls below
        // fail.
        ListView lv_pop_subject=(ListView) view.findViewById(R.id.lv_pop_subject);
        lv_pop_subject.setAdapter(new PopWindowTextAdapter(mContext, list));
        lv_pop_subject.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callback runs before dismiss, so it sees the popup still showing. Position is the
        // row index in list.
        callback.onPopItemListClick(position);
        // 选则好后将窗口移除
        dismiss();
    }

}
