/*
 * Card-account screen for parent users only, with three tabs for overview, consumption and
 * recharge, each backed by a content view. Custom text views drive tab switching: they set their
 * selection state, change the TabHost's current tab, and show the filter button only for the
 * consumption and recharge tabs. The filter button opens a bottom dialog listing periods from a
 * string array. Picking one computes a start date that many days back and hands it, with the
 * period label, to the current tab's fragment if that fragment implements
 * TimeFilterOnItemClickLisitener.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Implemented by tab fragments that accept a period filter: pickTime is a yyyy-MM-dd start
     * date and keyWord is the label that was picked.
     */
    public static interface TimeFilterOnItemClickLisitener{
        public void onItemClick(String pickTime,String keyWord);
    }

    private TextView mOverViewTab;
    private TextView mConsumeTab;
    private TextView mRechargeTab;
    private TabHost mTabHost;

    /**
     * Created lazily on the first showDialog call and reused afterwards; its content view is
     * rebuilt each time it is shown.
     */
    private AlertDialog mStartTimeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-parents get a toast and the activity finishes before any layout is set; the return
        // keeps the rest of onCreate from running.
        if(!Util.isParent()){
            UICommonUtil.showToast(this,"一卡通查询目前仅支持家长用户使用");
            finish();
            return;
        }
        setContentView(R.layout.activity_card);
        setTitle(R.string.card_title);
        setRightBtn1(R.drawable.class_work_parent_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // Overview is the starting tab and has no filter, so the button stays hidden until another
        // tab is chosen.
        hideRightBtn1();

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is looked up by id rather than hosted by
        // a TabActivity.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("over_view").setIndicator(
                "over_view").setContent(R.id.fragment_card_over_view));
        mTabHost.addTab(mTabHost.newTabSpec("consume_view").setIndicator(
                "consume_view").setContent(R.id.fragment_card_consume));
        mTabHost.addTab(mTabHost.newTabSpec("recharge_view").setIndicator(
                "recharge_view").setContent(R.id.fragment_card_recharge));
        mOverViewTab = (TextView) findViewById(R.id.tab_over_view);
        mConsumeTab = (TextView) findViewById(R.id.tab_consume_view);
        mRechargeTab = (TextView) findViewById(R.id.tab_recharge_view);
        mOverViewTab.setOnClickListener(this);
        mConsumeTab.setOnClickListener(this);
        mRechargeTab.setOnClickListener(this);
        // Initial state matches the overview case in onClick.
        mOverViewTab.setSelected(true);
        mConsumeTab.setSelected(false);
        mRechargeTab.setSelected(false);
        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_over_view:
                mOverViewTab.setSelected(true);
                mConsumeTab.setSelected(false);
                mRechargeTab.setSelected(false);
                mTabHost.setCurrentTab(0);
                hideRightBtn1();
                break;
            case R.id.tab_consume_view:
                mOverViewTab.setSelected(false);
                mConsumeTab.setSelected(true);
                mRechargeTab.setSelected(false);
                mTabHost.setCurrentTab(1);
                showRightBtn1();
                break;
            case R.id.tab_recharge_view:
                mOverViewTab.setSelected(false);
                mConsumeTab.setSelected(false);
                mRechargeTab.setSelected(true);
                mTabHost.setCurrentTab(2);
                showRightBtn1();
                break;
        }
    }

    private void showDialog() {

        // Read on each call; the label order must match the positions that getTime maps to day
        // counts.
        String[] times = getResources().getStringArray(R.array.card_time);
        if (mStartTimeDialog == null) {

            mStartTimeDialog = new AlertDialog.Builder(CardActivity.this,R.style.time_filter_dialog).create();

            mStartTimeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            });
            // Only the back key or a pick closes the dialog; touches outside it do nothing.
            mStartTimeDialog.setCanceledOnTouchOutside(false);
        }
        // Skips rebuilding while the dialog is already visible, so a second tap does not replace
        // the open list.
        if (!mStartTimeDialog.isShowing()) {
            // show() runs before setContentView because an AlertDialog from create() installs its
            // own window content when first shown, which would replace a view set earlier.
            mStartTimeDialog.show();

            View v = View.inflate(this, R.layout.time_filter_dialog_list, null);

            ListView lv = (ListView) v.findViewById(R.id.lv_time_filter);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_card_select_time, R.id.tv_card_select_time, times);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Fragment f = null;
                    try {
                        // The current tab's content view id is used as the fragment container id;
                        // any lookup failure leaves f null, nothing is delivered and the dialog
                        // stays open.
                        f = getSupportFragmentManager().findFragmentById(mTabHost.getCurrentView().getId());
                    } catch (Exception ex) {

                    }
                    // Only fragments that implement the listener get the date and the picked
                    // period's label.
                    if (f instanceof TimeFilterOnItemClickLisitener) {
                        TimeFilterOnItemClickLisitener l = (TimeFilterOnItemClickLisitener) f;
                        l.onItemClick(getTime(position),times[position]);
                        mStartTimeDialog.dismiss();
                    }

                }
            });

            mStartTimeDialog.setContentView(v,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Pins the dialog to the bottom and stretches it to the visible display width: a frame
            // from left 0 to right 1080 gives a width of 1080.
            Window window = mStartTimeDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = rect.right - rect.left;
            window.setAttributes(lp);
        }
    }


    /**
     * Maps the list position to a look-back in days: 0→7, 1→30, 2→90, 3→182, 4→365; any other
     * position returns null, which is passed on to the fragment as the date.
     */
    private String getTime(int position){
        String time = null;
        switch (position){
            case 0:
                time = beforeNumDay(7);
                break;
            case 1:
                time = beforeNumDay(30);
                break;
            case 2:
                time = beforeNumDay(90);
                break;
            case 3:
                time = beforeNumDay(182);
                break;
            case 4:
                time = beforeNumDay(365);
                break;
        }

        return time;
    }
    /**
     * 计算当前日期之前N天的日期
     * @param day
     * @return string
     */
    public String beforeNumDay(int day){
        // Subtracting from DAY_OF_YEAR lets Calendar roll across month and year boundaries; 7 days
        // back from the 3rd of January gives the 27th of December of the prior year, formatted in
        // the default time zone.
        Date date = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, -day);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
