/*
 * Shows the about menu as a list of four text rows built from a fixed label array, and opens a
 * separate screen for whichever row is tapped. A user who needs to log in is sent to login before
 * any layout is set. The click handler maps list positions straight to screens, so the order of
 * the label array and the order of the switch cases must stay in step.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.SimpleIconAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.pojo.SimpleIconVO;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private ListView lstAboutup;// 关于列表

    private SimpleIconAdapter listItemAdapter;

    /**
     * Row labels in display order; the index of each label is the position that onItemClick
     * receives for that row.
     */
    private static final String[] ITEMLIST = new String[]{"恩高简介", "帮助说明",
            "领导信箱", "联系我们"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the logged-in branch inflates the layout and wires the list; after gotoLogin this
        // activity has no views.
        if (needToLogin()) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_about);
            setTitle(R.string.about_title);
            initUI();
        }

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        lstAboutup = (ListView) findViewById(R.id.lstAboutup);
        listItemAdapter = new SimpleIconAdapter(this);
        listItemAdapter.updateData(queryData());
        lstAboutup.setAdapter(listItemAdapter);
        lstAboutup.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside 0–3 match no case and the tap is ignored.
        switch (position) {
            case 0: // 恩高简介
                startActivity(new Intent(this, AboutHomeActivity.class));
                break;
            case 1: // 帮助说明
                startActivity(new Intent(this, AboutHelpActivity.class));
                break;
            case 2: // 领导信箱
                startActivity(new Intent(this, AboutFeedbackActivity.class));
                break;
            case 3: // 联系我们
                startActivity(new Intent(this, AboutContactActivity.class));
                break;
        }
    }

    /**
     * 加载数据
     */
    private List<SimpleIconVO> queryData() {
        // Only the text is set on each item, one item per label, in array order.
        List<SimpleIconVO> data = new ArrayList<SimpleIconVO>();
        SimpleIconVO itemData = null;
        for (String iString : ITEMLIST) {
            itemData = new SimpleIconVO();
            itemData.setTxtItem(iString);
            data.add(itemData);
        }
        return data;
    }
}
