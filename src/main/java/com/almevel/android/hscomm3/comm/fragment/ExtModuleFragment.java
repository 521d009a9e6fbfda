/*
 * Grid of feature modules taken from MyConfig and filtered for the signed-in user. onCreate picks
 * the module list: a universal user gets the list for an empty attribute, a teacher without a
 * class keeps only module 9, a teacher with a class gets the attribute's list plus the "CA" list
 * when heading a class, and a parent gets the attribute's list. onCreateView gives the list to a
 * ModuleGridAdapter behind a GridView. onItemClick switches on the tapped module's numeric id and
 * starts the matching activity through the stored context.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.ModuleGridAdapter;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.CardActivity;
import com.almevel.android.hscomm3.comm.activity.ChildrenExpressionActivity;
import com.almevel.android.hscomm3.comm.activity.LeaveActivity;
import com.almevel.android.hscomm3.comm.activity.ScheduleActivity;
import com.almevel.android.hscomm3.comm.activity.WebCjcxActivity;
import com.almevel.android.hscomm3.dorm.DormManagerDetailActivity;
import com.almevel.android.hscomm3.dorm.DormNewStudentsActivity;
import com.almevel.android.hscomm3.parents.activity.EbagParentActivity;
import com.almevel.android.hscomm3.parents.activity.ParentAttendActivity;
import com.almevel.android.hscomm3.parents.activity.ParentTermRemarkActivity;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.SelectStudentActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherAttendActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherTermRemarkActivity;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.MyConfig;
import com.umeng.common.message.Log;

import java.util.ArrayList;
import java.util.List;

public class ExtModuleFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gv_extapp;
    private Context context;
    private ModuleGridAdapter adapter;
    /**
     * Starts empty, so a null user, or one matching no branch, gets an empty grid; the branches
     * below either replace this list or append to it.
     */
    private List<ModuleConfigVO> modules = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        //从配置中获取模块数据，并根据当前用户进行筛选
        UserVO userVO = MainHolder.Instance().getUser();

        if (userVO != null) {
            // The universal-user test comes before the role tests, so such a user gets that list
            // whatever role they also have.
            if (MainHolder.Instance().isUniversalUser()) {
                modules = MyConfig.getInstance().getModuleList("");
            } else if (userVO.isTeacher()) {
                //如果老师是班主任，添加班主任模块
                TeacherVO teacherVO = (TeacherVO) userVO;
                //检查是否有班级
                if (!teacherVO.isHasClass()) {
                    //如果老师没有班级，只保留宿舍模块
                    List<ModuleConfigVO> datas = MyConfig.getInstance().getModuleList(userVO.getUserAttribute());
                    // Only configs with id 9 are kept; onItemClick routes id 9 to the dorm
                    // screens.
                    for (ModuleConfigVO congigVO : datas) {
                        Log.d("congigVO", congigVO.toString());
                        if (congigVO.getId() == 9) {
                            modules.add(congigVO);
                        }
                    }
                } else {
                    modules = MyConfig.getInstance().getModuleList(userVO.getUserAttribute());
                    // A teacher heading at least one class gets the "CA" modules appended after
                    // the attribute's modules, so both sets appear in the grid.
                    if (teacherVO.getClassOfHeadmaster().size() > 0) {
                        modules.addAll(MyConfig.getInstance().getModuleList("CA"));
                    }
                }

            } else if (userVO.isParent()) {
                modules = MyConfig.getInstance().getModuleList(userVO.getUserAttribute());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating against the container without attaching lets the container's layout params
        // apply while the fragment manager adds the view itself.
        View v = inflater.inflate(R.layout.fragment_extapp, container, false);
        gv_extapp = (GridView) v.findViewById(R.id.gv_extapp);
        adapter = new ModuleGridAdapter(context);
        adapter.updateData(modules);
        gv_extapp.setAdapter(adapter);
        gv_extapp.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter holds the list from onCreateView, so the position maps to the same
        // ModuleConfigVO that was drawn.
        ModuleConfigVO vo = adapter.getItem(position);
        UserVO user = MainHolder.Instance().getUser();

        // These ids are the module config ids from MyConfig, not ExtAppFragment's constants; any
        // id not listed falls through and nothing happens.
        switch (vo.getId()) {
            //老师或者家长行为评语
            case 3:
                // A user who is neither parent nor teacher starts nothing for remarks or
                // attendance.
                if (user.isParent()) {
                    context.startActivity(new Intent(context, ParentTermRemarkActivity.class));
                } else if (user.isTeacher()) {
                    context.startActivity(new Intent(context, TeacherTermRemarkActivity.class));
                }
                break;

            //家长 老师课堂考勤
            case 1:
                if (user.isParent()) {
                    context.startActivity(new Intent(context, ParentAttendActivity.class));

                } else if (user.isTeacher()) {
                    context.startActivity(new Intent(context, TeacherAttendActivity.class));
                }
                break;

            //孩子课表
            case 0:
                context.startActivity(new Intent(context, ScheduleActivity.class));

                break;

            //孩子表现
            case 4:
                context.startActivity(new Intent(context, ChildrenExpressionActivity.class));

                break;

            //请假管理
            case 5:
                context.startActivity(new Intent(context, LeaveActivity.class));

                break;
            //云书包
            case 6:
                context.startActivity(new Intent(context, EbagParentActivity.class));

                break;

            //成绩查询
            case 2:
                context.startActivity(new Intent(context, WebCjcxActivity.class));
                break;

            case 7:
                UICommonUtil.showToast(context, "当前版本不支持该功能，请升级！");
                break;
            //刷卡
            case 8:
                context.startActivity(new Intent(context, CardActivity.class));
                break;

            case 9://用户是老师点击跳转到学生的宿舍列表页面
                // This role test uses Util.isParent() rather than the user object: a parent gets
                // DormManagerDetailActivity and every other user gets DormNewStudentsActivity.
                if (Util.isParent()) {
                    context.startActivity(new Intent(context, DormManagerDetailActivity.class));
                } else {
                    context.startActivity(new Intent(context, DormNewStudentsActivity.class));
                }
                break;

            case 10:
                // Only teachers act: they open student selection with the "type" extra set to 11,
                // and any other user's tap does nothing.
                if (Util.isTeacher()) {
                    Intent intent = new Intent(context,SelectStudentActivity.class);
                    intent.putExtra("type",11);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
