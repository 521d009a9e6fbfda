/*
 * Runs one upload over a MINA session. On open it computes a file ID from the MD5 of the file's
 * contents, hashes that again with the authority ID if configured, and writes a header packet. A
 * String reply means the server already holds the file at that path. A TransFileData reply with no
 * flag gives the offset to resume from and starts the TransFile thread that streams chunks. A
 * Boolean reply means no authority. The flags are read by FileClientSender from other threads, and
 * recievedMessage is raised on any reply, close or exception so that isComplete can stop waiting.
 */
package com.landara.filetransport.client;

import com.landara.filetransport.ConfigRead;
import com.landara.filetransport.bean.TransFileData;
import com.landara.filetransport.bean.TransFlag;
import com.landara.filetransport.util.CommFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 文件发送Mina处理类
 *
 */
public class FileClientSenderHandler extends IoHandlerAdapter {

    /**
     * Read once when the class loads, and shared by every handler.
     */
    private static Logger logger = Logger.getLogger(FileClientSenderHandler.class);
    /**
     * 读取配置文件，向服务器发送的缓存块大小
     */
    private static int bufferSize = Integer.parseInt(ConfigRead.readValue("client_sender_buffer_size"));
    /**
     * 文件标识符是否包含权限组ID
     */
    private static boolean fileIdPolicyWithAuthorityId = Boolean.parseBoolean(ConfigRead.readValue("fileId_with_authorityId"));
    /**
     * 要传输的文件
     */
    private File file;
    /**
     * 文件对应的权限组ID
     */
    private String authorityId;
    /**
     * 文件的标识ID
     */
    private String fileId;

    /**
     * 服务器端已接收的位置
     */
    private long position;

    /**
     * 文件传输完毕后，服务器的文件路径
     */
    private String serverFilePath;

    /**
     * 文件发送是否暂停
     */
    private volatile boolean isPause = false;

    /**
     * 已传输的大小，便于获取已传输的进度
     */
    private long size = 0;

    /**
     * 文件是否已经传输完成
     */
    private boolean completeFlag = false;

    /**
     * 传输速度，每秒字节数
     */
    private long maxBytePerS = bufferSize * 100;

    /**
     * Set to true by a String or TransFileData reply, and to false by a Boolean reply.
     */
    private boolean hasAuthority = false;

    /**
     * Raised by exceptionCaught or by a TransFile error; it ends the send loop and makes
     * FileClientSender throw.
     */
    private volatile boolean exceptionFlag = false;

    /**
     * Stays false until the server replies or the session ends; isComplete waits on it.
     */
    private volatile boolean recievedMessage = false;

    /**
     *
     * @param file 要传输的文件
     * @param authorityId 文件对应的权限组ID
     */
    FileClientSenderHandler(File file, String authorityId) {
        this.file = file;
        this.authorityId = authorityId;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        TransFileData transData = new TransFileData();
        fileId = CommFunc.getFileMD5StringWithBuffer(file);
        if(fileIdPolicyWithAuthorityId) fileId = CommFunc.getMD5String(fileId + authorityId);
        transData.setFileId(fileId);
        transData.setFileName(file.getName());
        transData.setFileSize(file.length());
        transData.setAuthorityId(authorityId);
        session.write(transData);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        super.messageReceived(session, message);
        if(message instanceof String) {
            hasAuthority = true;
            this.completeFlag = true;
            this.serverFilePath = (String) message;
            session.close(true);
        } else if(message instanceof TransFileData) {
            hasAuthority = true;
            TransFileData tfd = (TransFileData) message;
            // Only a flagless reply starts a transfer; any other TransFileData merely marks a
            // reply as received.
            if(tfd.getFlag() == null) {
                position = tfd.getPosition();
                // Progress starts at what the server already holds. For example, an offset of
                // 16384 makes size 16384 before any chunk is sent.
                size = position;
                // A separate thread keeps file reading and throttling sleeps off the MINA I/O
                // thread.
                new Thread(new TransFile(session, position)).start();
            }
        } else if(message instanceof Boolean) {
            hasAuthority = false;
            session.close(true);
        }

        recievedMessage = true;

    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        recievedMessage = true;
        session.getService().dispose();
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        cause.printStackTrace();
        session.close(true);
        exceptionFlag = true;
        recievedMessage = true;
        cause.printStackTrace();
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        if(hasAuthority()) {
            size += bufferSize;
        }
    }

    public void pauseSendFile() {
        this.isPause = true;
    }

    public boolean isPause() {
        return this.isPause;
    }

    public long getSize() {
        return size;
    }

    /**
     * Spins until recievedMessage is set.
     */
    public boolean isComplete() {
        while (!recievedMessage);
        return this.completeFlag;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getServerFilePath() {
        return this.serverFilePath;
    }

    public long getMaxBytePerS() {
        return maxBytePerS;
    }

    public void setMaxBytePerS(long maxBytePerS) {
        this.maxBytePerS = maxBytePerS;
    }

    public boolean hasAuthority() {
        return hasAuthority;
    }

    public boolean isException() {
        return exceptionFlag;
    }

    /**
     * Streams the file from a given offset in bufferSize chunks, with a sleep after each write to
     * limit the rate.
     */
    private class TransFile implements Runnable {

        long fileSize = file.length();
        byte[] buffer = new byte[bufferSize];
        FileInputStream fis = null;
        private IoSession session;
        private long position;

        TransFile(IoSession session, long position) {
            this.session = session;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                fis = new FileInputStream(file);
                // Skips the bytes the server already holds, so reading resumes at the server's
                // offset.
                fis.skip(position);
                // The pause and exception flags are checked after every read, so pauseSendFile
                // stops the loop within one chunk.
                while(fis.read(buffer, 0, bufferSize) != -1 && !isPause && !exceptionFlag) {
                    TransFileData tranData = new TransFileData();
                    // Each packet gets its own copy, because buffer is overwritten by the next
                    // read while the write may still be pending.
                    tranData.setData(buffer.clone());
                    tranData.setFileName(file.getName());
                    tranData.setFileId(fileId);
                    tranData.setAuthorityId(authorityId);
                    // Only a transfer that starts at offset 0 marks its first packet BEGIN.
                    if(position == 0) tranData.setFlag(TransFlag.BEGIN);
                    else tranData.setFlag(TransFlag.PUSH);
                    //获取文件传输进度
                    position = fileSize - fis.available();
                    tranData.setFileSize(fileSize);
                    tranData.setPosition(position);
                    session.write(tranData);
                    // Pauses for bufferSize * 1000 / maxBytePerS milliseconds. For example, a
                    // buffer of 8192 at the default 819200 bytes per second sleeps 10 ms.
                    Thread.sleep(bufferSize * 1000 / maxBytePerS);
                }
                // A stopped transfer just closes the session without END; a finished one sends END
                // so the server knows the file is done.
                if(isPause || exceptionFlag) {
                    session.close(true);
                } else {
                    TransFileData tranData = new TransFileData();
                    tranData.setAuthorityId(authorityId);
                    tranData.setFlag(TransFlag.END);
                    tranData.setFileName(file.getName());
                    tranData.setFileId(fileId);
                    session.write(tranData);
                }
            } catch (FileNotFoundException e) {
                logger.error("file not found ",e);
                e.printStackTrace();
                exceptionFlag = true;
                session.close(true);
            } catch (IOException e) {
                e.printStackTrace();
                exceptionFlag = true;
                session.close(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
                exceptionFlag = true;
                session.close(true);
            } finally {
                // The stream is closed on every path, including after a failed read.
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
