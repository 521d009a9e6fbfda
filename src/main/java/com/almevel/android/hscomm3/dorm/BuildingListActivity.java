package com.almevel.android.hscomm3.dorm;

import com.almevel.android.hscomm3.comm.BaseActivity;

/**
 * 宿舍楼列表
 */

public class BuildingListActivity extends BaseActivity {
}
