/*
 * Lists the members in the list returned by getSelectmembers and lets the user remove them with a
 * single tap. Removals act on that list and the member's selected flag, then go through
 * syncMembers so the activity can update other views. onHiddenChanged redraws the list whenever
 * the fragment is shown again, because other fragments add to and remove from the same list. When
 * nothing is selected, a placeholder replaces the list, and tapping it asks the activity to show
 * fragment 0.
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
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;

import java.util.List;

public class CreateMemberSelectedFragment extends Fragment implements CreateMemberRecycleAdapter.OnRecyclerViewListener, View.OnClickListener {

    private CreateMemberActivity activity;
    private RecyclerView recyclerView;
    private CreateMemberRecycleAdapter adapter;
    private View emptyView;
    private List<MemberVO> selectmembers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CreateMemberActivity) getActivity();
        // Keeps whatever list getSelectmembers returns; every removal below acts on that list.
        selectmembers = activity.getSelectmembers();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_member_selected, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.lv_create_member_selected);
        emptyView = v.findViewById(R.id.tv_nullview);
        // Only the empty placeholder gets this click listener, which is why onClick checks just
        // tv_nullview.
        emptyView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CreateMemberRecycleAdapter(activity);
        adapter.setData(selectmembers);
        adapter.setOnRecyclerViewListener(this);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility is checked on both hide and show, but data is redrawn only when the fragment
        // becomes visible.
        showEmptyView();
        if (!hidden) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_nullview:
            activity.showFragment(0);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Removal is by index, so the position from the adapter must match selectmembers. The flag
        // is cleared before syncMembers so the activity sees the member as deselected.
        MemberVO member = selectmembers.get(position);
        member.setSelected(false);
        selectmembers.remove(position);
        activity.syncMembers(member);
        adapter.notifyItemRemoved(position);
        // Rebinds the rows after the removed one so that their positions, used by later clicks,
        // are current.
        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        // Shows the new count over the limit, e.g. 7 left of 99 gives 7/99.
        activity.setTopTitle("已选组群人员" + selectmembers.size() + "/" + activity.getMaxSelectedMembers());
        // Removing the last member switches to the placeholder.
        showEmptyView();
    }

    @Override
    public boolean onItemLongClick(int position) {

        // Long presses are not consumed.
        return false;
    }

    /**
     * Shared by the hide/show callback and the remove path to keep the list and the placeholder
     * mutually exclusive.
     */
    private void showEmptyView() {
        if (0 == selectmembers.size()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
