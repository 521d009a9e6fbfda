/*
 * Helpers for files under the app's external-storage root (the JXHL folder) and the app's private
 * directories: path builders create their folders on demand and return path strings, while other
 * methods read, write, size, rename, delete and open files. Most path builders go through
 * getSDCardRootPath, which creates the root folder when external storage is mounted. Several
 * per-user builders also read the current user's uid from MainHolder, so a user must be set before
 * they are called. Names ending in -bat, made by getSDCardAppPath, are hidden by listFiles and
 * stripped by openFile before it launches an ACTION_VIEW intent whose MIME type comes from
 * MIME_MapTable.
 */
package com.almevel.android.hscomm3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

    /**
     * True only when the external storage state is MEDIA_MOUNTED; a read-only mount reports a
     * different state and so gives false.
     */
    public static boolean isExistSdCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * The folder suffixes below each start with a slash and are appended directly to
     * getSDCardRootPath() to form subfolder paths.
     */
    public static String VOICE = "/voice";

    public static String IMG = "/img";

    public static String appFolder = "/app";

    public static String cacheFolder = "/cache";

    public static String configFolder = "/data";

    public static String homeWorkFolder = "/HomeWorkAPP";

    /**
     * A file name, not a folder; saveSessionVOIntoSDCard puts it in the app's internal files
     * directory.
     */
    public static String sessionFileName = "Login.sessionid";

    public static String log = "/log";

    /**
     * 判断文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean isFileExists(String strFile) {
        // A null or empty path counts as missing, so deleteFile and renameFile return false
        // without touching the file system.
        if (TextUtils.isEmpty(strFile))
            return false;

        File f = new File(strFile);
        return f.exists();
    }

    /**
     * 根据文件路径返回文件的大小
     *
     * @param FilePath 文件路径
     * @return 返回文件大小
     */
    public static String getStrFileSize(String FilePath) {
        File file = new File(FilePath);
        // File.length() gives 0 for a missing file, so a bad path yields "0" rather than an error.
        Long blockSize = file.length();
        return String.valueOf(blockSize);
    }

    /**
     * 删除单个文件
     *
     * @param strFile
     */
    public static boolean deleteFile(String strFile) {
        // A missing path returns false at once; a directory falls through to deleteFile(File),
        // which also returns false for it, so only regular files are removed.
        if (!isFileExists(strFile))
            return false;

        return deleteFile(new File(strFile));
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static boolean deleteFile(File file) {
        // Only regular files are deleted here; folders need deleteDir.
        if (file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 重命名文件
     *
     * @param file
     */
    public static boolean renameFile(File file, String newName) {
        if (file.isFile()) {
            // newName is taken as a full path: new File(newName) is not resolved against the old
            // file's folder.
            return file.renameTo(new File(newName));
        }
        return false;
    }

    /**
     * 重命名文件
     *
     * @param oldname 原文件
     * @param newName 新文件
     */
    public static boolean renameFile(String oldname, String newName) {
        if (!isFileExists(oldname))
            return false;

        return renameFile(new File(oldname), newName);
    }

    /**
     * 返回带扩展名的文件名
     *
     * @param filename
     * @return
     */
    public static String getBriefName(String filename) {
        String ret = null;
        // Returns the part after the last slash, e.g. "/a/b/c.txt" gives "c.txt"; a name with no
        // slash, or null or blank input, gives null.
        if (filename != null && filename.trim().length() > 0) {
            int pointIndex = filename.lastIndexOf("/");
            if (pointIndex >= 0) {
                ret = filename.substring(pointIndex + 1);
            }
        }
        return ret;
    }

    /**
     * 获取文件扩展名
     *
     * @param filename
     * @return
     */
    public static String getNameExt(String filename) {
        String ret = null;
        if (filename != null && filename.trim().length() > 0) {
            // Keeps the dot: "x.tar.gz" gives ".gz", the form MIME_MapTable keys use. A dot in a
            // folder name is also found, so "/a.b/c" gives ".b/c". No dot gives null.
            int pointIndex = filename.lastIndexOf(".");
            if (pointIndex >= 0) {
                ret = filename.substring(pointIndex);
            }
        }
        return ret;
    }

    /**
     * 返回文件的MimeType
     *
     * @param fileext
     * @return
     */
    public static String getMimeType(String fileext) {
        String mime = "*/*";
        if (fileext == null) {
            return mime;
        }

        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (MIME_MapTable[i][0].equalsIgnoreCase(fileext)) {
                mime = MIME_MapTable[i][1];
                break;
            }
        }
        return mime;
    }

    /**
     * Rows are {extension with leading dot, MIME type}, and getMimeType is the only reader.
     */
    private final static String[][] MIME_MapTable = {
            // {后缀名，MIME类型}
            {".apk", "application/vnd.android.package-archive"},
            {".flv", "video/x-flv"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".mp3", "audio/x-mpeg"},
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {".png", "image/png"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".swf", "application/x-shockwave-flash"},
            {".txt", "text/plain"},
            {".wav", "audio/x-wav"},
            {".wmv", "video/x-ms-wmv"},
            {".gif", "image/gif"},
            {".pdf", "application/pdf"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".bmp", "image/bmp"},
            {".java", "text/plain"},
            {".xml", "text/plain"},
            {".mp3", "audio/x-mpeg"},
            {".mp4", "video/mp4"},
            {".mpe", "video/mpeg"},
            {".mpeg", "video/mpeg"},
            {".mpg", "video/mpeg"},
            {".mpg4", "video/mp4"},
            {".rmvb", "audio/x-pn-realaudio"},
            {".wps", "application/vnd.ms-works"},
            {".wma", "audio/x-ms-wma"},
            {"", "*/*"}};

    /**
     * 打开文件
     */
    public static boolean openFile(Activity act, String strFile) {
        boolean bRet = false;
        if (TextUtils.isEmpty(strFile))
            return bRet;
        // Removes every "-bat" in the path, turning a stored name like ".../app/42.apk-bat" into
        // ".../app/42.apk"; that stripped path must exist for the file to open.
        strFile = strFile.replaceAll("-bat","");
        if (!isFileExists(strFile)) {
            return bRet;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String fileext = getNameExt(strFile);

        String mime = FileUtil.getMimeType(fileext);
        if ("*/*".equals(mime)) {
            Log.e("TAG", "未找到匹配的类型： " + mime);
            UICommonUtil.showToast(act, "暂不支持打开此文件！");
        }

        intent.setDataAndType(Uri.fromFile(new File(strFile)), mime);
        // resolveActivity checks that some app handles this type before starting it; when none
        // does, a toast is shown and false is returned.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            act.startActivity(intent);
            bRet = true;
        } else {
            UICommonUtil.showToast(act, "没有安装第三方插件");
            bRet = false;
        }
        return bRet;
    }

    /**
     * 打开文件
     *
     * @param file
     */
    public static boolean openFile(Activity act, File file) {
        // Delegates through the path string, so the same -bat stripping and existence check apply.
        return openFile(act, file.getPath());
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dir 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDir(File dir) {
        // Depth-first: children are deleted before their parent, because File.delete fails on a
        // non-empty directory. The first child that cannot be deleted stops the walk and leaves
        // the rest in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // Also reached for a plain file, so passing a file simply deletes it.
        return dir.delete();
    }

    // 获取SD根目录下文件路径
    public static String getSDCardRootPath() {
        // The path is returned even when storage is not mounted; the folder is only created when
        // it is.
        String strSDCPath = Environment.getExternalStorageDirectory().getPath() + "/JXHL";
        if (isExistSdCard()) {
            File file = new File(strSDCPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return strSDCPath;
    }

    // 获取SD根目录下配置文件路径
    public static String getConfigFile(String strFileName) {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + configFolder);
            if (!file.exists()) {
                // A single-level mkdir is enough because getSDCardRootPath has just created the
                // root.
                file.mkdir();
            }
            // e.g. "user" becomes <root>/data/user.dat; the result is "" when storage is
            // unmounted.
            strSDCPath = file.getPath() + "/" + strFileName + ".dat";
        }

        return strSDCPath;
    }

    public static String getSDCardSessionPath() {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + homeWorkFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            strSDCPath = file.getPath();
        }

        return strSDCPath;
    }

    // 保存登录sessionVO，存在应用私有目录下，其他应用读不到
    public static boolean saveSessionVOIntoSDCard(String sessionVO) {
        // Writes only when external storage is mounted, although the target is the internal
        // getFilesDir(). A new FileOutputStream replaces any earlier session text, and getBytes
        // uses the platform default charset.
        if (isExistSdCard()) {
            File file = new File(MyApplication.getInstance().getFilesDir(), sessionFileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(sessionVO.getBytes());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    // 获取ImageCache的路径名称
    public static String getImageCachePath() {
        String cacheName = "imgCache";

        return cacheName;
    }

    // 获取app SD根目录下文件路径
    public static String getSDCardAppPath(String id) {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + appFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Built whether or not storage is mounted, e.g. id "42" gives <root>/app/42.apk-bat; the
        // -bat suffix hides the file from listFiles until openFile strips it.
        strSDCPath = getSDCardRootPath() + appFolder + "/" + id + ".apk" + "-bat";
        return strSDCPath;
    }

    // 获取app SD根目录下文件路径
    public static String getSDCardAppPath(String id, Context context) {
        String strSDCPath = "";
        // Falls back to the app cache dir when no SD card is mounted, so unlike the
        // single-argument overload the folder is created in either case.
        if (isExistSdCard()) {
            strSDCPath = getSDCardRootPath() + appFolder;
        } else {
            strSDCPath = context.getCacheDir().getAbsolutePath() + appFolder;
        }

        File file = new File(strSDCPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        strSDCPath = strSDCPath + "/" + id + ".apk" + "-bat";
        return strSDCPath;
    }

    // 获取语音SD根目录下文件路径
    public static String getSDCardVoicPath() {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + VOICE);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Per-user subfolder <root>/voice/<uid>; it needs MainHolder to hold a user with a
            // uid.
            File file_UID = new File(file, MainHolder.Instance().getUser().getUid());
            if (!file_UID.exists()) {
                file_UID.mkdirs();
            }
            strSDCPath = file_UID.getPath();
        }
        return strSDCPath;
    }

    // 获取IMG SD根目录下文件路径
    public static String getSDCardIMGPath() {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + IMG);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Same per-user layout as the voice folder, <root>/img/<uid>; the result is "" when
            // unmounted.
            File file_UID = new File(file, MainHolder.Instance().getUser().getUid());
            if (!file_UID.exists()) {
                file_UID.mkdirs();
            }
            strSDCPath = file_UID.getPath();
        }
        return strSDCPath;
    }

    /**
     * 创建拍照功能体验用头像文件
     *
     * @return
     */
    public static File getFaceImageFile() {
        File file = null;
        try {
            if (isExistSdCard()) {
                file = new File(getSDCardRootPath() + IMG);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // One fixed face file per user, <root>/img/<uid>.jpg, created empty if absent;
                // null is returned when storage is unmounted.
                file = new File(file, MainHolder.Instance().getUser().getUid() + ".jpg");
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建拍照功能用临时文件
     *
     * @return
     */
    public static File getTempPhotoFile() {
        File file = null;
        try {
            if (isExistSdCard()) {
                file = new File(getSDCardRootPath() + IMG);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name comes from the current millis, so two calls in the same millisecond
                // return the same existing file.
                file = new File(file, System.currentTimeMillis() + ".jpg");
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建剪切用的临时文件功能用临时文件
     *
     * @return
     */
    public static File getCropFaceTempFile() {
        File file = null;
        try {
            if (isExistSdCard()) {
                file = new File(getSDCardRootPath() + IMG);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Uid and millis are joined with no separator, e.g. uid "7" at 1000 ms gives
                // "tmp_71000.jpg".
                String fileName = "tmp_" + MainHolder.Instance().getUser().getUid() + System.currentTimeMillis() + ".jpg";
                file = new File(file, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 获取LOG SD根目录下文件路径
    public static String getSDCardLogPath() {
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + log);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Returned even when unmounted, as getSDCardRootPath is.
        return getSDCardRootPath() + log ;
    }

    // 获取HomeWork SD根目录下文件路径
    public static String getSDCardHomeWorkPath(String data) {
        String strSDCPath = "";
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + homeWorkFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // data is the bare file name with ".jpg" appended, so "hw1" gives
            // <root>/HomeWorkAPP/hw1.jpg; only the folder is created, not the file.
            data += ".jpg";
            File file_UID = new File(file, data);
            strSDCPath = file_UID.getPath();
        }
        return strSDCPath;
    }

    // 列出文件夹下除-bat外的文件名
    public static List<String> listFiles(String strPath) {
        List<String> lists = new ArrayList<>();
        File fileProject = new File(strPath);
        File[] filesInProjectDir = fileProject.listFiles();
        // A null listing, as for a missing folder, gives an empty list silently; an unmounted card
        // gives an empty list plus a toast on MainHolder's base activity.
        if (filesInProjectDir != null
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            for (File f : filesInProjectDir) {
                String fName = f.getName();
                // Any name containing "-bat" anywhere, not only at the end, is skipped.
                if (!fName.contains("-bat")) {
                    lists.add(fName);
                }
            }
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            UICommonUtil.showToast(MainHolder.Instance().getBaseActivity(), MainHolder.Instance().getBaseActivity().getString(R.string.no_sdcard));
        }
        return lists;
    }

    // 获取SD根目录下Volley缓存文件路径
    public static String getVolleyCacheDataPath() {
        if (isExistSdCard()) {
            File file = new File(getSDCardRootPath() + cacheFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return getSDCardRootPath() + cacheFolder;
    }

    public static long getFileSize(File file) {
        long size = 0;
        try {
            // A missing file is created empty and 0 is returned, so a size query has this side
            // effect.
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                try {
                    // available() on a freshly opened file stream serves as the byte count; it
                    // returns an int, so it cannot report more than Integer.MAX_VALUE.
                    size = fis.available();
                } finally {
                    fis.close();
                }
            } else {
                file.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取文件大小，单位为byte
     */
    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        return getFileSize(file);
    }

    /**
     *  存储路径是否存在，不存在则创建
     */
    public static void isExists(String paths){
        // Creates the whole directory chain when it is missing; returns nothing.
        File path = new File(paths);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    public static boolean writeBitmapToFile(String fileName, String strPath, Bitmap bmpImage) throws IOException, FileNotFoundException{
        FileOutputStream fos = null;
        try {
            // strPath is one folder below the root, created with a single mkdir, so a nested
            // strPath needs its parents to exist already.
            String dirSD = getSDCardRootPath() + File.separator + strPath;
            File file = new File(dirSD);  //创建文件夹
            if (!file.exists()) {
                file.mkdir();
            }

            //文件已存在则不再写入
            File file2 = new File(file.getAbsolutePath() + File.separator + fileName);
            // An existing file is never overwritten: false is returned before any stream is
            // opened.
            if(file2.exists()){
                return false;
            }

            fos = new FileOutputStream(file.getAbsolutePath() + File.separator + fileName);
            //将图片压缩后写入
            return bmpImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);
        } finally {
            if(fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 对图片按比例进行缩放

     * @param sFile

     *            文件路径

     * @param scale

     *            缩放比
     *            返回的bitmap对象
     */
    public static Bitmap getScaledBitmap(String sFile, int scale) {
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inJustDecodeBounds = false;
        // inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of the
        // pixels.
        bfoOptions.inSampleSize = scale;
        return BitmapFactory.decodeFile(sFile, bfoOptions);
    }

    /**
     * 读取文件内容返回
     * @param fileName
     * @return
     */
    public static String readFile(String fileName) {
        byte[] in2b = null;
        String res = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final File file = new File(fileName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            final byte[] buffer = new byte[1024];
            while (true) {
                // Reads 1024 bytes at a time until read returns -1; an empty file gives an empty
                // string.
                final int len = fis.read(buffer);
                if (len == -1) {
                    break;
                }

                baos.write(buffer, 0, len);
            }

            in2b = baos.toByteArray();
            fis.close();
            baos.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (in2b != null) {
            // Decoded as UTF-8 regardless of how the file was written.
            res = EncodingUtils.getString(in2b, "UTF-8");
        }

        return res;
    }

    /**
     * 写内容到文件
     * @param fileName
     * @param write_str
     */
    public static void writeFile(String fileName, String write_str) {
        FileOutputStream fout = null;
        try {
            // Opened without append, so existing content is replaced.
            fout = new FileOutputStream(fileName);

            // getBytes() uses the platform default charset, which is UTF-8 on Android and so
            // matches what readFile decodes.
            byte[] bytes = write_str.getBytes();

            fout.write(bytes);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getFromAssets(String fileName) {
        String Result = "";
        BufferedReader bufReader = null;
        try {
            // The asset comes from MainHolder's base activity, so one must be set first.
            InputStreamReader inputReader = new InputStreamReader(MainHolder.Instance().getBaseActivity().getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // Line breaks are dropped, so "a\nb" comes back as "ab".
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }
}
