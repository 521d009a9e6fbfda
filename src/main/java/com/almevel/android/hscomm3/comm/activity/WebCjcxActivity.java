/*
 * Web page screen that reuses DormWebActivity entirely and supplies only its own base address and
 * page title.
 */
package com.almevel.android.hscomm3.comm.activity;

import com.almevel.android.hscomm3.dorm.DormWebActivity;

/**
 * 成绩查询网页：与寝室网页相同，只是页面地址和标题不同
 */
public class WebCjcxActivity extends DormWebActivity {
	private static final String BaseUrl = "http://school-portal.example:88/cjcx";

	@Override
	protected String getBaseUrl() {
		return BaseUrl;
	}

	@Override
	protected String getPageTitle() {
		return "成绩查询";
	}
}
