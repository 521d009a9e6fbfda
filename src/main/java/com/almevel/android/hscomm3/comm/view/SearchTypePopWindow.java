/*
 * Shows a small focusable popup, 70 by 90 dp, with two message-type options. Tapping either one
 * passes its displayed text to the MsgTypeSelectListener given at construction and then closes the
 * popup.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;

import java.util.List;

public class SearchTypePopWindow extends PopupWindow implements View.OnClickListener {
	
	public interface MsgTypeSelectListener {
		
		public void onMsgTypeSelect(String msgType);
	}
	
	private Context mContext;
	private MsgTypeSelectListener callback;
	List<String> list;

	public SearchTypePopWindow(Context context, MsgTypeSelectListener callback) {
		super(context);
		this.mContext = context;
		this.callback = callback;
		
		initViews();
	}

	/**
	 * 初始化view以及view的点击监听事件
	 */
	private void initViews() {
		// 加载popupWindow的布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_msg_search, null);
		setContentView(view);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出窗体的宽
		setWidth(DensityUtil.dip2px(mContext, 70));
		// 设置弹出窗体的高
		setHeight(DensityUtil.dip2px(mContext, 90));
		// 设置弹出窗体可获取焦点
		setFocusable(true);
		
		// Both views must be TextViews, since onClick casts the clicked view and uses its text as
		// the selected type.
		view.findViewById(R.id.msg_type_title).setOnClickListener(this);
		view.findViewById(R.id.msg_type_content).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		callback.onMsgTypeSelect(tv.getText().toString());
		
		this.dismiss();
	}
}
