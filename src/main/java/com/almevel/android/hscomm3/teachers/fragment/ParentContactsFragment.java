/*
 * Shows a teacher's parent contacts grouped by class in an expandable list, with search,
 * pull-to-refresh and tap-to-chat. The class groups come from the logged-in TeacherVO.
 * updateContacts fetches the parent list from the server, and handlerContactsResult files each
 * parent under the group whose id matches its class id, sorts each bucket and hands the
 * SparseArray to the adapter. isSearch is the shared state here: the search button or IME search
 * action sets it from the trimmed query, and clearing the text resets it. onResume,
 * onHiddenChanged and onFilterFinish read it to choose between expanding group 0 and the group the
 * user last opened. Tapping a parent opens ChatActivity for that parent's user name.
 */
package com.almevel.android.hscomm3.teachers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ClassParentsExpandableListAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.fragment.ContactsFragment;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.ParentContactListVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.util.LoginUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;
import com.umeng.common.message.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParentContactsFragment extends ContactsFragment implements TextWatcher,
    ExpandableListView.OnGroupExpandListener
    , ExpandableListView.OnChildClickListener
    ,ContactsFragment.OnFilterResultListener,View.OnClickListener,TextView.OnEditorActionListener {

  private EditText mSearchView;
  private ExpandableListView mContactsListView;
  private ClassParentsExpandableListAdapter mClassParentsAdapter;
  /**
   * mEmptyView appears when no contacts are loaded and can be tapped to resync; mEmptySearchView
   * appears when a search leaves group 0 without children.
   */
  private View mEmptyView,mEmptySearchView;
  /**
   * True only while a non-blank query has been applied by an explicit search action.
   */
  private boolean isSearch;

  /**
   * Keys are adapter group positions, not class ids; a missing key means no parent matched that
   * class.
   */
  private SparseArray<List<User>> mDatas = new SparseArray<List<User>>();
  private LoginUtil mLoginUtil;

  private PullToRefreshView pullview;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_parent_contacts, null);
    mSearchView = (EditText)v.findViewById(R.id.et_search);
    mSearchView.addTextChangedListener(this);
    mSearchView.setOnEditorActionListener(this);
    mEmptySearchView = v.findViewById(R.id.search_empty_view);
    v.findViewById(R.id.btn_search).setOnClickListener(this);
    pullview = (PullToRefreshView) v
        .findViewById(R.id.pull_view);
    pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
    pullview.setOnFooterRefreshListener(onFooterRefreshListener);

    mContactsListView = (ExpandableListView)v.findViewById(R.id.list_contacts);
    mEmptyView = v.findViewById(R.id.empty_view);
    mEmptyView.setOnClickListener(this);
    mContactsListView.setEmptyView(mEmptyView);
    mContactsListView.setOnGroupExpandListener(this);
    mContactsListView.setOnChildClickListener(this);
    mClassParentsAdapter = new ClassParentsExpandableListAdapter(getActivity(), this);
    mContactsListView.setAdapter(mClassParentsAdapter);
    TeacherVO vo = (TeacherVO) MainHolder.Instance().getUser();
    if (vo != null) {
      // Groups are set before any contacts arrive, so handlerContactsResult can later match
      // parents to groups by index.
      mClassParentsAdapter.setGroupList(vo.getClassList());
    }
    // The listener callbacks are empty; this helper is only used for syncContacts from the empty
    // view.
    mLoginUtil = new LoginUtil(getActivity(), new LoginUtil.LoginListener() {
      @Override public void updateMessage(String message) {
      }

      @Override public void loginResult(UserVO uservo, int errCode, String errMsg) {
      }
    });
    // Resets both pull indicators before the view is shown.
    stopPullRefreshIndicator();
    return v;
  }

  @Override public void onDestroy() {
    // Detaches the watcher so later text changes in mSearchView no longer reach this fragment.
    mSearchView.removeTextChangedListener(this);
    super.onDestroy();
  }

  @Override protected void updateContacts() {
    queryContactsForTeacher();
  }

  /**
   * 显示空视图
   */
  private void showEmptyView() {
    // Judges only whether any class received contacts, not what the current filter shows.
    mContactsListView.setVisibility(mDatas.size() == 0 ? View.GONE : View.VISIBLE);
    mEmptyView.setVisibility(mDatas.size() == 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * 展开指定组
   */
  private void expandGroup(int position) {
    mContactsListView.expandGroup(position);
    // While searching, visibility is left to onFilterFinish, because showEmptyView judges only by
    // the loaded data and not by the filter result.
    if (!isSearch) {
      showEmptyView();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (!isHidden()) {
      // Re-runs the query still in the box so the list matches it on return; search mode works on
      // group 0, so that group is expanded.
      if (isSearch) {
        mClassParentsAdapter.setSearchMode(isSearch);
        mClassParentsAdapter.getFilter().filter(mSearchView.getText().toString().trim());
        expandGroup(0);
      } else {
        // Outside search, the group the user last expanded is reopened, as recorded by
        // onGroupExpand.
        expandGroup(mCurrentGroupPosition);
      }
    }
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Same restore as onResume, for when the fragment is shown again rather than resumed.
    if (!hidden) {
      if (isSearch) {
        mClassParentsAdapter.setSearchMode(isSearch);
        mClassParentsAdapter.getFilter().filter(mSearchView.getText().toString().trim());
        expandGroup(0);
      } else {
        expandGroup(mCurrentGroupPosition);
      }
    }
  }

  /**
   * 获取过滤字符串
   */
  private String getFilterString() {
    return mSearchView.getText().toString().trim();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Only leaving search mode is handled here; entering it needs an explicit search action
    if (TextUtils.isEmpty(s)) {
      isSearch = false;
      mClassParentsAdapter.setSearchMode(isSearch);
      // Filtering with the empty text puts the adapter back to its unfiltered list.
      mClassParentsAdapter.getFilter().filter(s);
    }
  }

  @Override public void afterTextChanged(Editable s) {
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_search:
        String filter = getFilterString();
        // A blank or whitespace-only query leaves search mode, just as clearing the box does.
        isSearch = !TextUtils.isEmpty(filter);
        mClassParentsAdapter.setSearchMode(isSearch);
        mClassParentsAdapter.getFilter().filter(filter);
        break;
      case R.id.empty_view:
        // Tapping the empty view shows a progress dialog, starts a contact sync and expands the
        // first group.
        RefreshDialog.startProgressDialog(getActivity(),"同步联系人!");
        mClassParentsAdapter.relaseFilter();
        mLoginUtil.syncContacts();
        expandGroup(0);
        break;
    }
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Covers both the IME search button and a hardware Enter key; event can be null for IME
    // actions, so it is checked first.
    if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
      String filter = getFilterString();
      isSearch = !TextUtils.isEmpty(filter);
      mClassParentsAdapter.setSearchMode(isSearch);
      mClassParentsAdapter.getFilter().filter(filter);
      // Returning true consumes the search action; other actions return false and get default
      // handling.
      return true;
    }
    return false;
  }

  @Override public void onFilterFinish() {
    // The no-results view appears only in search mode when group 0 has no children, and mEmptyView
    // is hidden so the two empty views don't show together.
    if (isSearch && mClassParentsAdapter.getChildrenCount(0) == 0) {
      mEmptyView.setVisibility(View.GONE);
      mEmptySearchView.setVisibility(View.VISIBLE);
    } else {
      mEmptySearchView.setVisibility(View.GONE);
    }
    if (isSearch) {
      expandGroup(0);
    } else {
      showEmptyView();
    }
  }

  @Override public void onGroupExpand(int groupPosition) {
    // The position check ends a possible loop: expandGroup below expands the same group through
    // the list view, which can report back here, and with the position already recorded the repeat
    // call does nothing.
    if (mCurrentGroupPosition != groupPosition) {
      mCurrentGroupPosition = groupPosition;
      expandGroup(groupPosition);
    }
  }

  /**
   * Last group the user expanded; it starts at 0 and is reopened outside search mode.
   */
  private int mCurrentGroupPosition;

  @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // The child comes from the adapter, so in search mode the positions refer to the filtered
    // list.
    User vo = mClassParentsAdapter.getChild(groupPosition, childPosition);
    Intent i = new Intent(getActivity(), ChatActivity.class);
    // The same user name is sent as both guestUserId and userId.
    i.putExtra("guestUserId", vo.getUsername());
    i.putExtra("guestUserName", vo.getNick());

    i.putExtra("userId", vo.getUsername());

    startActivity(i);
    return false;
  }

  /**
   * Header and footer pulls both run the same full refresh; there is no paging.
   */
  private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

    @Override public void onHeaderRefresh(PullToRefreshView view) {
      refresh();

    }

  };

  private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

    @Override public void onFooterRefresh(PullToRefreshView view) {

      refresh();
    }

  };

  /**
   * Both indicators are completed because either pull may have started the refresh.
   */
  private void stopPullRefreshIndicator() {
    pullview.onHeaderRefreshComplete();
    pullview.onFooterRefreshComplete();

  }

  /** 获取联系人 */
  private void queryContactsForTeacher() {
    TeacherVO vo = (TeacherVO) MainHolder.Instance().getUser();
    if (vo != null) {
      String classIds = vo.getClassIds();
      // Without class ids no request is sent, and the indicator is stopped so the pull does not
      // keep spinning.
      if (TextUtils.isEmpty(classIds)) {
        Log.d("ContactlistFragment","查询联系人  老师端  classIds为空");
        stopPullRefreshIndicator();
      } else {
        Log.d("ContactlistFragment","查询联系人  老师端  ！");
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("sessionId", vo.getSessionId());
        form.put("classid", classIds);
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentParentList", form, new TypeToken<ParentContactListVO>() {
        }.getType(), new MyReponseListener() {
          @Override public boolean onMyResponse(BaseVO vo) {
            // The indicator is stopped before anything else, so it ends whatever the response
            // holds.
            stopPullRefreshIndicator();
            // Contacts are rebuilt only when the base listener accepts the response. A missing
            // data list returns false; every other path returns true.
            if(super.onMyResponse(vo)) {
              Log.d("ContactlistFragment","查询联系人成功 ！");
              ParentContactListVO listVO = (ParentContactListVO) vo;
              if (listVO != null && listVO.getDatas() != null) {
                handlerContactsResult(listVO);
              } else {
                return false;
              }
            }
            return true;
          }
        }, new MyErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            stopPullRefreshIndicator();
          }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
      }
    }
  }

  private void handlerContactsResult(ParentContactListVO listVO) {
    // Buckets are rebuilt from scratch on each response, so classes that no longer have parents
    // don't keep stale entries.
    mDatas.clear();
    List<User> list = listVO.getDatas();
    Log.d("ContactlistFragment","parent contact size: " + list.size());
    int N = mClassParentsAdapter.getGroupCount();
    // Walks the response backwards, removing each user as it goes, and adds the user to every
    // group whose id string equals its class id. For example, with groups of id 11 and 12, a user
    // with class id "12" lands under key 1.
    for (int i = list.size() - 1; i >= 0; i--) {
      User user = list.remove(i);
      for (int j = 0; j < N; j++) {
        if (user.getClassId().equals(String.valueOf(mClassParentsAdapter.getGroup(j).getId()))) {
          if (mDatas.get(j) == null) {
            mDatas.put(j, new ArrayList<User>());
          }
          mDatas.get(j).add(user);
        }
      }
    }
    list.clear();

    // valueAt walks only the stored buckets, not every group position; each bucket is ordered with
    // the inherited contactComparator.
    for (int i = 0; i < mDatas.size(); i++) {
      if (mDatas.valueAt(i) != null) {
        Collections.sort(mDatas.valueAt(i),contactComparator);
      }
    }
    mClassParentsAdapter.setChildList(mDatas);
    showEmptyView();
  }
}
