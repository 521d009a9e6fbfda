/*
 * Lets a user pick members of a chat group and remove them. The member list arrives in the
 * launching Intent and is shown through GroupEditMemberAdapter. A name search swaps the adapter to
 * a filtered list, and shownList is reassigned with every adapter.setList call so the adapter's
 * position-keyed selection map can be read back against it. The delete button maps the selected
 * positions to members, collects their ids, asks for confirmation, then posts the removal to the
 * server. Only after the server accepts it are the same ids removed from the IM group on a
 * background thread and the remaining members returned to the caller.
 */
package com.almevel.android.hscomm3.imss.imgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.adapter.GroupEditMemberAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentClassWorkDetailVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditMemberActivity extends BaseActivity {

	private ListView lv_group_edit_members;
	private GroupEditMemberAdapter adapter;
	private Activity context;
	
	private String groupId;
	private String yunGroupId;
	
	private List<GroupMemberVO> searchList = new ArrayList<GroupMemberVO>(); // 搜索关键字列表
	private View mEmptySearchView;
	private EditText et_search;
	
	/**
	 * Ids sent for removal, rebuilt on each delete tap; the background IM removal thread reads
	 * this same list later.
	 */
	private List<String> memberIds = new ArrayList<String>();
	private List<GroupMemberVO>  groupMemberList = new ArrayList<GroupMemberVO>();
	/**
	 * Members not selected for removal, in original order; returned to the caller under the extra
	 * "groupMemberList" once the server accepts the removal.
	 */
	private List<GroupMemberVO>  groupMemberListAfter = new ArrayList<GroupMemberVO>();
	/**
	 * The list the adapter currently displays, either groupMemberList or searchList; selection
	 * positions index into it, so it must change together with adapter.setList.
	 */
	private List<GroupMemberVO>  shownList;
	
	/**
	 * Result code set together with the remaining member list when the removal succeeds.
	 */
	public static final int RESULT_CODE_GROUPINFO = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit_member);
		Intent intent = getIntent();
		String title = intent.getStringExtra("groupName");
		setTitle("编辑"+title+"成员");
		context = EditMemberActivity.this;
		yunGroupId = intent.getStringExtra("yunGroupId");
		groupId = intent.getStringExtra("groupId");
		groupMemberList = (ArrayList<GroupMemberVO>)intent.getSerializableExtra("groupMemberList");
		initView();
	}
	
	private void initView() {
		setRightBtn1(R.drawable.imss_group_delete_records, mOnClickListener);
		mEmptySearchView = findViewById(R.id.search_empty_view);
		findViewById(R.id.btn_search).setOnClickListener(searchClickListener);
		et_search = (EditText)findViewById(R.id.et_search);
		et_search.addTextChangedListener(mTextWatcher);
		lv_group_edit_members = (ListView)findViewById(R.id.lv_group_edit_members);
		adapter = new GroupEditMemberAdapter(context, groupMemberList);
		shownList = groupMemberList;
		lv_group_edit_members.setAdapter(adapter);
		lv_group_edit_members.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Override
	public void onDestroy() {
		et_search.removeTextChangedListener(mTextWatcher);
		super.onDestroy();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String ids = "";
			memberIds.clear();
			groupMemberListAfter.clear();
			HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
            int len = isSelected.size();
			// Selection is keyed by position in the list currently shown; keys left over from a
			// longer list are skipped.
			List<GroupMemberVO> selected = new ArrayList<GroupMemberVO>();
			for(int i = 0; i < len && i < shownList.size(); i++){
				if(isSelected.get(i)){
					selected.add(shownList.get(i));
				}
			}
			// Walks the full member list rather than the shown one, so the ids and the remaining
			// list keep the original order and members hidden by a search land in
			// groupMemberListAfter; contains finds matches because searchList holds the same
			// objects as groupMemberList.
			for(GroupMemberVO vo : groupMemberList){
				if(selected.contains(vo)){
					// Role "3" members are identified by teacher id, every other role by parent
					// id.
					if("3".equals(vo.getRole())){
						memberIds.add( vo.getTeacherId());
						ids += vo.getTeacherId()+",";
					}else{
						memberIds.add(vo.getParentId());
						ids += vo.getParentId()+",";
					}
				}else{
					groupMemberListAfter.add(vo);
				}
			}
			//截取掉最后一个逗号
			if(!"".equals(ids)){
				// With nothing selected ids stays empty and the tap does nothing; selecting every
				// member leaves no one remaining, which is refused with a toast before any request
				// is made.
				if(groupMemberListAfter.size() == 0){
					UICommonUtil.showToast(context, "群成员至少2个！");
				}else {
					// Example: selected ids a and b build "a,b,", which becomes "a,b".
					ids = ids.substring(0,ids.length()-1); 
					final String membersIds = ids;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您确定要删除这些群成员吗？"); 
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							removeMemberGroup(membersIds);
						} 
					}); 
					builder.setNegativeButton("取消", null); 
					builder.create().show(); 
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GroupEditMemberAdapter.ViewHolder holder = (GroupEditMemberAdapter.ViewHolder) view.getTag();
			holder.group_member_checkbox.toggle();
			// Stores the new checked state under the row position in shownList, which the delete
			// handler reads back, then refreshes the list.
			adapter.getIsSelected().put(position, holder.group_member_checkbox.isChecked());
			adapter.notifyDataSetChanged();
		}
	};
	
	private void removeMemberGroup(String membersIds){
		RefreshDialog.startProgressDialog(this, getString(R.string.loading));
		UserVO user = MainHolder.Instance().getUser();
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("sessionId", user.getSessionId());
		// The server request uses yunGroupId, while the IM removal uses groupId.
		form.put("groupId", yunGroupId);
		form.put("flag", "0");
		form.put("memberIds", membersIds);
		JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.GchatUpdateGroup", form,
				new TypeToken<ParentClassWorkDetailVO>() {
				}.getType(), new MyReponseListener() {
					@Override
					public boolean onMyResponse(BaseVO arg0) {
						// The IM removal, result and finish happen only when the base listener
						// accepts the response; the handler returns true either way.
						if (super.onMyResponse(arg0)) {
							// Starts the IM removal before finish, so it reads memberIds as built
							// for this deletion and runs on after the activity closes.
							removeMemberImGroup();
							Intent intent = new Intent();
							intent.putExtra("groupMemberList", (Serializable)groupMemberListAfter);
							setResult(RESULT_CODE_GROUPINFO, intent);
							finish();
						}
						return true;
					}
				}, new MyErrorListener(){

					@Override
					public void onErrorResponse(VolleyError arg0) {
						super.onErrorResponse(arg0);
						// On failure only the progress dialog is closed; the activity stays open
						// with the selection unchanged, so the user can try again.
						RefreshDialog.stopProgressDialog();
					}
					
				});
		// Asks the request to take its data from cache when there is no network connection.
		jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance().getBaseActivity()));
		MyVolley.getRequestQueue().add(jsonReqeust);
	}
	
	private void removeMemberImGroup(){
		// The IM removal runs off the UI thread because it is a blocking call. It reads memberIds
		// as it stands when the thread runs. A failure for one member is printed and the loop
		// goes on with the later members.
		new Thread(new Runnable() {
		    @Override
			public void run() {
		        for(String uid : memberIds){
		        	try {
		        		EMGroupManager.getInstance().removeUserFromGroup(groupId,  HXimUtil.getUserName(uid));//需异步处理
		        	} catch (EaseMobException e) {
		        		e.printStackTrace();
		        	}
		        }
		    }
		}).start();
	}
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			searchGroupList();
		}
	};
	
	private void searchGroupList() {
		String searchName = et_search.getText().toString();
		// An empty box leaves the current list unchanged; the text is not trimmed here, so a
		// search made only of spaces is matched literally.
		if (TextUtils.isEmpty(searchName)) {
			return;
		}
		setSearchName(searchName);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String search = s.toString().trim();
			// Clearing the box, or leaving only spaces, hides the empty view and puts the full
			// member list back.
			if(TextUtils.isEmpty(search)) {
				setSearchFailView(false);
			}
		}
	};
	
	private void setSearchFailView(boolean isShow) {
		lv_group_edit_members.setVisibility(isShow ? View.GONE : View.VISIBLE);
		mEmptySearchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (!isShow) {
			// Only the hide case restores the full list; showing the empty view keeps searchList
			// in the adapter and in shownList.
			adapter.setList(groupMemberList);
			shownList = groupMemberList;
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setSearchName(String searchName) {
		// Filtering always starts from the full list, so each search replaces the previous result
		// rather than narrowing it.
		searchList.clear();
		for(GroupMemberVO vo:groupMemberList){
			String role = vo.getRole();
			String parentName = vo.getParentName();
			String teacherName = vo.getTeacherName();
			// Matching is a case-sensitive substring test on the teacher name for role "3" and the
			// parent name for role "5"; members with any other role or a null name never match.
			// Example: "ab" matches a teacher named "xabx" but not "xABx".
			if (("3".equals(role) && teacherName!=null && teacherName.contains(searchName))
					|| ("5".equals(role) && parentName!=null && parentName.contains(searchName))) {
				searchList.add(vo);
			}
		}
		adapter.setList(searchList);
		shownList = searchList;
		adapter.notifyDataSetChanged();
		// No match hides the list behind the empty view; any match shows the list again, undoing
		// an earlier empty result.
		if (searchList.size() == 0) {
			setSearchFailView(true);
		} else {
			lv_group_edit_members.setVisibility(View.VISIBLE);
			mEmptySearchView.setVisibility(View.GONE);
		}
	}
	
}
