/*
 * A title bar fragment with a title text, a left button and two right image buttons. The setters
 * use views found in onCreateView, so the host calls them only after the view exists. The left
 * button starts as a back image that finishes the host activity.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;

public class CommonTitleFragment extends Fragment {

    private View commonTitleView;

    private TextView txvTitle;
    private Button btnLeft1;
    private ImageView btnRight1;
    private ImageView btnRight2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commonTitleView = inflater.inflate(R.layout.fragment_common_title, null);

        txvTitle = (TextView) commonTitleView.findViewById(R.id.txvTitle);
        btnLeft1 = (Button) commonTitleView.findViewById(R.id.btnLeft1);
        btnRight1 = (ImageView) commonTitleView.findViewById(R.id.btnRight1);
        btnRight2 = (ImageView) commonTitleView.findViewById(R.id.btnRight2);

        setLeftDefault();

        return commonTitleView;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        txvTitle.setText(title);
    }

    /**
     * 设置左侧按钮
     */
    public void setLeftBtn(int resID, View.OnClickListener clickListener) {
        btnLeft1.setVisibility(View.VISIBLE);
        btnLeft1.setBackgroundResource(resID);
        btnLeft1.setOnClickListener(clickListener);
    }

    /**
     * 设置左侧默认返回按钮，点击即关闭当前页
     */
    public void setLeftDefault() {
        setLeftBtn(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 设置右侧按钮
     */
    public void setRightBtn1(int resID, View.OnClickListener clickListener) {
        btnRight1.setVisibility(View.VISIBLE);
        btnRight1.setBackgroundResource(resID);
        btnRight1.setOnClickListener(clickListener);
    }

    /**
     * Works like setRightBtn1 but returns the button so the caller can keep a reference to it.
     */
    public View setRightBtn2(int resID, View.OnClickListener clickListener) {
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setBackgroundResource(resID);
        btnRight2.setOnClickListener(clickListener);
        return btnRight2;
    }

    /**
     * Only hides the button; its listener stays attached and works again once it is shown.
     */
    public void hideLeftBtn() {
        btnLeft1.setVisibility(View.GONE);
    }

    public void showRightBtn1() {
        btnRight1.setVisibility(View.VISIBLE);
    }

    public void hideRightBtn1() {
        btnRight1.setVisibility(View.GONE);
    }

    public void hideRightBtn2() {
        btnRight2.setVisibility(View.GONE);
    }

    /**
     * Returns the view as found in onCreateView, or null before then.
     */
    public View getRightBtn1() {
        return btnRight1;
    }

}
