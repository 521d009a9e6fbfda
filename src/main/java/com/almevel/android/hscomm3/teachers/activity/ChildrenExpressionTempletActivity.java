/*
 * Shows a fixed list of text templates loaded from a string array resource and hands the tapped
 * one back to the activity that started it for a result. A tap puts the template text into a fresh
 * result Intent, sets RESULT_OK and finishes, so at most one template is returned per launch.
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TRSimpleListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 孩子表现模板选择，选中的模板以 CONTENT_TEMPLET 返回
 */
public class ChildrenExpressionTempletActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<String> templets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children_expression_templet);
		setTitle(R.string.children_expression_templet_title_);

		// Arrays.asList keeps the array's order, so a list position in onItemClick maps directly
		// to the same index here.
		templets = Arrays.asList(getResources().getStringArray(R.array.expression_templet));
		ListView listView = (ListView) findViewById(R.id.templet_listView);
		listView.setAdapter(new TRSimpleListAdapter(this, templets));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The key is the constant declared in TeacherAddChildExpressionActivity, so sender and
		// receiver share one name.
		intent.putExtra(TeacherAddChildExpressionActivity.CONTENT_TEMPLET, templets.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
