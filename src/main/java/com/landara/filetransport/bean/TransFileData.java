/*
 * Serializable packet exchanged between client and server. It carries a file's id, name, authority
 * id and total size, a byte chunk with a position, and a TransFlag. It is getters and setters
 * only, with no checks, so any field may be null or zero.
 */
package com.landara.filetransport.bean;

import java.io.Serializable;

/**
 * 文件传输数据包（客户端与服务器间经对象序列化传输）
 */
public class TransFileData implements Serializable {

    /**
     * A fixed id means Java serialization does not compute one from the class shape. Both ends
     * then match on this value.
     */
    private static final long serialVersionUID = 1L;

    private String fileId;
    private String fileName;
    /**
     * A long, so sizes beyond 2 GB fit.
     */
    private long fileSize;
    private String authorityId;
    /**
     * The setter and getter pass the array reference itself, so later changes to the caller's
     * array show up in the packet until it is serialized.
     */
    private byte[] data;
    private TransFlag flag;
    private long position;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAuthorityId() {
        return authorityId;
    }

    public void setAuthorityId(String authorityId) {
        this.authorityId = authorityId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public TransFlag getFlag() {
        return flag;
    }

    public void setFlag(TransFlag flag) {
        this.flag = flag;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
