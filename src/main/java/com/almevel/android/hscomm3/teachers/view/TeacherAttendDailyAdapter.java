/*
 * Lists student attendance items in rows of the item_schedule_day layout, each with two text
 * fields and a state label derived from the item's state code. Rows are recycled through a
 * ViewHolder kept in the view tag. setDatas only stores the list, so the caller must call
 * notifyDataSetChanged afterwards for the rows to refresh.
 */
package com.almevel.android.hscomm3.teachers.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.AttendDetailItemVO;

import java.util.List;

public class TeacherAttendDailyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Null until setDatas is called; getCount then reports 0 rows.
	 */
	private List<AttendDetailItemVO> datas;					// 记录列表内容
	private ViewHolder viewHolder = null;

	public TeacherAttendDailyAdapter( Context context ) {

		this.context = context;
		mInflater = LayoutInflater.from( context );
	}

	@Override
	public Object getItem( int position ) {

		return datas == null ? null : datas.get( position );
	}

	@Override
	public long getItemId( int position ) {

		return position;
	}

	@Override
	public int getCount() {

		return datas == null ? 0 : datas.size();
	}

	public void setDatas( List<AttendDetailItemVO> datas ) {
		// No notifyDataSetChanged here, unlike StuGridAdapter.setDatas; callers refresh the list
		// themselves.
		this.datas = datas;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Logs the position of every row as it is bound.
		Log.d( "getView--->  ", position + "" );
		if ( convertView == null ) {
			convertView = mInflater.inflate( R.layout.item_schedule_day, null );

			viewHolder = new ViewHolder();
			viewHolder.tv_time = (TextView) convertView.findViewById( R.id.tv_time );
			viewHolder.tv_subject = (TextView) convertView.findViewById( R.id.tv_subject );
			// The state label is looked up under the id tv_name in the row layout.
			viewHolder.tv_state = (TextView) convertView.findViewById( R.id.tv_name );

			convertView.setTag( viewHolder );
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendDetailItemVO itemVO = datas.get( position );

		// The time field receives the student name and the subject field receives the icon string.
		viewHolder.tv_time.setText( itemVO.getStudentName() );
		viewHolder.tv_subject.setText( itemVO.getStudentIcon() );
		String sState = itemVO.getExcepState();

		// Putting the literal first means a null state never throws. The mapping matches
		// StuGridAdapter.getStateString, except that an unknown code such as "5" sets no text, so
		// a recycled row keeps its earlier label.
		if ( TextUtils.isEmpty( sState ) || "0".equals( sState ) ) {
			viewHolder.tv_state.setText( "正常" );
		} else {
			if ( "1".equals( sState ) ) {
				viewHolder.tv_state.setText( "旷课" );
			} else if ( "2".equals( sState ) ) {
				viewHolder.tv_state.setText( "迟到" );
			} else if ( "3".equals( sState ) ) {
				viewHolder.tv_state.setText( "病假" );
			} else if ( "4".equals( sState ) ) {
				viewHolder.tv_state.setText( "事假" );
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_subject;
		TextView tv_state;		// 考勤标记
	}
}
