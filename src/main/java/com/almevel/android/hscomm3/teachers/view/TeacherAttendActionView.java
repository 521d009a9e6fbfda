/*
 * Inflates a title and a list of a teacher's attendance records into this LinearLayout. Tapping a
 * record opens TeacherAttendSelectActivity with that record. Every constructor runs initView
 * first, so the title view and the adapter exist before setTitle or setData use them.
 */
package com.almevel.android.hscomm3.teachers.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.NoSlideListview;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;
import com.almevel.android.hscomm3.teachers.activity.TeacherAttendSelectActivity;

import java.util.List;

public class TeacherAttendActionView extends LinearLayout implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater inflater;
	private TeacherAttendActionAdapter mAdapter;

	private TextView textView;

	private NoSlideListview listView;

	public TeacherAttendActionView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TeacherAttendActionView(Context context, String title) {
		// this(context) must come first: setTitle needs the textView that initView looks up.
		this(context);
		setTitle(title);
	}

	public TeacherAttendActionView(Context context, List<AttendRecordVO> list) {
		this(context);
		setData(list);
	}

	private void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_teacher_attend_action, this);
		textView = (TextView) findViewById(R.id.textView);
		mAdapter = new TeacherAttendActionAdapter(context);
		listView = (NoSlideListview) findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	private void setTitle(String sTitle) {
		textView.setText(sTitle);
	}

	private void setData(List<AttendRecordVO> list) {
		// A null or empty list only sets the title to the no-classes-today text and leaves the
		// list without rows.
		if (list == null || list.isEmpty()) {
			setTitle("今日无课");
		} else {
			mAdapter.setDatas(list);
			mAdapter.notifyDataSetChanged();
			// Runs after the adapter update so the height is measured from the new rows.
			listView.setListViewHeightBasedOnChildren();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AttendRecordVO vo = (AttendRecordVO) mAdapter.getItem(position);
		Intent i = new Intent(context, TeacherAttendSelectActivity.class);
		// The record is passed under the key "recordVO"; putExtra with an object only accepts
		// Serializable or Parcelable values.
		i.putExtra("recordVO", vo);
		context.startActivity(i);
	}
}
