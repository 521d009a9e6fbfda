/*
 * Static helpers for the app. They cover service and network checks, device and app version info,
 * installed-package lookup, APK install and uninstall intents, file-size and HTML text formatting,
 * and role checks on the user held by MainHolder. They also map server codes to drawable and
 * string resources. Most methods stand alone: openThirApp chains isAvilible, writeStreamToFile and
 * apkInstall, and the two message-type mappings consult isParent. isFastDoubleClick keeps the
 * class's one piece of mutable state, a static timestamp of the last accepted click.
 */
package com.almevel.android.hscomm3.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.UserVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Util {
    private static final String TAG = "Util";

    /**
     * 判断某一个服务是否正在运行
     *
     * @param mContext
     * @param className
     *            判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean IsRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services returned by the system are examined, so a matching
        // service beyond that count gives false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                // The class name must match exactly, so className has to be fully qualified,
                // including its package.
                if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    IsRunning = true;
                    break;
                }
            }
            return IsRunning;
        } else {
            return false;
        }
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isConnectNet(Context context) {
        // Any exception, such as a null system service, is turned into false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // Gives true only when there is an active network and it reports itself available;
            // reachability is not tested.
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 获得当前手机系统版本及机型信息
     *
     * @return
     */
    public static String getAndroidSystemVersion() {
        // Joins model, SDK level and release with commas, giving a string such as "X1,19,4.4.4".
        return new StringBuilder(Build.MODEL).append(",")
                .append(Build.VERSION.SDK).append(",")
                .append(Build.VERSION.RELEASE).toString();
    }

    /**
     * 当前网络类型
     *
     * @param context
     * @return
     */
    public static String getConnectionType(Context context) {
        // Returns "" when there is no available network, for network types other than Wi-Fi or
        // mobile, and for any mobile subtype not listed below, such as LTE.
        String cType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int networkType;
        if ((networkInfo != null) && (networkInfo.isAvailable())) {
            networkType = networkInfo.getType();
            int mSubType = networkInfo.getSubtype();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                cType = "wifi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // Sorts the listed subtypes into two buckets: 1xRTT, CDMA, EDGE, EVDO_0, EVDO_A
                // and GPRS give "2g", while HSDPA, HSPA, HSUPA and UMTS give "3g". The speed notes
                // do not affect the result.
                switch (mSubType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        cType = "2g";
                        break; // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        cType = "2g";
                        break; // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        cType = "2g";
                        break; // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        cType = "2g";
                        break; // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        cType = "2g";
                        break; // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        cType = "2g";
                        break; // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        cType = "3g";
                        break; // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        cType = "3g";
                        break; // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        cType = "3g";
                        break; // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        cType = "3g";
                        break; // ~ 400-7000 kbps
                }
            }
        }
        return cType;
    }

    /**
     * 获得是否WIFI网络连接
     *
     * @param context
     * @return
     */
    public static boolean isConnectWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at the Wi-Fi entry whichever network is active, and tests only isAvailable, not
        // whether Wi-Fi is connected.
        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((info != null) && (info.isAvailable())) {
            return true;
        }
        return false;
    }

    /**
     * 格式化文件大小
     *
     * @param fileSize
     * @return
     */
    public static String FormetFileSize(String fileSize) {
        // fileSize must be a decimal long string; any other text throws NumberFormatException to
        // the caller.
        long fileS = Long.parseLong(fileSize);
        String fileSizeString = "";
        // "#.00" always prints two decimals and drops the leading zero below 1, so 0 becomes
        // ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        // The thresholds are powers of 1024. For example, "1536" gives 1536/1024 = 1.5, shown as
        // "1.50K", and "1048576" gives "1.00M".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * APP版本号
     *
     * @param context
     * @return <br>
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName gives "". A failed lookup also returns "", because
            // versionName is never assigned in that case.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 版本号
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        int i = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            i = pi.versionCode;
        } catch (Exception e) {
            // A failed package lookup leaves the result at 0.
            Log.e("VersionInfo", "Exception", e);
        }
        return i;
    }

    /**
     * For each entry in packegeName, collects every launcher activity whose package name contains
     * that entry. An activity that matches two entries is added twice. The order follows
     * packegeName first, then the order of the system's result.
     */
    public static List<ResolveInfo> getInstallAPK(List<String> packegeName, Activity activity) {
        List<String> list = new ArrayList<String>();
        List<ResolveInfo> sundataInfos = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (String name : packegeName) {
            for (int i = 0; i < allInfos.size(); i++) {
                String myPackegeName = allInfos.get(i).activityInfo.packageName;
                // This is a substring match, so "abc" also matches "x.abc.y".
                if (myPackegeName.contains(name)) {
                    sundataInfos.add(allInfos.get(i));
                }
            }
        }
        return sundataInfos;
    }

    /**
     * 是否安装过
     *
     * @param packegeName
     * @return
     */
    public static boolean isInstall(String packegeName, Activity activity) {
        List<String> list = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < allInfos.size(); i++) {
            String myPackegeName = allInfos.get(i).activityInfo.packageName;
            // Only packages that have a launcher activity are seen, and this is the same substring
            // match used by getInstallAPK rather than an exact name.
            if (myPackegeName.contains(packegeName)) {
                return true;
            }
        }
        return false;
    }


    // 判断备用的应用
    public static boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            // Unlike isInstall, this looks at every installed package, including ones without a
            // launcher activity, and the final contains check needs an exact name.
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    /**
     * 打开第三方应用，未安装时从assets中安装
     *
     * @param activity
     */
    public static void openThirApp(String packageName, String mainActivityName, Activity activity) {
        // If the package is installed, its mainActivityName is launched directly. Otherwise a
        // bundled APK is copied from assets to the SD-card app path and the installer is started;
        // the asset name is fixed and does not depend on packageName.
        boolean isAvilable = Util.isAvilible(activity, packageName);
        if (isAvilable) {
            Intent i = new Intent();
            ComponentName cn = new ComponentName(packageName, mainActivityName);
            // An explicit component is used, so mainActivityName must be the fully qualified class
            // of an activity that other apps may start, or startActivity throws.
            i.setComponent(cn);
            activity.startActivity(i);
        } else {
            AssetManager assets = activity.getAssets();
            try {
                InputStream stream = assets.open("dongliangwang.apk");
                if (stream == null) {
                    Log.v(TAG, "no file");
                    return;
                } else {
                    String apkPath = FileUtil.getSDCardAppPath("dongliangwang");
                    Util.writeStreamToFile(stream, apkPath);
                    // The installer is started only if the copy left a file behind;
                    // writeStreamToFile deletes the file when copying fails with an IOException.
                    if (new File(apkPath).exists()) {
                        Util.apkInstall(apkPath, activity);
                    }
                }
            } catch (IOException e) {
                // An asset that cannot be opened ends here, leaving only the stack trace.
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies stream into apkPath in 1024-byte chunks, creating the file or truncating an existing
     * one. The input stream is closed in every case, so callers must not reuse it.
     */
    public static void writeStreamToFile(InputStream stream, String apkPath) {
        try {
            File file = new File(apkPath);
            file.createNewFile();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;

                // read returns -1 only at the end of the stream. Writing only the bytes read, not
                // the whole buffer, keeps the last chunk exact: a 2500-byte asset is written as
                // 1024 + 1024 + 452.
                while ((read = stream.read(buffer)) != -1)
                    output.write(buffer, 0, read);

                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is removed on any IOException, so callers can test whether the file
            // exists to tell success from failure.
            new File(apkPath).delete();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 安装apk
     *
     * @param filePath
     *
     */
    public static void apkInstall(String filePath, Activity activity) {
        String filePath2 = filePath;
        // Removes every "-bat" from the path. replaceAll treats its pattern as a regex, but this
        // pattern has no special characters, so it matches literally.
        if (filePath2.contains("-bat")) {
            filePath2 = filePath2.replaceAll("-bat", "");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(filePath2)),
                "application/vnd.android.package-archive");
        // The installer is started for a result with request code 0, so the calling activity's
        // onActivityResult sees that code when the installer returns.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 卸载应用
     */
    public static void apkUninstall(String packageNme, Activity activity) {
        // Builds a package URI such as "package:com.a.b", which ACTION_DELETE uses to ask the user
        // to remove that app.
        Uri packageURI = Uri.parse("package:" + packageNme);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DELETE);
        i.setData(packageURI);
        activity.startActivity(i);
    }

    /**
     * 获取文件路径
     *
     * @param uri
     * @param activity
     * @return
     */
    public static String UriToFilePath(Uri uri, Activity activity) {

        String[] proj = { MediaStore.Images.Media.DATA };
        // Queries only the DATA column and returns null for a null cursor or an empty result.
        // managedQuery ties the cursor to the activity's lifecycle, so the cursor is not closed
        // here.
        Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null,
                null);
        if (actualimagecursor == null) {
            return null;
        }
        // Throws IllegalArgumentException if the provider has no DATA column.
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!actualimagecursor.moveToFirst()) {
            return null;
        }
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return img_path;

    }

    /**
     * 防止多次点击
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 500 ms of the last accepted one counts as fast and does not move
        // lastClickTime, so a burst is measured from its first click. Clicks at 0, 300 and 600 ms
        // give false, true and false. A gap of zero or less counts as not fast.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取分辨率
     *
     * @param context
     */
    public static void getScreendensity(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        dm = new DisplayMetrics();
        // Only logs the default display's density, dpi, pixel size and dp size; nothing is
        // returned.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;
        float densityDPI = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        Log.e(Util.class.getSimpleName() + "  DisplayMetrics", "xdpi=" + xdpi
                + "; ydpi=" + ydpi);
        Log.e(Util.class.getSimpleName() + "  DisplayMetrics", "density=" + density
                + "; densityDPI=" + densityDPI);

        int screenWidthDip = dm.widthPixels;
        int screenHeightDip = dm.heightPixels;
        Log.e(Util.class.getSimpleName() + "  DisplayMetrics(222)", "screenWidthPX="
                + screenWidthDip + "; screenHeightPX=" + screenHeightDip);

        // Converts pixels to dp, rounded to the nearest whole number: 1080 px at density 3.0 gives
        // 1080/3 + 0.5 = 360.5, which the cast turns into 360.
        float screenWidth = (int) (dm.widthPixels / density + 0.5f);
        float screenHeight = (int) (dm.heightPixels / density + 0.5f);
        Log.e(Util.class.getSimpleName() + "  DisplayMetrics(222)", "screenWidthDP="
                + screenWidth + "; screenHeightDP=" + screenHeight);
    }


    /**
     *
     * 去除html标签，转义字符
     *
     * @param htmlStr
     * @return
     *
     */

    public static String removeHtmlTags(String htmlStr) {
        // Null or empty input returns "". Entities are decoded before tags are stripped, so
        // "&lt;b&gt;" becomes "<b>" and is then removed as a tag. "&amp;" is decoded first, so
        // "&amp;lt;" ends up as "<". "&nbsp;" is deleted, not turned into a space.
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

        if (TextUtils.isEmpty(htmlStr)) {
            htmlStr = "";
        } else {
            htmlStr = htmlStr.replaceAll("&amp;", "&");
            htmlStr = htmlStr.replaceAll("&#39;", "'");
            htmlStr = htmlStr.replaceAll("&lt;", "<");
            htmlStr = htmlStr.replaceAll("&gt;", ">");
            htmlStr = htmlStr.replaceAll("&nbsp;", "");
            htmlStr = htmlStr.replaceAll("&quot;", "\"");

            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            Matcher m_html = p_html.matcher(htmlStr);
            // Removes every run from < to the next >, so plain text such as "a < b > c" becomes "a
            // c".
            htmlStr = m_html.replaceAll(""); // 过滤html标签
        }
        return htmlStr; // 返回文本字符串
    }

    /**
     * 是否为家长
     *
     * @return
     */
    public static boolean isParent() {
        UserVO vo = MainHolder.Instance().getUser();
        // With no user held, this returns false.
        if (vo == null) {
           return false;
        } else {
            return vo.isParent();
        }
    }

    /**
     * 是否为老师
     *
     * @return
     */
    public static boolean isTeacher() {
        UserVO vo = MainHolder.Instance().getUser();
        // With no user held, this returns false, the same as isParent.
        if (vo == null) {
            return false;
        } else {
            return vo.isTeacher();
        }
    }

    /**
     * 解析2015-04-23 05:22:11格式的时间进行拆分
     *
     * @param dateTime
     * @return
     */
    public static String[] getSparateDateTime(String dateTime) {
        String[] dt = new String[4];
        // Splits on whitespace, then splits the date part on '-', so "yyyy-MM-dd HH:mm:ss" gives
        // {yyyy, MM, dd, HH:mm:ss}. Input without a space, or with fewer than two dashes, throws
        // ArrayIndexOutOfBoundsException.
        String[] split = dateTime.split("\\s+");
        String[] split2 = split[0].split("\\-");
        dt[0] = split2[0];
        dt[1] = split2[1];
        dt[2] = split2[2];
        dt[3] = split[1];
        return dt;
    }


    /**
     * 通过类型返回角色名
     *
     */
    public static String getRoleString(Context context, String role){
        String str = null;
        // Only role "1" is mapped; any other value, including null, returns null.
        if ("1".equals(role)) {
            str = context.getString(R.string.contacts_headmaster);
        }
        return  str;
    }


    /**
     *  map 服务器下发科目的名称与本地drawable的资源id对应
     */
    public static HashMap<String, Integer> getSubjectPics() {
        // Keys must match the subject names exactly, and several names share one drawable. A new
        // map is built on each call.
        HashMap<String, Integer> subjectMap = new HashMap<>();
        subjectMap.put("语文", R.drawable.subject_yuw);
        subjectMap.put("数学", R.drawable.subject_sx);
        subjectMap.put("中学常用数学用表", R.drawable.subject_sx);
        subjectMap.put("英语", R.drawable.subject_yy);
        subjectMap.put("物理", R.drawable.subject_wul);
        subjectMap.put("地理", R.drawable.subject_dil);
        subjectMap.put("地理图册", R.drawable.subject_dil);
        subjectMap.put("化学", R.drawable.subject_hx);
        subjectMap.put("历史", R.drawable.subject_lis);
        subjectMap.put("生物", R.drawable.subject_sw);
        subjectMap.put("艺术", R.drawable.subject_art);
        subjectMap.put("音乐", R.drawable.subject_muisc);
        subjectMap.put("美术", R.drawable.subject_painting);
        subjectMap.put("体育与健康", R.drawable.subject_sport);
        subjectMap.put("劳动与技术", R.drawable.subject_science);
        subjectMap.put("科学",  R.drawable.subject_science);
        subjectMap.put("科技活动", R.drawable.subject_technology);
        subjectMap.put("思想品德", R.drawable.subject_integrity);
        return subjectMap;
    }

    public static boolean isURL(String url) {
        return !TextUtils.isEmpty(url) && ((url.startsWith("http://") || url.startsWith("https://")));
    }

    /**
     * 根据消息类型获取 消息图标的资源Id
     *
     * @param msgType
     */
    public static int getAvatarResIdByType(String msgType) {
        int resId;
        // Type "4" depends on the current user's role through isParent. Unknown types, null and
        // "8" all fall through to the class-work icon.
        if ("1".equals(msgType)) {
            resId = R.drawable.msg_class;
        } else if ("2".equals(msgType)) {
            resId = R.drawable.msg_school;
        } else if ("3".equals(msgType)) {
            resId = R.drawable.msg_edb;
        } else if ("4".equals(msgType)) {
            if (isParent()) {
                resId = R.drawable.msg_perforance;
            } else {
                resId = R.drawable.msg_perforance_at_home;
            }
        } else if ("5".equals(msgType)) {
            resId = R.drawable.msg_remark;
        } else if ("6".equals(msgType)) {
            resId = R.drawable.msg_attendance;
        } else if ("7".equals(msgType)) { //消息类型 7: 成绩分析
            resId = R.drawable.msg_analysis;
        } else {
            resId = R.drawable.msg_class_work;
        }
        return resId;
    }

    /**
     * 根据消息类型获取 消息 类型的 String Id
     *
     * @param msgType
     */
    public static int getNameResIdByType(String msgType) {
        // Follows the same branches as getAvatarResIdByType but gives "8" its own string, so the
        // name for type 8 comes from its own branch while its icon is the default one.
        int resName;
        if ("1".equals(msgType)) {
            resName = R.string.msg_class;
        } else if ("2".equals(msgType)) {
            resName = R.string.msg_school;
        } else if ("3".equals(msgType)) {
            resName = R.string.msg_edb;
        } else if ("4".equals(msgType)) {
            if (isParent()) {
                resName = R.string.msg_perforance;
            } else {
                resName = R.string.msg_perforance_at_home;
            }
        } else if ("5".equals(msgType)) {
            resName = R.string.msg_remark;
        } else if ("6".equals(msgType)) {
            resName = R.string.msg_attendance;
        } else if ("7".equals(msgType)) { //消息类型 7: 成绩分析
            resName = R.string.msg_analysis;
        } else if ("8".equals(msgType)) {
            resName = R.string.msg_leave;
        }
        else {
            resName = R.string.msg_class_work;
        }
        return resName;
    }

    /**
     * 去除表情等特殊字符
     *
     * @param str
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Matches supplementary characters from U+1F000 to U+1F7FF, written as two surrogate-pair
        // ranges, plus the range U+2600 to U+27FF; Pattern reads the pairs as whole code points.
        String regEx = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() moves the matcher forward, but replaceAll resets it first, so every match is
        // still removed. The toast appears once per call, on the activity held by MainHolder. A
        // null str throws NullPointerException.
        if (m.find()) {
            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), "不支持的特殊字符不予处理");
        }
        str = m.replaceAll("");
        return str;
    }

    public static boolean personIdValidation (String text) {
        String regx = "[0-9]{17}x";
        String regX = "[0-9]{17}X";
        String reg1 = "[0-9]{15}";
        String regex = "[0-9]{18}";
        // Accepts 15 digits, 18 digits, or 17 digits followed by x or X. matches needs the whole
        // text to fit, so "123" or 19 digits fail. Only length and characters are checked, and a
        // null text throws NullPointerException.
        return text.matches(regx) || text.matches(regX) || text.matches(reg1) || text.matches(regex);
    }
}
