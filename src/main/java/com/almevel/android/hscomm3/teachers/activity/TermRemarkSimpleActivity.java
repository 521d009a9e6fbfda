/*
 * Lets a teacher pick a ready-made term remark and hand it back to the calling screen. Category
 * titles come from a string-array resource, and each of the first four is paired with its own
 * remark array; the first category is shown on start. Tapping the title opens a drop-down of
 * categories, and picking one reloads the list in place. Tapping a remark returns it under the
 * "simple" extra with RESULT_CODE and closes the screen. initViews and initDatas must run before
 * initListView, which reads the views and titleList.get(0).
 */
package com.almevel.android.hscomm3.teachers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TRSimpleListAdapter;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.view.TermListPopWindow;
import com.almevel.android.hscomm3.pojo.TermRemarkSimpleTitleVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 期末评语 ，简单评语选择
 */
public class TermRemarkSimpleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TermListPopWindow.TermRemarkItemClick<TermRemarkSimpleTitleVO>{

	/**
	 * Sent as the result code together with the chosen remark, and also passed to the category
	 * pop-up.
	 */
	public static final int RESULT_CODE = 2;
	
	private String TAG = TermRemarkSimpleActivity.class.getSimpleName();
	
	private TextView tv_title;
	private ListView listview;
	
	private List<TermRemarkSimpleTitleVO> titleList = new ArrayList<TermRemarkSimpleTitleVO>();
	/**
	 * The adapter is built on this same list instance, so it is cleared and refilled in place for
	 * notifyDataSetChanged to show new content.
	 */
	private List<String> simlpeList = new ArrayList<String>();
	private TRSimpleListAdapter adapter;
	
	/**
	 * Resource id of the remark array now shown; picking the category that is already shown is
	 * skipped by comparing against it.
	 */
	private int currentArrayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_remark_simple);
		setTitle(getString(R.string.term_remark_simple));
		initViews();
		initDatas();
		initListView();
	}
	
	private void initViews(){
		tv_title = (TextView) findViewById(R.id.tv_tr_simple_title);
		listview = (ListView) findViewById(R.id.lv_tr_simple);
		
		tv_title.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}
	
	private void initDatas(){
		String[] titles = getResources().getStringArray(R.array.tr_simple_title);
		for (int i = 0; i < titles.length; i++) {
			TermRemarkSimpleTitleVO titleVO = new TermRemarkSimpleTitleVO();
			titleVO.setSimpleTitle(titles[i]);
			// Only indices 0 to 3 get an array id here. Index 0 starts selected and seeds
			// currentArrayId, so the first category is the one displayed and compared against
			// later.
			switch (i) {
			case 0:
				titleVO.setSimpleArrayId(R.array.tr_simple_01);
				titleVO.setSelected(true);
				currentArrayId = R.array.tr_simple_01;
				break;
			case 1:
				titleVO.setSimpleArrayId(R.array.tr_simple_02);
				titleVO.setSelected(false);
				break;
			case 2:
				titleVO.setSimpleArrayId(R.array.tr_simple_03);
				titleVO.setSelected(false);
				break;
			case 3:
				titleVO.setSimpleArrayId(R.array.tr_simple_04);
				titleVO.setSelected(false);
				break;
			}
			
			titleList.add(titleVO);
		}
	}
	
	private void initListView(){
		simlpeList.clear();
		// Relies on the title array having at least one entry; with none, get(0) throws.
		TermRemarkSimpleTitleVO titleVO = titleList.get(0);
		String[] titles = getResources().getStringArray(titleVO.getSimpleArrayId());
		for (String info : titles) {
			simlpeList.add(info);
		}
		adapter = new TRSimpleListAdapter(this, simlpeList);
		listview.setAdapter(adapter);
		tv_title.setText(titleVO.getSimpleTitle());
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tr_simple_title:
			TermListPopWindow<TermRemarkSimpleTitleVO> pop = new TermListPopWindow<TermRemarkSimpleTitleVO>(this, titleList, this, RESULT_CODE);
			// Centers the pop-up under the title: a pop width of 400 and a title width of 200 give
			// xPos 100, so shifting left by 100 lines up both centers; 30 is the vertical gap.
			int xPos = pop.getWidth() / 2 - tv_title.getWidth() / 2;
			pop.showAsDropDown(tv_title, -xPos, 30);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes simlpeList directly because the adapter was built on that list.
		String simple = simlpeList.get(position);
		Intent intent = new Intent();
		intent.putExtra("simple", simple);
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onTermRemarkListClick(TermRemarkSimpleTitleVO vo) {
		int selectId = vo.getSimpleArrayId();
		if(currentArrayId!=selectId){
			currentArrayId = selectId;
			// Sets selected on the entry whose array id matches the new one and clears it on the
			// others, so the flags track currentArrayId.
			for (int i = 0; i < titleList.size(); i++) {
				if(currentArrayId==titleList.get(i).getSimpleArrayId()){
					titleList.get(i).setSelected(true);
					
				}else{
					titleList.get(i).setSelected(false);
				}
			}
			tv_title.setText(vo.getSimpleTitle());
			simlpeList.clear();
			String[] titles = getResources().getStringArray(currentArrayId);
			for (String info : titles) {
				simlpeList.add(info);
			}
			adapter.notifyDataSetChanged();;
		}
	}
	
}
