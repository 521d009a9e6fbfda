/*
 * Computes MD5 digests as 32-character lowercase hex, either for a file read in 8 KB chunks or for
 * a string's UTF-8 bytes. Both paths get a fresh MessageDigest from md5(), so calls share no
 * digest state, and both format the result through toHex.
 */
package com.landara.filetransport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共方法：MD5（小写十六进制）
 */
public class CommFunc {

    /**
     * 分块读取文件内容计算MD5
     */
    public static String getFileMD5StringWithBuffer(File file) throws IOException {
        MessageDigest md5 = md5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Only len bytes are fed in, because the last read can fill just part of the buffer.
            // The finally block closes the file even when a read throws.
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(md5.digest());
    }

    public static String getMD5String(String s) {
        try {
            return toHex(md5().digest(s.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MessageDigest md5() {
        try {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions become
            // unchecked IllegalStateException.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff". The %02x pad
            // turns 10 into "0a", which keeps two characters per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
