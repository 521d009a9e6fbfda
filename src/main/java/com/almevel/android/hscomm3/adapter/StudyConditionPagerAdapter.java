/*
 * Shows one ViewPager page per supplied view, and fills each page's selected and unselected
 * subject and count labels from the study condition at the same position. The caller supplies both
 * lists through the setters. Neither setter refreshes the pager, so notifyDataSetChanged must
 * follow them, and because getItemPosition answers POSITION_NONE, that refresh rebuilds every
 * page. Each page object is the view itself, which isViewFromObject compares by identity.
 */
package com.almevel.android.hscomm3.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.StudyConditionVO;

import java.util.ArrayList;
import java.util.List;

public class StudyConditionPagerAdapter extends PagerAdapter {

    private List<View> listView = new ArrayList<>();
    private List<StudyConditionVO> listStudyCondition = new ArrayList<>();

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The page object is the view itself, so it is removed even after setListView has swapped in a shorter list.
        if (object instanceof View){
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return listView != null ? listView.size() : 0;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate each page on every
        // notifyDataSetChanged, so new text from setListStudyCondition reaches pages already on
        // screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {

        ((ViewPager) container).addView(listView.get(position));

        View childView = listView.get(position);

        TextView count_tv = (TextView)childView.findViewById(R.id.count_tv) ;

        TextView subject_tv = (TextView)childView.findViewById(R.id.subject_tv) ;

        TextView unselected_count_tv = (TextView)childView.findViewById(R.id.unselected_count_tv) ;

        TextView unselected_subject_tv = (TextView)childView.findViewById(R.id.unselected_subject_tv) ;

        // A view beyond the end of the condition list is still added but keeps whatever text its
        // layout or an earlier binding left; for example, 3 views and 2 conditions leave the page
        // at position 2 unfilled.
        if(position < listStudyCondition.size()){
            StudyConditionVO sc = listStudyCondition.get(position);
            subject_tv.setText(sc.getSujectName());
            count_tv.setText(sc.getErrorCount());
            unselected_subject_tv.setText(sc.getSujectName());
            unselected_count_tv.setText(sc.getErrorCount());
        }

        return childView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return (view == obj);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no adapter state to save, which is why restoreState does
        // nothing.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    public void setListView(List<View> listView) {
        this.listView = listView;
    }

    public void setListStudyCondition(List<StudyConditionVO> listStudyCondition) {
        this.listStudyCondition = listStudyCondition;
    }

}
