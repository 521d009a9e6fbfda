/*
 * Two-tab screen that swaps a homework fragment and a study-condition fragment inside one
 * container. onCreate inflates the layout and calls setUpTab, which makes this activity the click
 * listener of both tab views, reuses or creates the two fragments by tag and shows the first.
 * onClick maps each tab view's id to an index for onTabClicked, which hides the current fragment,
 * shows the chosen one and moves the selected state. mCurrentTabIndex is shared by these methods
 * and starts at 0, which matches the first tab being preselected.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.parents.fragment.HomeworkFragment;
import com.almevel.android.hscomm3.parents.fragment.StudyConditionFragment;

/**
 * 家长电子书包主界面
 */

public class EbagParentActivity extends BaseActivity implements View.OnClickListener {

    private View[] mTabs;
    private Fragment[] mFragments;
    private int mCurrentTabIndex;
    private HomeworkFragment mFristFragment;
    private StudyConditionFragment mSecondFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebag_parent);

        setUpTab();
    }

    /**
     * 初始化Tab
     */
    private void setUpTab() {
        mTabs = new View[2];

        // 作业
        mTabs[0] = findViewById(R.id.btn_container_homework);
        // 学情
        mTabs[1] = findViewById(R.id.btn_container_study);

        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }

        mTabs[0].setSelected(true);

        // Looking the fragments up by tag first means that, after the activity is recreated and
        // the fragment manager has restored them, the existing instances are reused instead of a
        // second copy being added to the container.
        mFristFragment = (HomeworkFragment) getSupportFragmentManager().findFragmentByTag("homework");
        mSecondFragment = (StudyConditionFragment) getSupportFragmentManager().findFragmentByTag("study");
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (mFristFragment == null) {
            mFristFragment = new HomeworkFragment();
            trx.add(R.id.fragment_container, mFristFragment, "homework");
        }
        if (mSecondFragment == null) {
            mSecondFragment = new StudyConditionFragment();
            trx.add(R.id.fragment_container, mSecondFragment, "study");
        }

        // The array order must match the tab indices used in onClick: 0 for homework, 1 for study.
        mFragments = new Fragment[]{mFristFragment, mSecondFragment};
        trx.hide(mSecondFragment)
                .show(mFristFragment)
                .commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 作业
            case R.id.btn_container_homework:
                onTabClicked(0);
                break;
            // 学情
            case R.id.btn_container_study:
                onTabClicked(1);
                break;
            default:
                break;
        }
    }

    public void onTabClicked(int index) {
        // Clicking the tab that is already shown skips the transaction, but the selection lines
        // below still run, so that tab is deselected and then selected again.
        if (mCurrentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(mFragments[mCurrentTabIndex]);
            // Both fragments are added in setUpTab, so this branch only adds one that the fragment
            // manager no longer reports as added.
            if (!mFragments[index].isAdded()) {
                trx.add(R.id.fragment_container, mFragments[index]);
            }
            trx.show(mFragments[index]).commit();
        }
        // 去掉所有View的选中状态
        mTabs[mCurrentTabIndex].setSelected(false);
        // 当前view被选中
        mTabs[index].setSelected(true);
        mCurrentTabIndex = index;

    }
}
