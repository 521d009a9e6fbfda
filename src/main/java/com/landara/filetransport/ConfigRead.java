/*
 * Keeps the file transfer settings in one static Properties that is filled when the class loads.
 * Four defaults are set first, then filetransport.properties at the classpath root is loaded over
 * them, so its keys win. readValue returns null for a key found in neither.
 */
package com.landara.filetransport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 文件传输配置：默认值如下，类路径中的 filetransport.properties 可覆盖
 */
public class ConfigRead {

    private static final Properties props = new Properties();

    static {
        props.setProperty("server_host", "127.0.0.1");
        props.setProperty("server_port", "9123");
        props.setProperty("client_sender_buffer_size", "8192");
        props.setProperty("fileId_with_authorityId", "false");
        InputStream in = ConfigRead.class.getResourceAsStream("/filetransport.properties");
        if (in != null) {
            try {
                // If loading throws, the stack trace is printed and the class still initialises.
                props.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readValue(String key) {
        return props.getProperty(key);
    }
}
