/*
 * Acts as the main member picker: an expandable list with one group per MemberListType, whose
 * children come from server requests, above a horizontal strip of avatars for the members picked
 * so far. groups, childs and selectmembers are fetched from the activity in onCreate and then
 * edited in place. For each group, role 3 triggers a class teacher request and role 5 a
 * student/parent request, and each reply refills that group's child list through parseData before
 * the list is invalidated. A child click updates the member flag, selectmembers, the avatar strip
 * and the count label together, then calls syncMembers. When the fragment is shown again, the
 * strip is rebuilt from selectmembers, since other fragments may have changed it.
 */
package com.almevel.android.hscomm3.imss.imgroup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.util.DensityUtil;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.imss.imgroup.CreateMemberActivity;
import com.almevel.android.hscomm3.imss.imgroup.adapter.CreateMemberExpandableAdapter;
import com.almevel.android.hscomm3.imss.imgroup.pojo.GroupMemberVO;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberListType;
import com.almevel.android.hscomm3.imss.imgroup.pojo.MemberVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateMemberTotalFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener
{

    private CreateMemberExpandableAdapter expandAdapter;

    private ExpandableListView listview;

    /**
     * tv_tip shows the selected count over the limit; tv_null stands in for the avatar strip when
     * nothing is selected.
     */
    private TextView tv_tip,tv_null;
    /**
     * Holds one CircularImage per selected member, each tagged with its MemberVO so it can be
     * found again for removal.
     */
    private LinearLayout lyt_face;

    private List<MemberListType> groups;
    private Map<MemberListType, List<MemberVO>> childs;
    private List<MemberVO> selectmembers;

    private CreateMemberActivity activity;

    private String TAG = CreateMemberTotalFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because getPersonList and the adapter read groups and
        // childs.
        activity = (CreateMemberActivity) getActivity();
        groups = activity.getGroups();
        childs = activity.getChilds();
        selectmembers = activity.getSelectmembers();
    }

    HorizontalScrollView horizontalView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_create_member_total, container, false);
        horizontalView = (HorizontalScrollView) v.findViewById(R.id.horizontal_selected);
        lyt_face = (LinearLayout) v.findViewById(R.id.lyt_member_selected);
        tv_null = (TextView)v.findViewById(R.id.tv_member_null);
        tv_tip = (TextView) v.findViewById(R.id.tv_selected_tip);
        listview = (ExpandableListView) v.findViewById(R.id.expand_create_member);

        listview.setOnGroupClickListener(this);
        lyt_face.setOnClickListener(this);

        expandAdapter = new CreateMemberExpandableAdapter(activity);
        listview.setAdapter(expandAdapter);
        listview.setOnChildClickListener(this);

        // The requests are asynchronous, so the adapter receives groups and childs at once and is
        // invalidated as each reply arrives. The first group is expanded before its children are
        // loaded.
        getPersonList();
        listview.expandGroup(0);

        // The strip is filled only by onHiddenChanged and onChildClick, so its current child count
        // decides between the strip and the empty text.
        if (0 < lyt_face.getChildCount()){
            showNullView(false);
        }
        else {
            showNullView(true);
        }
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The strip is cleared and rebuilt in selection order, which drops any avatars for members
        // removed elsewhere.
        lyt_face.removeAllViews();
        for (MemberVO member : selectmembers)
        {
            addTopSelected(member);
        }
        if (0 < lyt_face.getChildCount()){
            showNullView(false);
        }
        else {
            showNullView(true);
        }
        // The avatar count matches selectmembers right after the rebuild, e.g. 3 picked of 99
        // shows 3/99.
        tv_tip.setText(lyt_face.getChildCount() + "/" + activity.getMaxSelectedMembers());
        expandAdapter.notifyDataSetInvalidated();
    }

    private void getPersonList()
    {
        // One dialog covers all the requests; any success or error callback stops it, so it closes
        // on the first reply, not the last.
        RefreshDialog.startProgressDialog(activity, getString(R.string.loading));
        // Groups whose role is neither 3 nor 5 send no request and keep whatever child list they
        // already have.
        for (final MemberListType typeVO : groups)
        {
            if (3 == typeVO.getUserRole())
            {
                queryTeacherContacts(typeVO);
            }
            else if (5 == typeVO.getUserRole())
            {
                queryParentContacts(typeVO);
            }
        }

        expandAdapter.setGroupData(groups);
        expandAdapter.setChildData(childs);

    }

    private void queryTeacherContacts(final MemberListType teacherType)
    {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", activity.getTeacherVO().getSessionId());
        form.put("classId", String.valueOf(teacherType.getClassId()));
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryClassTeacherList", form, new TypeToken<MResourcesVO<MemberVO>>()
        {
        }.getType(), new MyReponseListener()
        {
            @Override
            public boolean onMyResponse(BaseVO vo)
            {
                if (super.onMyResponse(vo))
                {
                    Log.d(TAG, "查询教师联系人成功 ！");
                    RefreshDialog.stopProgressDialog();
                    // The cast relies on the TypeToken given to the request, which asks for
                    // MResourcesVO<MemberVO>.
                    MResourcesVO<MemberVO> teacher = (MResourcesVO<MemberVO>) vo;
                    parseData(teacherType, teacher);
                    expandAdapter.notifyDataSetInvalidated();
                }
                // The listener returns true whether or not super.onMyResponse accepted the reply.
                return true;
            }
        }, new MyErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                super.onErrorResponse(arg0);
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    private void queryParentContacts(final MemberListType parentType)
    {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", activity.getTeacherVO().getSessionId());
        form.put("classid", String.valueOf(parentType.getClassId()));
        JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.queryStudentParentList", form, new TypeToken<MResourcesVO<MemberVO>>()
        {
        }.getType(), new MyReponseListener()
        {
            @Override
            public boolean onMyResponse(BaseVO vo)
            {
                if (super.onMyResponse(vo))
                {
                    Log.d(TAG, "查询家长联系人成功 ！");
                    RefreshDialog.stopProgressDialog();
                    MResourcesVO<MemberVO> parent = (MResourcesVO<MemberVO>) vo;
                    parseData(parentType, parent);
                    expandAdapter.notifyDataSetInvalidated();
                }
                return true;
            }
        }, new MyErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                super.onErrorResponse(arg0);
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);

    }

    // Skips the current teacher and, when adding members, anyone already in the group
    private void parseData(MemberListType typeVO, MResourcesVO<MemberVO> mrVO)
    {
        // childs must already hold a list for every group passed in. It is cleared so that a
        // repeat reply, such as a reload from onGroupClick, replaces the children instead of
        // appending to them.
        List<MemberVO> members = childs.get(typeVO);
        members.clear();
        String type = activity.getType();
        for (MemberVO member : mrVO.getDatas())
        {
            if (3 == typeVO.getUserRole() && activity.getTeacherVO().getUid().equals(member.getUid()))
                continue;
            // The role comes from the group, so later role checks in search and on the avatar
            // strip work on the member itself.
            member.setUserRole(typeVO.getUserRole());
            // A type other than create_group or add_members adds nobody.
            if ("create_group".equals(type))
            {
                members.add(member);
            }
            else if ("add_members".equals(type))
            {
                boolean isContain = false;
                // Teachers are matched by uid against teacherId, parents by parentId against
                // parentId. For example, a parent whose parentId equals a filter entry's parentId
                // is left out.
                for (GroupMemberVO filterVo : activity.getFilterList())
                {
                    if (3 == typeVO.getUserRole() && member.getUid().equals(filterVo.getTeacherId()))
                    {
                        isContain = true;
                        break;
                    }
                    else if (5 == typeVO.getUserRole() && member.getParentId().equals(filterVo.getParentId()))
                    {
                        isContain = true;
                        break;
                    }
                }
                if(!isContain)
                {
                    members.add(member);
                }
            }
        }
    }

    private void addTopSelected(MemberVO member)
    {
        CircularImage circle = new CircularImage(activity);
        // The default face stays for roles other than 3 and 5; otherwise PhotoUtil loads the
        // teacher or parent icon into a 40dp square.
        circle.setImageResource(R.drawable.default_user_face_image);
        if (3 == member.getUserRole())
        {
            PhotoUtil.showIconImage(circle, member.getIconUrl(), FileUtil.getImageCachePath(), DensityUtil.dip2px(activity, 40), DensityUtil.dip2px(activity, 40));
        }
        else if (5 == member.getUserRole())
        {
            PhotoUtil.showIconImage(circle, member.getParentIcon(), FileUtil.getImageCachePath(), DensityUtil.dip2px(activity, 40), DensityUtil.dip2px(activity, 40));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each avatar is 40dp square with a 10dp gap on its right.
        lp.setMargins(0, 0, DensityUtil.dip2px(activity, 10), 0);
        lp.height = DensityUtil.dip2px(activity, 40);
        lp.width = DensityUtil.dip2px(activity, 40);
        circle.setLayoutParams(lp);
        // The tag ties the view to its member so removeTopSelected can find it by equals.
        circle.setTag(member);
        lyt_face.addView(circle);
        lyt_face.requestLayout();
    }

    private void removeTopSelected(MemberVO member)
    {
        // Only the first matching avatar is removed; if none matches, nothing changes.
        for (int i = 0; i < lyt_face.getChildCount(); i++)
        {
            if (member.equals(lyt_face.getChildAt(i).getTag()))
            {
                lyt_face.removeViewAt(i);
                return;
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        MemberVO member = childs.get(groups.get(groupPosition)).get(childPosition);

        if (member.isSelected())
        {
            member.setSelected(false);
            selectmembers.remove(member);
            removeTopSelected(member);
        }
        else
        {
            // At the limit, the method returns before the checkbox toggle, syncMembers and the
            // count update.
            if (selectmembers.size() >= activity.getMaxSelectedMembers())
            {
                UICommonUtil.showToast(getActivity(), getString(R.string.imss_groups_member_limit));
                return false;
            }
            member.setSelected(true);
            selectmembers.add(member);
            addTopSelected(member);
        }

        // The row's checkbox is toggled directly rather than by redrawing the list; this needs the
        // child view's tag to be a ChildViewHolder.
        CreateMemberExpandableAdapter.ChildViewHolder holder = (CreateMemberExpandableAdapter.ChildViewHolder) v.getTag();
        holder.select.toggle();
        activity.syncMembers(member);

        if (0 < lyt_face.getChildCount()){
            showNullView(false);
        }
        else {
            showNullView(true);
        }

        // The avatar count is used, which equals selectmembers' size while the two are kept in
        // step above.
        tv_tip.setText(lyt_face.getChildCount() + "/" + activity.getMaxSelectedMembers());

        // Returning false leaves the click unconsumed.
        return false;
    }

    private void showNullView(boolean isShowNull){
        if(isShowNull){
            horizontalView.setVisibility(View.GONE);
            tv_null.setVisibility(View.VISIBLE);
        }else{
            horizontalView.setVisibility(View.VISIBLE);
            tv_null.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.lyt_member_selected:
            // Tapping the strip opens fragment 1 only when at least one member is selected.
            if (0 < lyt_face.getChildCount())
            {
                activity.showFragment(1);
            }
            break;

        default:
            break;
        }
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        MemberListType typeVO = groups.get(groupPosition);
        List<MemberVO> memberList = childs.get(typeVO);

        // A group with a missing or empty child list is fetched again when tapped. Returning false
        // lets the list expand or collapse as usual.
        if (null == memberList || 0 == memberList.size())
        {
            if (3 == typeVO.getUserRole())
            {
                queryTeacherContacts(typeVO);
            }
            else if (5 == typeVO.getUserRole())
            {
                queryParentContacts(typeVO);
            }
        }
        return false;
    }

}
