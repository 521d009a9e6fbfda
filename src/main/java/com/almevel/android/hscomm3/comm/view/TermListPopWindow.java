/*
 * Shows a generic list of items in a focusable 160 by 160 dp popup. The list and a type flag are
 * handed to TermRemarkPopAdapter for display. Tapping a row passes the matching item from the same
 * list to the TermRemarkItemClick callback and then dismisses the popup. The list is read when the
 * adapter is built, so it must be supplied at construction.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TermRemarkPopAdapter;

import java.util.List;

public class TermListPopWindow<T> extends PopupWindow implements
		AdapterView.OnItemClickListener {
	/**
	 * Values for the type argument; this class only forwards the value to the adapter.
	 */
	public static final int TYPE_TERM_LIST = 1;
	public static final int TYPE_TERM_SIMPLE = 2;

	public interface TermRemarkItemClick<T> {

		public void onTermRemarkListClick(T t);
	}

	private Context mContext;
	private TermRemarkItemClick<T> callback;
	List<T> datas;
	private int type;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            数据list
	 * @param onItemClick
	 *            ListView 点击事件，实现 TermRemarkItemClick<T>
	 */
	public TermListPopWindow(Context context, List<T> data,
			TermRemarkItemClick<T> onItemClick, int type) {
		super(context);
		this.mContext = context;
		this.datas = data;
		this.callback = onItemClick;
		this.type = type;

		initViews();

	}

	/**
	 * 初始化view以及view的点击监听事件
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void initViews() {
		// 加载popupWindow的布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_class_list, null);
		setContentView(view);
		// 设置弹出窗体的宽
		setWidth(DensityUtil.dip2px(mContext, 160));
		// 设置弹出窗体的高
		setHeight(DensityUtil.dip2px(mContext, 160));
		// 设置弹出窗体可获取焦点
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_class_list_pop));
		ListView listView = (ListView) view.findViewById(R.id.lv_pop_subject);

		TermRemarkPopAdapter<T> adapter = new TermRemarkPopAdapter<T>(mContext,
				datas, this.type);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 监听事件处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as an index into datas, the same list the adapter was
		// given.
		callback.onTermRemarkListClick(datas.get(position));
		dismiss();
	}

}
