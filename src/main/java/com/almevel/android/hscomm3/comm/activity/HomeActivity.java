/*
 * Runs the home screen: unless a login is needed, it builds a title bar, a left swipe menu and
 * five bottom tabs backed by six fragments, which share one container and are switched by
 * hide/show rather than replaced. mCurrentTabIndex holds the selected tab (0–4), and mCurrentIndex
 * holds which page the contacts tab shows (1 for contacts, 5 for groups), so every switch consults
 * both. Clicks from tabs, title buttons and menu items all reach one onClick, which adjusts the
 * title widgets and delegates to onTabClicked or the goto methods. On the first resume it enables
 * push through PushAgent and registers the session id as an alias on a background task.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.comm.fragment.ChatAllHistoryFragment;
import com.almevel.android.hscomm3.comm.fragment.ClassMesssageFragment;
import com.almevel.android.hscomm3.comm.fragment.ExtModuleFragment;
import com.almevel.android.hscomm3.comm.view.ClassListPopWindow;
import com.almevel.android.hscomm3.imss.imgroup.CreateNameActivity;
import com.almevel.android.hscomm3.imss.imgroup.fragment.GroupListFragment;
import com.almevel.android.hscomm3.parents.activity.ParentClassWorkFilterActivity;
import com.almevel.android.hscomm3.teachers.activity.CreateClassMsgActivity;
import com.almevel.android.hscomm3.parents.activity.ParentInfoActivity;
import com.almevel.android.hscomm3.parents.fragment.ParentClassWorkFragment;
import com.almevel.android.hscomm3.parents.fragment.TeacherContactsFragment;
import com.almevel.android.hscomm3.pojo.TeacherClassSubjectVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.teachers.activity.TeacherInfoActivity;
import com.almevel.android.hscomm3.teachers.fragment.ParentContactsFragment;
import com.almevel.android.hscomm3.teachers.fragment.TeacherClassWorkFragment;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.residemenu.ResideMenu;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.util.XmlUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ClassListPopWindow.ClassListPopItemClick,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the parent homework filter screen; onActivityResult also uses it to route
     * the class message creation result.
     */
    public static final int REQUEST_CODE = 1;

    protected static final String TAG = HomeActivity.class.getSimpleName();

    private ResideMenu mResideMenu;

    /**
     * Bottom tab views in the order set in setUpTab, so an index here is also the tab index used
     * by onTabClicked.
     */
    private View[] mTabs;
    private RadioGroup mTitleRadio;
    /**
     * The same object sits at mFragments[2]; the title add and filter handlers call it directly
     * when tab 2 is current.
     */
    private ClassMesssageFragment mClassMesssageFragment;

    // Fragments
    private ChatAllHistoryFragment mMessageFragment;
    private Fragment mContactsFragment;
    private Fragment mClassWorkFragment;
    private ExtModuleFragment mAppFragment;
    private GroupListFragment mGroupListFragment;
    /**
     * Indexed 0–5 as messages, contacts, class messages, class work, app and group list; index 5
     * has no tab of its own and is reached through the contacts tab's radio group.
     */
    private Fragment[] mFragments;
    /**
     * Selected bottom tab, used as the mTabs index and, except when it is 1, as the mFragments
     * index too.
     */
    private int mCurrentTabIndex;
    /**
     * Page shown under the contacts tab, 1 for contacts or 5 for groups; it starts at 1 to match
     * the contacts radio button.
     */
    private int mCurrentIndex = 1;
    /**
     * Limits enablePush to the first onResume.
     */
    private boolean firstStart = true;
    private TextView mTitleView;
    private ImageView mTitleFilter;
    /** 上下文按钮 */
    private ImageView mTitleAdd;
    /** 学校 */
    private ImageView mSchoolView;
    private ImageView mWorkParentFilter;
    /**
     * Taken from the launching intent; it keeps its value, so every onResume with flag 2 switches
     * to the class message tab.
     */
    private int flag = 0;
    private TextView mGroupsCreate;
    /**
     * Time of the last back press that showed the exit prompt, compared by exit against a
     * two-second window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a login is needed, nothing below runs, so the view fields and the menu stay unset.
        boolean needtoLogin = needToLogin();
        if (needtoLogin) {
            gotoLogin();
        } else {
            setContentView(R.layout.activity_home_layout);

            mTitleView = (TextView) findViewById(R.id.title_bar_text_view);
            mTitleRadio = (RadioGroup) findViewById(R.id.rg_contacts_groups);
            mTitleFilter = (ImageView) findViewById(R.id.title_bar_filter);
            mTitleAdd = (ImageView) findViewById(R.id.title_bar_add);
            mWorkParentFilter = (ImageView) findViewById(R.id.title_bar_work_parent_filter);
            mSchoolView = (ImageView) findViewById(R.id.title_bar_school);
            mGroupsCreate = (TextView) findViewById(R.id.title_groups_create);
            // Only teachers get the group creation button; it is hidden once here for others, and
            // later code only touches it for teachers.
            if (Util.isTeacher()) {
                mGroupsCreate.setOnClickListener(this);
            } else {
                mGroupsCreate.setVisibility(View.GONE);
            }

            mTitleRadio.setOnCheckedChangeListener(this);
            mTitleFilter.setOnClickListener(this);
            mTitleAdd.setOnClickListener(this);
            mWorkParentFilter.setOnClickListener(this);
            mSchoolView.setOnClickListener(this);
            flag = getIntent().getIntExtra("flag", 0);
            // setUpMenu creates the menu that dispatchTouchEvent forwards every touch to.
            setUpMenu();
            setUpTab();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pushActivity here is matched by popActivity in onStop.
        SDHXSDKHelper sdkHelper = (SDHXSDKHelper) SDHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        if (firstStart) {
            // 注册umeng push
            enablePush();
            firstStart = false;
        }
        // While the contacts tab shows the group page, the group list reloads its data each time
        // the activity resumes.
        if (mCurrentTabIndex == 1 && mCurrentIndex == 5) {
            // 恢复时刷新群组列表
            mGroupListFragment.getData();
        }
        if (flag == 2) {
            gotoClassMessageFragment();
        }
    }

    @Override
    protected void onStop() {
        SDHXSDKHelper sdkHelper = (SDHXSDKHelper) SDHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    /**
     * 滑动菜单设置
     */
    private void setUpMenu() {
        // Menu items come from XmlUtils.loadMenusFromXml with this activity as listener, so ids
        // such as menu_personinfo and menu_switch arrive in onClick; only the title bar's left
        // menu button opens it.
        mResideMenu = new ResideMenu(this);
        mResideMenu.setBackground(R.drawable.menu_background);
        mResideMenu.attachToActivity(this);
        mResideMenu.setScaleValue(0.8f);
        // create menu items;
        mResideMenu.setMenuItems(XmlUtils.loadMenusFromXml(this, this), ResideMenu.DIRECTION_LEFT);
        // 关闭右滑
        mResideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        mResideMenu.addIgnoredView(findViewById(R.id.main_bottom));
        mResideMenu.addIgnoredView(findViewById(R.id.fragment_container));
        // 添加三条横线点击监听
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        mTitleRadio.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(resId);
    }

    /**
     * 底部切换
     */
    private void setUpTab() {
        // Positions fix the tab indexes: 0 messages, 1 contacts, 2 class messages, 3 class work, 4
        // app.
        mTabs = new View[5];
        mTabs[0] = findViewById(R.id.btn_container_msg);
        mTabs[1] = findViewById(R.id.btn_container_contacts);
        mTabs[2] = findViewById(R.id.btn_container_classmsg);
        mTabs[3] = findViewById(R.id.btn_container_calsswork);
        mTabs[4] = findViewById(R.id.btn_container_app);
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
        }
        // Messages starts selected, matching mCurrentTabIndex's default of 0.
        mTabs[0].setSelected(true);
        setTitle(R.string.home_msg);
        // 设置Fragments
        mMessageFragment = new ChatAllHistoryFragment();
        // 家长以老师为联系人，老师则是以家长为联系人
        if (Util.isParent()) {
            // Parents get TeacherContactsFragment and ParentClassWorkFragment, teachers the
            // reverse; later casts of mClassWorkFragment depend on this choice.
            mContactsFragment = new TeacherContactsFragment();
            mClassWorkFragment = new ParentClassWorkFragment();
        } else {
            mContactsFragment = new ParentContactsFragment();
            mClassWorkFragment = new TeacherClassWorkFragment();
        }

        mClassMesssageFragment = new ClassMesssageFragment();
        mAppFragment = new ExtModuleFragment();
        mGroupListFragment = new GroupListFragment();

        // Order must match the tab indexes, with the group list at 5.
        mFragments = new Fragment[] { mMessageFragment, mContactsFragment, mClassMesssageFragment, mClassWorkFragment,
                mAppFragment, mGroupListFragment

        };

        // Fragments restored from saved state are dropped so the fresh set below is the only one.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null) {
            FragmentTransaction clearTrx = getSupportFragmentManager().beginTransaction();
            for (Fragment f : restored) {
                // Only fragments in fragment_container are removed; fragments in other containers
                // are left in place.
                if (f != null && f.getId() == R.id.fragment_container) {
                    clearTrx.remove(f);
                }
            }
            clearTrx.commit();
        }

        UserVO user = MainHolder.Instance().getUser();
        // A teacher without a class gets only the class message and app fragments; the others are
        // added later by onTabClicked if ever shown.
        if (user.isTeacher() && !((TeacherVO) user).isHasClass()) {
            // 老师没有班级
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mClassMesssageFragment)
                    .add(R.id.fragment_container, mAppFragment).hide(mAppFragment).show(mClassMesssageFragment).commit();
            // ->隐藏底部三个tab,显示ClassMessageFragment
            mTabs[0].setVisibility(View.GONE);
            mTabs[1].setVisibility(View.GONE);
            mTabs[3].setVisibility(View.GONE);
            mTitleRadio.setVisibility(View.GONE);
            mTitleFilter.setVisibility(View.GONE);
            mTitleAdd.setVisibility(View.GONE);
            mWorkParentFilter.setVisibility(View.GONE);
            mSchoolView.setVisibility(View.GONE);
            mGroupsCreate.setVisibility(View.GONE);
            // Starting at tab 2 makes the first switch hide the class message fragment that is
            // showing.
            mCurrentTabIndex = 2;
            mTabs[2].setSelected(true);
        } else {
            // Adding every fragment at once and hiding all but messages lets later switches be
            // pure hide/show, so each fragment keeps its state.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mMessageFragment)
                    .add(R.id.fragment_container, mContactsFragment).add(R.id.fragment_container, mClassMesssageFragment)
                    .add(R.id.fragment_container, mClassWorkFragment).add(R.id.fragment_container, mAppFragment)
                    .add(R.id.fragment_container, mGroupListFragment).hide(mContactsFragment)
                    .hide(mClassMesssageFragment).hide(mClassWorkFragment).hide(mAppFragment)
                    .hide(mGroupListFragment).show(mMessageFragment).commit();
        }
    }

    /**
     * 切换Fragment
     * 
     * @param index
     */
    public void onTabClicked(int index) {
        // Every context button is reset here; callers show the ones the new tab needs after this
        // returns.
        mTitleFilter.setVisibility(View.GONE); // 筛选默认不显示
        mTitleAdd.setVisibility(View.GONE); // 上下文按钮默认不显示
        mWorkParentFilter.setVisibility(View.GONE); // 家长作业页面 - 右上角筛选按钮
        mSchoolView.setVisibility(View.GONE); // 学校按钮
        if (Util.isTeacher()) {
            // 老师联系人页右上角创建群
            mGroupsCreate.setVisibility(View.GONE);
        }
        // Clicking the current tab skips the transaction but still refreshes the tab selection.
        if (mCurrentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            // The visible fragment is the remembered contacts page when the contacts tab is
            // current; e.g. on contacts with groups showing (mCurrentIndex 5), pressing class work
            // hides mFragments[5] and shows mFragments[3].
            trx.hide(mFragments[mCurrentTabIndex == 1 ? mCurrentIndex : mCurrentTabIndex]);
            // 联系人tab显示当前选中的联系人/群页面
            int fragmentIndex = index == 1 ? mCurrentIndex : index;
            // Fragments skipped at setup, as for a teacher without a class, are added the first
            // time they are shown.
            if (!mFragments[fragmentIndex].isAdded()) {
                trx.add(R.id.fragment_container, mFragments[fragmentIndex]);
            }
            trx.show(mFragments[fragmentIndex]).commit();
        }
        mTabs[mCurrentTabIndex].setSelected(false);
        // 设置当前点击的Tab选中
        if (index == 5) {
            mTabs[1].setSelected(true);
        } else {
            mTabs[index].setSelected(true);
        }
        mCurrentTabIndex = index;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touch events are handed to mResideMenu and its result returned, so this relies on
        // setUpMenu having run.
        return mResideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Menu item ids, title bar buttons and bottom tabs all share this handler, told apart by
        // view id.
        switch (view.getId()) {
            case R.id.menu_personinfo:
                mResideMenu.closeMenu();
                if (Util.isParent()) {
                    // 家长
                    startActivity(new Intent(HomeActivity.this, ParentInfoActivity.class));
                } else if (Util.isTeacher()) {
                    // 教师
                    startActivity(new Intent(HomeActivity.this, TeacherInfoActivity.class));
                } else {
                    // Reached when the user is neither parent nor teacher.
                    Toast.makeText(this, "用户信息为空，请重新登录~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_safe:
                mResideMenu.closeMenu();
                startActivity(new Intent(HomeActivity.this, AccountSecurityActivity.class));
                break;
            case R.id.menu_about:
                mResideMenu.closeMenu();
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.menu_update:
                mResideMenu.closeMenu();
                startActivity(new Intent(this, CheckUpdateActivity.class));
                break;
            case R.id.menu_setting:
                mResideMenu.closeMenu();
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.menu_switch:
                mResideMenu.closeMenu();
                HXimUtil.logout(true);
                break;
            // 头部筛选按钮
            case R.id.title_bar_filter:
                showClassListPop();
                break;
            // 上下文按钮
            case R.id.title_bar_add:
                // The add button acts on the current tab; the cast for tab 3 holds because
                // gotoClassWorkFragment shows this button only to teachers.
                if (mCurrentTabIndex == 2) {
                    // 班级通讯
                    mClassMesssageFragment.addClick();
                } else if (mCurrentTabIndex == 3) {
                    // 教师班级作业(创建)
                    ((TeacherClassWorkFragment) mClassWorkFragment).addClick();
                }
                break;
            case R.id.title_bar_work_parent_filter:
                // The role check keeps the cast valid, as mClassWorkFragment is
                // ParentClassWorkFragment only for parents; the filter result comes back through
                // REQUEST_CODE to onActivityResult.
                if (MainHolder.Instance().getUser().isParent()) {
                    // 家长作业页 右上角筛选按钮
                    Intent intent = new Intent(HomeActivity.this, ParentClassWorkFilterActivity.class);
                    Bundle bundle = ((ParentClassWorkFragment) mClassWorkFragment).getFileterParams();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.title_bar_school:
                startActivity(new Intent(this, SchoolBriefActivity.class));
                break;
            // 创建群
            case R.id.title_groups_create:
                // Creation opens only below five groups as counted by the group list fragment: a
                // count of 4 opens the screen, 5 shows the toast.
                int size = mGroupListFragment.getGroupCreateSize();
                if (size < 5) {
                    startActivity(new Intent(this, CreateNameActivity.class));
                } else {
                    UICommonUtil.showToast(this, "每个教师最多只能创建5个群!");
                }
                break;
            // 底部按钮
            case R.id.btn_container_msg:
                // The school button is set visible after onTabClicked because onTabClicked hides
                // it.
                setTitle(R.string.home_msg);
                onTabClicked(0);
                mSchoolView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_container_contacts:
                // The contacts tab shows the radio instead of text, and onTabClicked(1) shows
                // whichever page mCurrentIndex remembers.
                mTitleView.setVisibility(View.GONE);
                mTitleRadio.setVisibility(View.VISIBLE);
                onTabClicked(1);
                if (Util.isTeacher()) {
                    // 群才有创建按钮
                    mGroupsCreate.setVisibility(mCurrentIndex == 5 ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.btn_container_classmsg:
                gotoClassMessageFragment();
                break;
            case R.id.btn_container_calsswork:
                gotoClassWorkFragment();
                break;
            case R.id.btn_container_app:
                setTitle(R.string.home_app);
                onTabClicked(4);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The radio switches pages inside the contacts tab through switchFragment, leaving
        // mCurrentTabIndex at 1.
        switch (checkedId) {
            case R.id.radio_btn_contacts:
                switchFragment(1);
                if (Util.isTeacher()) {
                    // 群才有创建按钮
                    mGroupsCreate.setVisibility(View.GONE);
                }
                break;
            case R.id.radio_btn_groups:
                switchFragment(5);
                if (Util.isTeacher()) {
                    // 群才有创建按钮
                    mGroupsCreate.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 切换Fragment
     * 
     * @param index
     */
    private void switchFragment(int index) {
        // Swaps only the contacts tab's page; e.g. contacts to groups hides [1], shows [5] and
        // sets mCurrentIndex to 5, so a later return to the contacts tab reopens groups.
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.hide(mFragments[mCurrentIndex]);
        if (!mFragments[index].isAdded()) {
            trx.add(R.id.fragment_container, mFragments[index]);
        }
        trx.show(mFragments[index]).commit();
        mCurrentIndex = index;
    }

    /**
     * 跳到班级消息-任务类型
     *
     * @param type 任务类型
     */
    public void setClassMessageCurrentType(int type) {
        // Passes the type straight to the class message fragment without switching tabs.
        mClassMesssageFragment.setCurrentType(type);
    }

    /**
     * 切换到 - 班级消息
     */
    public void gotoClassMessageFragment() {
        // A teacher with a class gets filter and add buttons; a teacher without one has every
        // title button hidden; parents get none on this tab.
        setTitle(R.string.home_classmsg);
        onTabClicked(2);
        UserVO user = MainHolder.Instance().getUser();
        if (user.isTeacher()) {
            // 老师是否存在班级
            if (((TeacherVO) user).isHasClass()) {
                mTitleFilter.setVisibility(View.VISIBLE);
                mTitleAdd.setVisibility(View.VISIBLE);
            } else {
                mTitleRadio.setVisibility(View.GONE);
                mTitleFilter.setVisibility(View.GONE);
                mTitleAdd.setVisibility(View.GONE);
                mWorkParentFilter.setVisibility(View.GONE);
                mSchoolView.setVisibility(View.GONE);
                mGroupsCreate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换到 - 班级作业
     */
    public void gotoClassWorkFragment() {
        // The teacher branch is what makes the TeacherClassWorkFragment casts in the add and
        // filter handlers valid.
        setTitle(R.string.home_classwork);
        onTabClicked(3);
        if (MainHolder.Instance().getUser().isTeacher()) {
            // 老师筛选与添加按钮状态
            mTitleFilter.setVisibility(View.VISIBLE);
            mTitleAdd.setVisibility(View.VISIBLE);
        } else if (MainHolder.Instance().getUser().isParent()) {
            // 家长 - 右上角筛选按钮状态
            mWorkParentFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示班级列表
     */
    private void showClassListPop() {
        // The cast assumes a teacher, which holds because the filter button is only made visible
        // in teacher branches; an entry with class id 0 is placed before the teacher's
        // deduplicated classes.
        TeacherVO teacherVo = (TeacherVO) MainHolder.Instance().getUser();
        List<TeacherClassSubjectVO> classes = new ArrayList<TeacherClassSubjectVO>();
        TeacherClassSubjectVO allClass = new TeacherClassSubjectVO();
        allClass.setClassName("全    部");
        allClass.setClassId(0);
        classes.add(allClass);
        classes.addAll(teacherVo.getNoRepeatClassSubjectList()); // 去掉相同班级

        ClassListPopWindow pop = new ClassListPopWindow(this, classes, this, false);

        // Centres the pop-up under the filter icon: pop width 400 and icon width 60 give xPos 170,
        // so it shifts 170 px left and drops 30 px below.
        int xPos = pop.getWidth() / 2 - mTitleFilter.getWidth() / 2;
        pop.showAsDropDown(mTitleFilter, -xPos, 30);
    }

    @Override
    public void onClassListClick(TeacherClassSubjectVO teacherClassVo) {
        // The chosen class goes to whichever tab opened the filter, class messages on 2 or teacher
        // homework on 3.
        if (mCurrentTabIndex == 2) {
            // 班级消息
            mClassMesssageFragment.filterClick(teacherClassVo);

        } else if (mCurrentTabIndex == 3) {
            // 班级作业
            ((TeacherClassWorkFragment) mClassWorkFragment).filterClick(teacherClassVo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; otherwise it goes through the double-press exit.
        if (mResideMenu.isOpened()) {
            mResideMenu.closeMenu();
        } else {
            exit();
        }
    }

    public void exit() {
        // A press more than 2000 ms after the last prompt shows the toast and records the time;
        // one within 2000 ms logs out, e.g. presses at 0 and 1500 ms exit, at 0 and 2500 ms prompt
        // again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            HXimUtil.logout(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results under REQUEST_CODE are routed by result code, each checked on its own: filter
        // results to the parent homework fragment for parents only, creation results to the class
        // message fragment.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ParentClassWorkFilterActivity.RESULT_CODE) {
                UserVO user = MainHolder.Instance().getUser();
                if (!user.isParent())
                    return;
                ((ParentClassWorkFragment) mClassWorkFragment).onActivityResult(requestCode, resultCode, data);
            }

            if (resultCode == CreateClassMsgActivity.CREATE_MSG_RESULT_CODE) {
                mClassMesssageFragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    // ++Umeng推送服务

    /**
     * 注册umeng推送别名
     */
    class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fields hold the constructor arguments; context is stored but only alias and aliasType
         * reach addAlias.
         */
        Context context;
        String alias;
        String aliasType;

        public AddAliasTask(Context context, String alias, String aliasType) {
            this.context = context;
            this.alias = alias;
            this.aliasType = aliasType;
        }

        /**
         * Runs addAlias off the main thread; any exception counts as a failed registration.
         */
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            try {
                b = myPushAgent.addAlias(alias, aliasType);

            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        protected void onPostExecute(Boolean result) {
            // Boolean.TRUE.equals treats a null result as failure instead of throwing.
            if (Boolean.TRUE.equals(result)) {
                Log.w(TAG, "umeng register status:true");
            } else {
                Log.w(TAG, "umeng register status:false");
            }
        }

    }

    private PushAgent myPushAgent;

    private void enablePush() {
        // Called only once, from the first onResume.
        myPushAgent = PushAgent.getInstance(this);

        // 设置间隔时间为30秒
        myPushAgent.setMuteDurationSeconds(30);
        // enable
        myPushAgent.enable();

        myPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

        // 注册 alias
        new AddAliasTask(HomeActivity.this, MainHolder.Instance().getUser().getSessionId(), "HSComm3").execute();
    }

    // --Umeng推送服务结束

    // ++检测是否绑定过手机号

    private void checkBindPhone() {
        // With no mobile number on file, a dialog offers binding: the positive button opens
        // VerificationPhoneActivity with verification_type bind_phone, and the negative button
        // just closes it.
        UserVO user = MainHolder.Instance().getUser();
        // 手机号为空则提示绑定手机号
        if (TextUtils.isEmpty(user.getMobilephone())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle("检测到您没有绑定手机号");
            builder.setMessage("是否现在绑定?");
            builder.setPositiveButton("绑定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(HomeActivity.this, VerificationPhoneActivity.class);
                    i.putExtra("verification_type", "bind_phone");
                    startActivity(i);
                }
            });
            builder.setNegativeButton("取消", null);

            builder.create().show();
        }
    }

    // --检测是否绑定过手机号结束
}
