/*
 * Lists teacher contacts under a fixed header row, with a search box, pull-to-refresh, an empty
 * view that syncs contacts and a tap-through to chat. updateContacts, overriding the base class,
 * copies getContactList(), sorts the copy with contactComparator and gives it to the adapter. The
 * adapter receives this fragment as its filter-result listener, and onFilterFinish picks the empty
 * view to show. isSearch records whether a non-empty search is applied, so the filter is applied
 * again on resume or when the fragment is shown again.
 */
package com.almevel.android.hscomm3.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.TeacherContactsAdapter;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.fragment.ContactsFragment;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.util.LoginUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @Description 老师联系人
 *
 */
public class TeacherContactsFragment extends ContactsFragment implements TextWatcher,
        AdapterView.OnItemClickListener, ContactsFragment.OnFilterResultListener,
        View.OnClickListener, TextView.OnEditorActionListener {

    private TeacherContactsAdapter mTeacherContactsAdapter;

    private EditText mSearchView;
    private View mEmptySearchView;
    /**
     * Set only by the search button or keyboard action, from the trimmed text; emptying the box
     * resets it, and typing alone never sets it.
     */
    private boolean isSearch;

    // 加载空视图
    private View mEmptyView;

    /**
     * Used only to sync contacts when the empty view is tapped; both of its listener callbacks do
     * nothing.
     */
    private LoginUtil mLoginUtil;

    private ListView mContactsListView;

    private PullToRefreshView pullview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teacher_contacts, null);

        // 初始化搜索
        mSearchView = (EditText)v.findViewById(R.id.et_search);
        // Text changes and the keyboard action both feed the adapter's filter, each in its own
        // way.
        mSearchView.addTextChangedListener(this);
        mSearchView.setOnEditorActionListener(this);

        mEmptySearchView = v.findViewById(R.id.search_empty_view);
        v.findViewById(R.id.btn_search).setOnClickListener(this);


        pullview = (PullToRefreshView)v.findViewById(R.id.pull_view);//下拉刷新
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);

        // 加载列表
        mContactsListView = (ListView) v.findViewById(R.id.list_contacts);

        // Header row at list position 0, so every list position is one more than the adapter
        // index; onItemClick skips it and shifts by one.
        TextView head = new TextView(getActivity());
        head.setText("老师");//设置列表标题
        head.setPadding(30, 10, 0, 10);
        head.setTextColor(getActivity().getResources().getColor(R.color.black));
        head.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        head.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_selected));
        head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        head.setEnabled(false);
        mContactsListView.addHeaderView(head);

        mEmptyView = v.findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(this);
        // The list shows mEmptyView while the adapter has no rows; a tap on it starts a contact
        // sync.
        mContactsListView.setEmptyView(mEmptyView);
        mContactsListView.setOnItemClickListener(this);

        // The fragment is passed in as well; as an OnFilterResultListener it gets onFilterFinish
        // to update the empty views.
        mTeacherContactsAdapter = new TeacherContactsAdapter(getActivity(), this);
        mContactsListView.setAdapter(mTeacherContactsAdapter);

        mLoginUtil = new LoginUtil(getActivity(), new LoginUtil.LoginListener() {
            @Override public void updateMessage(String message) {
            }

            @Override public void loginResult(UserVO user, int resultCode, String message) {
            }
        });

        // Both pull indicators are reset as soon as the view is built.
        stopPullRefreshIndicator();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current search text is applied again only when a search is active and the fragment
        // is not hidden.
        if (!isHidden() && isSearch) {
            mTeacherContactsAdapter.getFilter().filter(mSearchView.getText().toString().trim());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isSearch) {
            mTeacherContactsAdapter.getFilter().filter(mSearchView.getText().toString().trim());
        }
    }

    @Override
    public void onDestroy() {
        mSearchView.removeTextChangedListener(this);
        super.onDestroy();
    }

    @Override
    protected void updateContacts() {
        // The sort runs on a copy, so the list from getContactList keeps its order.
        ArrayList<User> list = new ArrayList<>();
        list.addAll(getContactList());
        Collections.sort(list, contactComparator);
        Log.d("ContactlistFragment", "teacher contact size: " + list.size());
        mTeacherContactsAdapter.updateData(list);

        // Ends any running header or footer pull once new data is in the adapter.
        stopPullRefreshIndicator();
    }

    private String getFilterString() {
        return mSearchView.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an emptied box acts at once: isSearch becomes false and the empty text goes to the
        // filter. Non-empty text waits for the search button or the keyboard action.
        boolean hasText = !TextUtils.isEmpty(s);
        if (!hasText) {
            isSearch = hasText;
            mTeacherContactsAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String filter = getFilterString();
                // isSearch follows the trimmed text, so a search of only spaces clears it and
                // filters with an empty string.
                isSearch = !TextUtils.isEmpty(filter);
                mTeacherContactsAdapter.getFilter().filter(filter);
                break;
            case R.id.empty_view:
                RefreshDialog.startProgressDialog(getActivity(), "同步联系人!");
                mLoginUtil.syncContacts();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Matches the keyboard's search action, or an Enter key event when one is supplied;
        // returning true consumes it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String filter = getFilterString();
            isSearch = !TextUtils.isEmpty(filter);
            mTeacherContactsAdapter.getFilter().filter(filter);
            return true;
        }
        return false;
    }

    @Override
    public void onFilterFinish() {
        // The search-empty view shows only when a search is active and nothing matched, and
        // mEmptyView is hidden so the two don't overlap. Otherwise only the search-empty view is
        // hidden and mEmptyView stays under the list's control.
        if (isSearch && mTeacherContactsAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.GONE);
            mEmptySearchView.setVisibility(View.VISIBLE);
        } else {
            mEmptySearchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header row and has no contact.
        if (position == 0) {
            return;
        }
        // Example: list position 3 maps to adapter item 2.
        User vo = mTeacherContactsAdapter.getItem(position - 1); // header only one

        Intent i = new Intent(getActivity(), ChatActivity.class);
        // ChatActivity receives the contact's uid as the guest id, its nick as the guest name, and
        // its username as userId.
        i.putExtra("guestUserId", vo.getUid());
        i.putExtra("guestUserName", vo.getNick());
        i.putExtra("userId", vo.getUsername());
        startActivity(i);
    }

    /**
     * Pulling down calls the inherited refresh().
     */
    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            refresh();
        }
    };

    /**
     * Pulling up calls the same refresh() as pulling down, so both gestures reload the same way.
     */
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            refresh();
        }
    };

    /**
     * Called once the view is built and after each contact update, so no pull indicator is left
     * running.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }
}
