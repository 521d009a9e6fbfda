/*
 * Filters the members the activity has already loaded into a flat search result and lets the user
 * select or deselect members from it. Each call to setSearchName rebuilds searchList from
 * activity.getChilds() and hands it to the adapter, so a clicked position indexes straight into
 * searchList. onItemClick writes to the member's selected flag and to the list returned by
 * getSelectmembers, then calls syncMembers. onCreate must run before onCreateView, and both before
 * setSearchName, because setSearchName uses the list, the activity, the views and the adapter they
 * set up.
 */
package com.almevel.android.hscomm3.imss.imgroup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.imss.imgroup.CreateMemberActivity;
import com.almevel.android.hscomm3.imss.imgroup.adapter.CreateMemberRecycleAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberListType;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.util.UICommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateMemberSearchFragment extends Fragment implements CreateMemberRecycleAdapter.OnRecyclerViewListener {

    private CreateMemberActivity activity;
    private RecyclerView recyclerView;
    private View emptyView;
    private CreateMemberRecycleAdapter adapter;
    private List<MemberVO> searchList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CreateMemberActivity) getActivity();
        searchList = new ArrayList<MemberVO>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_member_search, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.lv_create_member_search);
        emptyView = v.findViewById(R.id.search_empty_view);
        adapter = new CreateMemberRecycleAdapter(activity);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CreateMemberRecycleAdapter(activity);
        adapter.setData(searchList);
        adapter.setOnRecyclerViewListener(this);
        recyclerView.setAdapter(adapter);
        return v;
    }

    public void setSearchName(String searchName) {

        // Each search starts from an empty result; the same list object is kept and passed to the
        // adapter again below.
        searchList.clear();
        Map<MemberListType, List<MemberVO>> childs = activity.getChilds();

        for (Map.Entry<MemberListType, List<MemberVO>> entry : childs.entrySet()) {

            for (MemberVO vo : entry.getValue()) {
                // A member listed under more than one type entry is added once, as judged by
                // MemberVO.equals.
                if (searchList.contains(vo))
                    continue;

                // Role 3 is matched on name, role 5 on student or parent name, and members with
                // any other role never match. String.contains is a case-sensitive substring test,
                // so an empty searchName matches every role 3 or 5 member.
                if (3 == vo.getUserRole()) {
                    if (vo.getName().contains(searchName))
                        searchList.add(vo);
                } else if (5 == vo.getUserRole()) {
                    if (vo.getStudentName().contains(searchName) || vo.getParentName().contains(searchName))
                        searchList.add(vo);
                }
            }
        }

        // With no hits, only the visibility changes and the adapter is not given the emptied list.
        if (0 == searchList.size()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(searchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position is valid for searchList because that list was passed to the adapter.
        MemberVO member = searchList.get(position);
        List<MemberVO> selectmembers = activity.getSelectmembers();

        // Deselecting always succeeds. Selecting is refused at the limit: with a maximum of 99 and
        // 99 already chosen, a toast is shown and the method returns before syncMembers and the
        // row refresh.
        if (member.isSelected()) {
            member.setSelected(false);
            selectmembers.remove(member);
        } else {
            if (selectmembers.size() >= activity.getMaxSelectedMembers()) {
                UICommonUtil.showToast(getActivity(), getString(R.string.imss_groups_member_limit));
                return;
            }
            member.setSelected(true);
            selectmembers.add(member);
        }
        // The activity is told after the flag and the shared list have both changed, and only the
        // clicked row is redrawn.
        activity.syncMembers(member);
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onItemLongClick(int position) {

        // Returning false leaves long presses unhandled.
        return false;
    }

}
