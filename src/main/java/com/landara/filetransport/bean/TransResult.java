/*
 * Serializable result of an upload. It holds the file id, the name, path and size the server gave
 * the stored file, the size of the file sent, and a description text.
 */
package com.landara.filetransport.bean;

import java.io.Serializable;

/**
 * 文件上传结果
 */
public class TransResult implements Serializable {

    /**
     * A fixed id keeps Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String fileId;
    private String serverFileName;
    private String serverFilePath;
    /**
     * The sent size and the stored serverFileSize are kept side by side, so the two can be
     * compared.
     */
    private long fileSize;
    private long serverFileSize;
    private String desc;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public void setServerFilePath(String serverFilePath) {
        this.serverFilePath = serverFilePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setServerFileSize(long serverFileSize) {
        this.serverFileSize = serverFileSize;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
