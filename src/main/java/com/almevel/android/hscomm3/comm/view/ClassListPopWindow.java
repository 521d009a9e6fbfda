/*
 * Popup list of a teacher's class subjects that reports the tapped entry through
 * ClassListPopItemClick and then closes itself. Its size is fixed at construction from the list
 * length and from whether subjects are shown, and ClassPopAdapter supplies the rows.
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
import com.almevel.android.hscomm3.adapter.ClassPopAdapter;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;

import java.util.List;

/**
 * 班级列表PopWindow
 */

public class ClassListPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	private ClassListPopItemClick callback;

	private boolean isShowSubject = false;
	List<TeacherClassSubjectVO> classes;

	public interface ClassListPopItemClick {
		void onClassListClick(TeacherClassSubjectVO classSubject);
	}

	public ClassListPopWindow(Context context,
			List<TeacherClassSubjectVO> classes, ClassListPopItemClick callback,
			boolean isShowSubject) {
		super(context);
		this.mContext = context;
		this.classes = classes;
		this.callback = callback;
		this.isShowSubject = isShowSubject;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_class_list, null);
		setContentView(view);
		if (isShowSubject) {
			// Wider when subjects are shown, 136dp against 120dp; the height is 126dp for up to
			// three classes and 156dp for more, so longer lists scroll inside the popup.
			setWidth(DensityUtil.dip2px(mContext, 136));
			setHeight(DensityUtil.dip2px(mContext,
					classes.size() <= 3 ? 42 * 3 : 156));
		} else {
			setWidth(DensityUtil.dip2px(mContext, 120));
			setHeight(DensityUtil.dip2px(mContext,
					classes.size() <= 3 ? 42 * 3 : 156));
		}
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_class_list_pop));

		ListView listView = (ListView) view.findViewById(R.id.lv_pop_subject);

		ClassPopAdapter adapter = new ClassPopAdapter(mContext, classes,
				isShowSubject);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Focusable so the popup takes key and touch focus; update applies these settings to a
		// window that may already be showing.
		setFocusable(true);
		update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same list the adapter was built from; the callback runs before the
		// popup is dismissed.
		callback.onClassListClick(classes.get(position));
		dismiss();
	}
}
