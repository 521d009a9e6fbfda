/*
 * Signs request parameters. It copies them into a TreeMap so keys come in ascending natural order,
 * joins key and value of each entry between two copies of secret, and returns the SHA-1 of the
 * UTF-8 bytes as 40 uppercase hex characters. For example, {b=2, a=1} with secret s hashes
 * "sa1b2s". A null key makes the TreeMap copy throw.
 */
package com.landara.signgenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按键名排序，拼成 secret + k1v1k2v2... + secret，取SHA-1，输出大写十六进制
 */
public class SignGenerator {

    public static String getSign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // An entry with a null value leaves out its key as well. An empty value still adds its
            // key, so the two cases sign differently.
            if (entry.getValue() != null) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
        }
        sb.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
