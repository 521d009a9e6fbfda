/*
 * Static helpers for files on external storage: checking that storage is mounted, finding its root
 * path, creating folders, testing for and deleting files, reading a file into bytes or a Base64
 * string, saving a Bitmap as a JPEG and decoding one back, and reporting a file's length as text.
 * Each method builds its own File from the path it gets, and the methods keep no state between
 * calls. writeBitmapToFile takes its root from FileUtil rather than from getRootDirectory here.
 */
package com.almevel.android.hscomm3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * sd卡操作相关类
 */
public class SDCardIOUtil {
	private static final String TAG = "SDCardIOUtil";

	/**
	 * 判断SD卡是否存在
	 * @return 如果SD卡存在, 返回true;否则返回false
	 */
	public static boolean isSDCardExist() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY rather than MEDIA_MOUNTED, so in that
		// state this returns false.
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
	}
	
	/**
	 * 获得SD卡根目录
	 * @return 根目录的绝对路径
	 */
	public static String getRootDirectory() {
		// Stays null when storage is not mounted, so callers must check for null before adding
		// path parts to the result.
		String rootDir = null;
		
		if (isSDCardExist()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			rootDir = sdcardDir.getAbsolutePath();
		} 
		
		return rootDir;
	}

	/**
	 * 创建文件路径
	 * @param folderPath 要创建的文件夹路径
	 * @return 已创建的文件夹
	 */
	public static File mkDirectory( String folderPath ) {
		File folder = new File( folderPath );
		// mkdirs also creates any missing parent folders, but its result is ignored, so callers
		// should check exists() on the returned folder.
		if ( !folder.exists() )
			folder.mkdirs();
		
		return folder;
	}
	
	/**
	 * 判断文件是否存在
	 * @param fileFullName
	 * @return true:存在;false:不存在
	 */
	public static boolean isFileExists(String fileFullName) {
		File file = new File(fileFullName);
		return file.exists();
	}
	
	/**
	 * 删除文件
	 * @param fileFullName
	 */
	public static void delFile(String fileFullName) {
		// The result of delete() is not checked, so a file that cannot be removed is left in place
		// and nothing is reported.
		if (isFileExists(fileFullName)) {
			File file = new File(fileFullName);
			file.delete();
		}
	}
	
	/**
     * 将已知文件路径,转化为为byte[]
     * 
     * @param fileName  文件路径
     * @return
     */
    public static byte[] readFiles(String fileName) throws Exception {
    	//字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //文件实例
		File file = new File(fileName);
		//文件输入流
		FileInputStream fis = new FileInputStream(file);
		// The stream is opened before the try block, so a missing file throws
		// FileNotFoundException with nothing left open; once opened, the finally block closes it
		// even if a read fails.
		try {
			// Copies the file in 1024-byte chunks; for example, a 2500-byte file is read as 1024,
			// 1024 and 452 bytes, and then read returns -1.
			byte[] buffer = new byte[1024];
	        int len = 0;
	        //将文件写入输出流
	        while ((len = fis.read(buffer)) != -1) {
	        	baos.write(buffer, 0, len);
	        }
		} finally {
	        fis.close();
		}
        //将输出流转换为byte[]
        byte[] result = baos.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied into
        // result.
        baos.close();

        return result;
    }
    
    /**
     * 文件编码成base64后的字符串
     * @param file 要编码的文件
     * @return base64字符串
     * @throws Exception
     */
    public static String encodeBase64File(File file) throws Exception{
    	FileInputStream in = new FileInputStream(file);
    	try {
	    	//定义字节数组
			byte[] b = new byte[(int) file.length() + 100];
			// Only one read call is made into a buffer 100 bytes larger than the file, and only
			// the count that read reports is encoded; for a 300-byte file read in full, the buffer
			// is 400 bytes and length is 300. Base64.DEFAULT wraps the output with line breaks.
			int length = in.read(b);
			//编码成base64字符串  
			String s = Base64.encodeToString(b, 0, length, Base64.DEFAULT);
			
			return s;
    	} finally {
			in.close();
    	}
    }
    
    /**
     * 将bitmap写到文件中
     * @param fileName
     * @param dirName
     * @param bitmap
     * @return true  ：写入成功
     *         false ：写入失败
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static boolean writeBitmapToFile(String fileName, String dirName,Bitmap bitmap) 
    	throws IOException, FileNotFoundException {
    	boolean isOk = false;
        FileOutputStream fileout=null;
    	try {
        	// The folder is placed under FileUtil's root; mkdir below creates only the last level,
        	// so every parent named in dirName must already exist.
        	String cacheDirPath = FileUtil.getSDCardRootPath() +File.separator+dirName;
        	Log.d(TAG,"writeBitmapToFile cacheDirPath="+cacheDirPath);
        	File cacheDir=new File(cacheDirPath);
            if(!cacheDir.exists()) {   
            	cacheDir.mkdir();
            }
            
            //判断图片是否存在
            File filepic=new File(cacheDir.getAbsolutePath() + File.separator+fileName);
        	// An existing file is not overwritten, and false comes back just as it does when
        	// compression fails.
        	if(filepic.exists())  {   
        		return isOk;
            }
        	
        	// The bitmap is compressed as JPEG at quality 20 out of 100, and compress reports
        	// whether it wrote the data.
        	fileout = new FileOutputStream(cacheDir.getAbsolutePath() + File.separator+fileName);
        	//按照JPEG规把位图的压缩成字节流
        	isOk = bitmap.compress(Bitmap.CompressFormat.JPEG, 20,fileout);
    	} finally {
    		 // The stream is closed whether compression succeeds or throws; exceptions from
    		 // creating the stream still go to the caller.
    		 if(fileout!=null){
				 fileout.close();
             }
    	}
    	
    	return isOk;
    }
    
    /**
     * 从sd卡上获取图片
     * @param filePath
     * @return
     */
    public static Bitmap readBitmapFormFile(String filePath) {
    	// Null is returned when the file does not exist or cannot be decoded; exceptions are
    	// logged here and not thrown.
    	Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			 Log.d(TAG,"readBitmapFormFile filePath="+filePath);
			File myFile = new File(filePath);
			if(myFile.exists()){
				fis = new FileInputStream(myFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				//解码完整的bitmap
				opts.inJustDecodeBounds = false;
				// A sample size of 1 decodes at full resolution, so memory use grows with the
				// image's pixel count.
				opts.inSampleSize = 1;
				bitmap = BitmapFactory.decodeStream(fis,null,opts);
			}
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		} finally {
        	//关闭流
			try {
				if(fis!=null) fis.close();
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			}
		}
		return  bitmap;
	}
    
    /**  
    *  
    * 功能：文件大小  
    * @param FilePath  
    * @return  
    */  
	public static String FileSize(String FilePath) {  
        File f = new  File(FilePath);  
        // File.length() gives 0 for a missing file as well as for an empty one, so both return
        // "0"; a 2048-byte file returns "2048".
        Long size = f.length();  
        String RealSize = String.valueOf(size);  
        return RealSize;  
    }  
}
