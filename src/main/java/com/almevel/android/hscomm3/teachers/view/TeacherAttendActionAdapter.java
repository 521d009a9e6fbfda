/*
 * ListView adapter that shows attendance records, one row per AttendRecordVO. Each row has the
 * lesson number in one text view and the class and subject in another. Until a list is set, the
 * adapter reports zero rows. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package com.almevel.android.hscomm3.teachers.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;

import java.util.List;

/**
 * 考勤课程列表：第N节课，班级、科目
 */
public class TeacherAttendActionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AttendRecordVO> datas;

	public TeacherAttendActionAdapter( Context context ) {
		mInflater = LayoutInflater.from( context );
	}

	/**
	 * 只保存列表，调用方负责 notifyDataSetChanged
	 */
	public void setDatas( List<AttendRecordVO> datas ) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView requests no views before setDatas.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem( int position ) {
		return datas == null ? null : datas.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// Positions double as ids, so an id changes meaning when the list is swapped.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder;
		// Inflate the row and look up the two text views only for a new row; a recycled row
		// already carries its holder in the tag.
		if ( convertView == null ) {
			convertView = mInflater.inflate( R.layout.item_schedule_action, null );
			viewHolder = new ViewHolder();
			viewHolder.tv_time = (TextView) convertView.findViewById( R.id.tv_time );
			viewHolder.tv_subject = (TextView) convertView.findViewById( R.id.tv_subject );
			convertView.setTag( viewHolder );
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendRecordVO vo = datas.get( position );
		// Example: courseOrder 3 is shown as 第3节课.
		viewHolder.tv_time.setText( "第" + vo.getCourseOrder() + "节课" );
		// Class and subject names are joined by 、, so class A with math reads A、math.
		viewHolder.tv_subject.setText( vo.getClassName() + "、" + vo.getSubjectName() );
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_subject;
	}
}
