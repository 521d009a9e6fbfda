/*
 * Holds string constants for the HTTP layer: a cancel tag, fixed envelope values (locale, format,
 * version, sign, app key), and many remote method names, each written as "namespace.method".
 * interfaceCachelist names which of those method values are listed for caching, and it is filled
 * by the static initializer with the login and user-info methods. The class has no behaviour
 * beyond that one-time initialisation when it loads.
 */
package com.almevel.android.hscomm3.volley;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 */
public class HttpConst {

    /**
     * The same constant has to be used both when tagging requests and when cancelling them, so
     * that the tag values match.
     */
    public static final String CANCEL_TAG = "ONSTOP_CANCEL";       //取消Volley请求的tag

    //基础对象常量
    public static final String LOCALE = "zh_CN";                //语言设置
    /**
     * These five values describe every request's envelope rather than any single method.
     */
    public static final String MESSAGE_FORMAT = "json";         //数据格式
    public static final String VERSION = "1.0";                 //版本号
    public static final String SIGN = "YOUR_SIGN";  //签名串
    public static final String APPKEY = "YOUR_APPKEY";        //APPKEY


    //以下是开发中各个函数名及其功能
    public static final String OLD_GETCLASSES = "old.GetClasses";  //获取班级信息列表
    /**
     * The "old." namespace holds three methods.
     */
    public static final String OLD_FINDSTUDENTSBYPARENT = "old.FindStudentsByParent";  //根据手机号获取学生信息
    public static final String OLD_SENDSMS = "old.SendSMS";  //发送短信

    /**
     * The "jxhl." namespace follows; the constant on the last line of the group uses mixed case in
     * its name but the same value pattern.
     */
    public static final String JXHL_ADDTEACHERCLASSMESSAGE = "jxhl.AddTeacherClassMessage";  //教师添加班级通知
    public static final String JXHL_DELCLASSMESSAGE = "jxhl.DelClassMessage";  //教师单个删除班级通知
    public static final String JXHL_QUERYCLASSATTENDANCES = "jxhl.QueryClassAttendances";  //教师查询班级考勤列表
    public static final String JXHL_QUERYPARENTCLASSMESSAGES = "jxhl.QueryParentClassMessages";  //家长查询班级通知列表
    public static final String JXHL_QUERYSTUDENTATTENDANCES = "jxhl.QueryStudentAttendances";  //查询学生考勤信息
    public static final String JXHL_QUERYTEACHERATTENDANCES = "jxhl.QueryTeacherAttendances";  //教师查询考勤列表
    public static final String JXHL_QUERYTEACHERCLASSMESSAGEDETAIL = "jxhl.QueryTeacherClassMessageDetail";  //教师查询班级通知详情
    public static final String JXHL_QUERYTEACHERCLASSMESSAGES = "jxhl.QueryTeacherClassMessages";  //教师查询班级通知列表
    public static final String JXHL_QUERYUSERMESSAGES = "jxhl.QueryUserMessages";  //用户查询消息列表
    public static final String JXHL_QueryParentClassMessageDetail = "jxhl.QueryParentClassMessageDetail";  //家长版查询班级通知详情

    /**
     * The "jxhl2." namespace is the largest group. Method casing varies (for example
     * "jxhl2.getStudentInfo" beside "jxhl2.LeaveSend"), and each value is kept exactly as written;
     * the constant names do not predict it.
     */
    public static final String JXHL2_IMBATCHREGISTERUSERS = "jxhl2.IMBatchRegisterUsers";  //IM注册
    public static final String JXHL2_GETSTUDENTINFO = "jxhl2.getStudentInfo";  //学生详情
    public static final String JXHL2_PUSH_MESSAGE = "jxhl2.pushMessage";  //推送消息
    public static final String JXHL2_SAVETEACHERCOMMENT = "jxhl2.saveTeacherComment";  //成绩批注
    public static final String JXHL2_QUERYDZSBHOMEWORKLIST = "jxhl2.queryDzsbHomeWorkList";  //家长查询作业列表
    public static final String JXHL2_QUERYDZSBHOMEWORKINFO = "jxhl2.queryDzsbHomeWorkInfo";  //家长查询作业详情
    public static final String JXHL2_QUERYDZSBHOMEWORK = "jxhl2.queryDzsbHomeWork";  //查询作业
    public static final String JXHL2_QUERY_KBKQ_ATTEND_TEC = "jxhl2.KbkqQueryAttendanceTec";  //教师查看当前考勤
    public static final String JXHL2_QUERY_KBKQ_ATTEND_TEC_HISTORY = "jxhl2.KbkqQueryAttendHisTec";  //教师查看历史考勤
    public static final String JXHL2_QUERY_KBKQ_ATTEND_PAR = "jxhl2.KbkqQueryAttendancePar";  //家长查看当前考勤
    public static final String JXHL2_QUERY_KBKQ_ATTEND_PAR_HISTORY = "jxhl2.KbkqQueryAttendHisPar";  //家长查看历史考勤
    public static final String JXHL2_QUERY_KBKQ_SCHEDULE = "jxhl2.KbkqQuerySchedule";  //查询考勤排期
    public static final String JXHL2_QUERY_SCHOOL_INFO = "jxhl2.querySchoolInfo";  //APPID对应学校的信息查询
    public static final String JXHL2_UPDATEUSERSEX = "jxhl2.updateUserSex";  //修改用户信息
    public static final String JXHL2_QUERYHOMEWORKLISTOFTEACHER = "jxhl2.queryHomeWorkListOfTeacher";  //教师查询作业列表
    public static final String JXHL2_QUERYHOMEWORKOFTEACHER = "jxhl2.queryHomeWorkOfTeacher";  //教师查询作业详情
    public static final String JXHL2_QUERYHOMEWORKLISTOFPARENT = "jxhl2.queryHomeWorkListOfParent";  //家长查询作业列表
    public static final String JXHL2_QUERYHOMEWORKOFPARENT = "jxhl2.queryHomeWorkOfParent";  //家长查询作业详情
    public static final String JXHL2_SAVEFEEDBACK = "jxhl2.saveFeedback";  //保存反馈信息
    /**
     * The value's word order ("LeaveGetDetails") differs from the constant name, so search by
     * value when matching requests.
     */
    public static final String JXHL2_GETLEAVEDETAILS = "jxhl2.LeaveGetDetails";  //显示请假详情（家长、老师）
    public static final String JXHL2_LEAVEQUERYLIST = "jxhl2.LeaveQueryList";  //查询请假列表（家长、老师）
    public static final String JXHL2_LEAVEREMARK = "jxhl2.LeaveRemark";  //处理请假(教师)
    public static final String JXHL2_LEAVESEND = "jxhl2.LeaveSend";  //请假发送（家长）
    public static final String JXHL2_RESETPASSWORD = "jxhl2.resetPassword";  //修改密码（家长、老师）
    public static final String JXHL2_QUERYPARENTSTUDENTSINFO = "jxhl2.queryParentStudentsInfo";  //家长查询学生信息（新增/修改学生时，学校旗舰店查询）
    public static final String JXHL2_QUERYUSERANDSENDSMS = "jxhl2.queryUserAndSendSMS";  //学校旗舰店，家长查询wap注册验证码
    public static final String JXHL2_QUERYUSERNAMEISBE = "jxhl2.queryUserNameIsBe";  //查询用户是否存在
    public static final String JXHL2_QUERYSTUDENTPERFORMFORCLASS = "jxhl2.queryStudentPerformForClass";  //查询班级成绩列表（对应学校旗舰店）
    public static final String JXHL2_QUERYSTUDENTPERFORMLIST = "jxhl2.queryStudentPerformList";  //查询成绩列表
    public static final String JXHL2_QUERYSTUDENTPARENTLIST = "jxhl2.queryStudentParentList";  //查询班主任家长接口列表(对应学校旗舰店)
    /**
     * The value is "findStudentIdByIdcard", which is longer than the constant name suggests.
     */
    public static final String JXHL2_FINDSTUDENTBYIDCARD = "jxhl2.findStudentIdByIdcard";  //根据学生证件号查找学生信息(对应学校旗舰店)
    public static final String JXHL2_DORMGETBUILDLIST = "jxhl2.DormGetBuildList";  //查询楼栋列表（老师）
    public static final String JXHL2_DORMGETDORMLIST = "jxhl2.DormGetDormList";  //查询宿舍列表（老师）
    public static final String JXHL2_DORMQUERYSTUDENTINFO = "jxhl2.DormQueryStudentInfo";  //宿舍查询学生号带的是studentid)
    public static final String JXHL2_DORMQUERYSTUDENTLIST = "jxhl2.DormQueryStudentList";  //按宿舍查询学生列表）
    public static final String JXHL2_OPENRELATIONCHILDREN = "jxhl2.openRelationChildren";  //开通亲子关系帐号
    public static final String JXHL2_CLOSERELATIONCHILDREN = "jxhl2.closeRelationChildren";  //关闭亲子关系帐号
    public static final String JXHL2_SENDTERMREMARK = "jxhl2.sendTermRemark";  //发送学期评语（班主任）
    public static final String JXHL2_SENDHOMEWORKTOCLASS = "jxhl2.sendHomeWorkToClass";  //推送学生作业信息（对应大学校信通中调接口）
    public static final String JXHL2_SENDSTUDENTPERFORM = "jxhl2.sendStudentPerform";  //推送学生成绩（对应大学校信通中调接口）
    public static final String JXHL2_CHECKSMS = "jxhl2.checkSMS";  //验证码校验
    public static final String JXHL2_YKTQUERYBALANCEINFO = "jxhl2.yktQueryBalanceInfo";  //查询账户余额信息（家长）
    public static final String JXHL2_YKTQUERYCONSUMPTIONLIST = "jxhl2.yktQueryConsumptionList";  //查询消费信息列表（老师）
    public static final String JXHL2_YKTQUERYRECHARGELIST = "jxhl2.yktQueryRechargeList";  //查询充值信息列表（老师）
    public static final String JXHL2_GCHATDELGROUP = "jxhl2.GchatDelGroup";  //群聊删除群组
    public static final String JXHL2_GCHATUPDATEGROUP = "jxhl2.GchatUpdateGroup";  //群聊修改群组
    public static final String JXHL2_GCHATCREATEGROUP = "jxhl2.GchatCreateGroup";  //群聊创建组和其它属性
    public static final String JXHL2_GCHATGETGROUPUSER = "jxhl2.GchatGetGroupUser";  //群聊获取群的用户
    public static final String JXHL2_GCHATGETGROUPLIST = "jxhl2.GchatGetGroupList";  //群聊查询群
    public static final String JXHL2_PARENTQUERYTERMREMARKLIST = "jxhl2.parentQueryTermRemarkList";  //家长查询学期评语列表
    public static final String JXHL2_TEACHERQUERYTERMREMARKLIST = "jxhl2.teacherQueryTermRemarkList";  //老师查询学期评语列表
    public static final String JXHL2_QUERYMESSAGEINFO = "jxhl2.queryMessageInfo";  //查询一条消息
    public static final String JXHL2_QUERYMESSAGELIST = "jxhl2.queryMessageList";  //通过recvuserid获取列表
    /**
     * This and the next constant share a description but send different methods: one under
     * termRemark and one under Leave.
     */
    public static final String JXHL2_TERMREMARKQUERYSTUDENTBYCLASS = "jxhl2.termRemarkQueryStudentByClass";  //教师查询班级学生列表
    public static final String JXHL2_LEAVEQUERYSTUDENTBYCLASS = "jxhl2.LeaveQueryStudentByClass";  //教师查询班级学生列表
    public static final String JXHL2_SEND_CLASS_MESSAGE = "jxhl2.sendClassMessage";  //微信提醒
    public static final String JXHL2_QUERYTERMLIST = "jxhl2.queryTermList";  //查学年学期
    public static final String JXHL2_QUERYCLASSTEACHERLIST = "jxhl2.queryClassTeacherList";  //查询班级教师关系
    public static final String JXHL2_REGISTPARENT = "jxhl2.registParent";  //注册帐号
    public static final String JXHL2_REGISTPARENTOFBINDING = "jxhl2.registParentOfBinding";  //旧版家长注册新增绑定
    public static final String JXHL2_CJFXADDSTUDENTSCORE = "jxhl2.CjfxAddStudentScore";  //调用学校接口添加学生成绩
    public static final String JXHL2_CJFXADDTEST = "jxhl2.CjfxAddTest";  //调用学校接口增加考试信息
    public static final String JXHL2_CJFXQUERYSTUEXAMINFOLIST = "jxhl2.CjfxQueryStuExamInfoList";  //查询学生某次考试范围内的成绩
    /**
     * "final static" here means the same as "static final" above.
     */
    public final static String JXHL2_CJFXQUERYEXAMSTATISINFOLISTFORTEC = "jxhl2.CjfxQueryExamStatisInfoListForTec";  //查询所有考试统计信息
    public final static String JXHL2_CJFXQUERYEXAMDETAILSFORTEC = "jxhl2.CjfxQueryExamDetailsForTec";  //查询某次考试统计信息详情

    public final static String JXHL2_GETSCHOOLNOTICE = "jxhl2.GetSchoolNotice";     // 学校公告
    /**
     * Despite the name, the value sent is the school-notice list method
     * "jxhl2.GetSchoolNoticeList".
     */
    public final static String JXHL2_QUERYOALIST = "jxhl2.GetSchoolNoticeList";      // 查询学校公告列表
    /**
     * This is a separate method from "jxhl.DelClassMessage" above, which sits in another
     * namespace.
     */
    public final static String JXHL2_CLASSMESSADEDEL = "jxhl2.ClassMessageDel";     // 班级通知删除

    public final static String JXHL2_QUERYMESSAGES = "jxhl2.queryMessages";// 新通知

    public final static String SMS_SENDIDENTIFYCODE = "sms.SendIdentifyCode";  //发送短信验证码
    public final static String SMS_BINDPHONE = "sms.BindPhone";  //绑定用户与手机号
    public final static String USER_LOGON = "user.logon";  //登录
    /**
     * The USER_ prefix does not match the namespace: this value is in "jxhl2", and USER_ICON below
     * calls "dzsb.getUserList".
     */
    public final static String USER_INFO = "jxhl2.info";  //用户信息
    public final static String USER_ICON = "dzsb.getUserList";  //用户头像
    public final static String USER_UPDATEINFO = "user.UpdateInfo";  //修改手机邮箱,不填写为清空
    public final static String USER_UPDATEPASSWORD = "user.UpdatePassWord";  //修改密码
    public final static String USER_UNBUNDPHONE = "user.UnBundPhone";  //解绑手机号

    /**
     * The constant starts with STX_, but its value uses the "stlx" namespace.
     */
    public final static String STX_GETSTUDENTPARENTINFO = "stlx.GetStudentParentInfo";  //获取班主任信息

    /**
     * Four "dzsb2." methods with no descriptions; only their values identify them.
     */
    public final static String DZSB2_KQKHGETANSWERDETAILS = "dzsb2.kqkhGetAnswerDetails";
    public final static String DZSB2_KTLXGETANSWERDETAILS = "dzsb2.ktlxGetAnswerDetails";
    public final static String DZSB2_QUERYSTUDENTSUBJECTNEWS = "dzsb2.QueryStudentSubjectNews";
    public final static String DZSB2_KHZYGETQUESTIONINFO = "dzsb2.KhzyGetQuestionInfo";

    /**
     * The "dzsb." group: version lookup, subjects by class, suggestions and face upload.
     */
    public final static String DZSB_GETVERSIONANDURL = "dzsb.getVersionAndUrl";  // 获取新版本
    public final static String DZSB_GET_TEACHER_CLASS_SUBJECT = "dzsb.GetTeachSubjectsByClass"; //根据班级ID返回该班级包含的科目
    public final static String DZSB_POSTSUGGESTION = "dzsb.postSuggestion";    // 建议反馈
    public final static String DZSB_UPLOADFACEPICTURE = "dzsb.uploadFacePicture"; //班级相册人脸识别上传人脸信息

    /**
     * Holds method values such as "user.logon", not constant names, so a lookup must compare the
     * exact string. The final modifier fixes only the reference, and the list's contents can still
     * be changed by any caller.
     */
    public final static List<String> interfaceCachelist = new ArrayList<>();

    static {
        // Filled once when the class loads, in the order login then user info, so the list already
        // has these two entries before any other code can read it.
        interfaceCachelist.add(USER_LOGON);
        interfaceCachelist.add(USER_INFO);
    }
}
