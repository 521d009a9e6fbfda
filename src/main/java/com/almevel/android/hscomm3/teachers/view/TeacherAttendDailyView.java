/*
 * Shows one class session: a header with subject and class, the period number and a count of
 * students with attendance exceptions, above a grid of those students built by StuGridAdapter.
 * Tapping the header collapses or expands the grid, but only when setStudents has found students.
 * The expendable flag is set by setStudents and the expended flag is toggled by onClick; together
 * they decide whether a tap does anything and which arrow is shown.
 */
package com.almevel.android.hscomm3.teachers.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.NoSlideGridview;
import com.almevel.android.hscomm3.pojo.AttendDetailItemVO;
import com.almevel.android.hscomm3.pojo.AttendRecordVO;

import java.util.List;

public class TeacherAttendDailyView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;

	private LinearLayout layoutClass;
	private TextView textClass;
	private TextView textTime;
	private TextView textState;
	private ImageView imgExpand;
	private NoSlideGridview gridView;
	private StuGridAdapter mAdapter;
	/**
	 * True only after a non-empty student list, so tapping a header with no students does nothing.
	 */
	private boolean expendable = false;
	/**
	 * Starts true because setStudents shows the grid whenever there are students.
	 */
	private boolean expended = true;

	public TeacherAttendDailyView( Context context ) {
		super(context);
		this.context = context;
		initView();
	}

	public TeacherAttendDailyView( Context context, AttendRecordVO recordVO ) {
		this( context );
		setDatas( recordVO );
	}

	private void initView() {
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.view_teacher_attend_daily, this );

		layoutClass = (LinearLayout) findViewById( R.id.layoutClass );
		layoutClass.setOnClickListener( this );
		textClass = (TextView) findViewById( R.id.textClass );
		textTime = (TextView) findViewById( R.id.textTime );
		textState = (TextView) findViewById( R.id.textState );
		imgExpand = (ImageView) findViewById( R.id.imgExpand );

		gridView = (NoSlideGridview) findViewById( R.id.gridView );

		mAdapter = new StuGridAdapter(context);
		gridView.setAdapter( mAdapter );
	}

	@Override
	public void onClick( View v ) {
		if ( expendable ) {
			if ( expended ) {
				// Collapsed shows the dir_up arrow and expanded shows dir_down.
				expended = false;
				gridView.setVisibility( View.GONE );
				imgExpand.setImageResource( R.drawable.dir_up );
			} else {
				expended = true;
				gridView.setVisibility( View.VISIBLE );
				imgExpand.setImageResource( R.drawable.dir_down );
			}
		}
	}

	public void setDatas( AttendRecordVO recordVO ) {
		// recordVO must not be null. For example, subject "Math" and class "Class 2" give
		// "Math、Class 2".
		textClass.setText( recordVO.getSubjectName() + "、" + recordVO.getClassName() );
		// For example, course order 3 gives "第3节课", meaning period 3.
		textTime.setText( "第" + recordVO.getCourseOrder() + "节课" );
		setStudents( recordVO.getStates() );
	}

	private void setStudents( List<AttendDetailItemVO> list ) {
		// Null or empty: the label reads no attendance exceptions, the arrow is hidden with
		// INVISIBLE so the header keeps its layout, and the grid is removed with GONE.
		if ( list == null || list.isEmpty() ) {
			expendable = false;
			textState.setText( "无人考勤异常" );
			imgExpand.setVisibility( View.INVISIBLE );
			gridView.setVisibility( View.GONE );
		} else {
			expendable = true;
			// For example, two students give "2人考勤异常", meaning two students with attendance
			// exceptions.
			textState.setText( list.size() + "人考勤异常" );
			imgExpand.setVisibility( View.VISIBLE );
			gridView.setVisibility( View.VISIBLE );

			mAdapter.setDatas(list);
			mAdapter.notifyDataSetChanged();
			// Called after notifyDataSetChanged so the height is measured from the new cells.
			gridView.setListViewHeightBasedOnChildren();
		}
	}
}
