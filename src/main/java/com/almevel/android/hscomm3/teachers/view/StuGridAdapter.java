/*
 * Shows one grid cell per student attendance item, with the student's name, a coloured
 * attendance-state label and a round avatar fetched over the network. setDatas swaps in the list
 * and triggers a redraw. getView recycles cells through a ViewHolder stored in each view's tag.
 * The public static helpers getStateString and setStateView turn a state code into label text and
 * background, and getView relies on them for every cell.
 */
package com.almevel.android.hscomm3.teachers.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.AttendDetailItemVO;
import com.almevel.android.hscomm3.util.BitmapCache;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.List;

public class StuGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setDatas is called; getItem and getCount treat null as an empty list.
	 */
	private List<AttendDetailItemVO> datas;					// 记录列表内容
	private Context context;
	/**
	 * Reassigned on every getView call, so it only points at the holder of the cell being bound
	 * and carries nothing between rows.
	 */
	private ViewHolder viewHolder = null;


	public StuGridAdapter( Context context ) {

		this.context = context;
		mInflater = LayoutInflater.from( context );
	}

	@Override
	public Object getItem( int position ) {

		// Position must be within 0..getCount()-1, otherwise the list throws
		// IndexOutOfBoundsException.
		return datas == null ? null : datas.get( position );
	}

	@Override
	public long getItemId( int position ) {

		// The id is just the position, so ids change whenever the list order or contents change.
		return position;
	}

	@Override
	public int getCount() {

		return datas == null ? 0 : datas.size();
	}

	public void setDatas( List<AttendDetailItemVO> datas ) {

		// The reference is stored as given, so later edits to the same list appear only after
		// another notifyDataSetChanged.
		this.datas = datas;
		notifyDataSetChanged();
	}

	public List<AttendDetailItemVO> getDatas() {
		return datas;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		if ( convertView == null ) {
			convertView = mInflater.inflate( R.layout.item_stu_grid, null );

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById( R.id.name );
			viewHolder.state = (TextView) convertView.findViewById( R.id.state );
			viewHolder.icon = (CircularImage) convertView.findViewById( R.id.icon );

			// The holder rides on the view's tag so a recycled view skips the findViewById
			// lookups.
			convertView.setTag( viewHolder );
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AttendDetailItemVO itemVO = datas.get( position );
		// A null entry skips binding, so the cell keeps whatever a recycled view last showed.
		if ( itemVO != null ) {
			viewHolder.name.setText( itemVO.getStudentName() );
			setStateView( viewHolder.state, itemVO.getExcepState() );
			showImage( viewHolder.icon, itemVO.getStudentIcon() );
		}

		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView state;
		CircularImage icon;
	}

	/**
	 * Null, empty or "0" yield normal; "1" to "4" yield absent, late, sick leave and personal
	 * leave; any other code, such as "5", also falls back to normal.
	 */
	public static String getStateString( String stateCode ) {
		String stateString = "正常";
		if ( !TextUtils.isEmpty( stateCode ) && !stateCode.equals( "0" ) ) {
			if ( stateCode.equals( "1" ) ) {
				stateString = "旷课";
			} else if ( stateCode.equals( "2" ) ) {
				stateString = "迟到";
			} else if ( stateCode.equals( "3" ) ) {
				stateString = "病假";
			} else if ( stateCode.equals( "4" ) ) {
				stateString = "事假";
			}
		}
		return stateString;
	}

	// 根据状态码设置考勤状态文字和背景
	public static void setStateView( TextView tv, String stateCode ) {
		// The label is made visible on every call, whatever state it was left in.
		tv.setVisibility( View.VISIBLE );
		tv.setText( getStateString( stateCode ) );

		// Colours follow the text mapping: "1" red, "2" orange, "3" grey, "4" blue, and null,
		// empty or "0" green. An unknown code such as "5" shows normal text but keeps its previous
		// background.
		if ( !TextUtils.isEmpty( stateCode ) && !stateCode.equals( "0" ) ) {
			if ( stateCode.equals( "1" ) ) {
				tv.setBackgroundResource( R.drawable.btn_red );
			} else if ( stateCode.equals( "2" ) ) {
				tv.setBackgroundResource( R.drawable.btn_orange );
			} else if ( stateCode.equals( "3" ) ) {
				tv.setBackgroundResource( R.drawable.btn_grey );
			} else if ( stateCode.equals( "4" ) ) {
				tv.setBackgroundResource( R.drawable.btn_blue );
			}
		} else {
			tv.setBackgroundResource( R.drawable.btn_green );
		}

	}

	private void showImage( ImageView iv, String imgUrl ) {

		if ( TextUtils.isEmpty( imgUrl ) ) {
			// INVISIBLE rather than GONE keeps the avatar's space, so the cell layout does not
			// shift.
			iv.setVisibility( View.INVISIBLE );
		} else {
			iv.setVisibility( View.VISIBLE );
			RequestQueue queue = MyVolley.getRequestQueue();
			// A new ImageLoader is built on each call, over MyVolley's request queue, with a
			// BitmapCache rooted at FileUtil's image cache path.
			ImageLoader mImageLoader = new ImageLoader( queue, new BitmapCache( FileUtil.getImageCachePath() ) );
			// The default face drawable is shown both while loading and if the load fails.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener( iv, R.drawable.default_user_face_image, R.drawable.default_user_face_image );
			// The bitmap is requested at 36dp square converted to pixels, about 72 by 72 px at a
			// density of 2.0.
			mImageLoader.get( imgUrl, imageListener, DensityUtil.dip2px( context, 36 ), DensityUtil.dip2px( context, 36 ) );
		}
	}

}
