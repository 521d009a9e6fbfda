/*
 * Shows a popup list of image-and-text rows and reports which row was tapped. The constructor
 * stores the context, data and callback, then builds the content view, sizes the window from the
 * list length and registers this object as the inner ListView's click listener. A tap forwards the
 * row position to the ListPopItemClick callback and then closes the window.
 */
package com.almevel.android.hscomm3.imss.imgroup.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.adapter.ImageTextAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.ItemImageTextVO;

import java.util.List;

public class ListItemPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListPopItemClick callback;
	private List<ItemImageTextVO> list;

	private Context mContext;
	/**
	 * 构造方法
	 *
	 * @param context 上下文
	 * @param list 列表数据
	 * @param callback item点击的回调
	 */
	public ListItemPopWindow(Context context, List<ItemImageTextVO> list, ListPopItemClick callback) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.callback = callback;

		initViews();
	}
	/**
	 * 初始化相关视图
	 */
	private void initViews() {
		View popup = LayoutInflater.from(mContext).inflate(R.layout.pop_class_list, null);
		setContentView(popup);
		setWidth(DensityUtil.dip2px(mContext, 215));
		// Height is 50 dp per row plus 50 dp more, so three items give dip2px(150 + 50), that is
		// 200 dp in pixels; list must be non-null here because size() is read.
		setHeight(DensityUtil.dip2px(mContext, 50*list.size() + 50));
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_list_pop));
		// ListView
		ListView listView = (ListView) popup.findViewById(R.id.lv_pop_subject);
		// 添加适配器
		listView.setAdapter(new ImageTextAdapter(mContext, list));
		// 添加listeners
		listView.setOnItemClickListener(this);
	}
	/**
	 * 列表项点击：通知回调并关闭弹窗
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The callback runs before dismiss(), so it still sees the popup as showing when it
		// handles the position.
		callback.onPopItemListClick(position);
		dismiss();
	}

	/*
	ListView 点击回调接口
	 */
	public interface ListPopItemClick {
		void onPopItemListClick(int position);
	}
}
