/*
 * Uploads one file to a server over a MINA socket connection that exchanges serialized Java
 * objects, and leaves the protocol itself to FileClientSenderHandler. run, also reached through
 * resumeSendFile on a new thread, builds a fresh handler and blocks until its session closes. The
 * query methods read the active handler when one exists. Otherwise they open a separate probe
 * connection whose handler is paused before connecting, wait for it to close, and take the
 * server's answer about authority, completion and received size from it. Every probe also stores
 * its authority result in the shared hasAuthority and authorityChecked fields.
 */
package com.landara.filetransport.client;

import com.landara.filetransport.ConfigRead;
import com.landara.filetransport.bean.TransResult;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Coder: Mina<br>
 * 文件发送者<br>
 * 未开始发送时，查询各方法返回值会另建一个暂停的连接向服务器获取信息
 *
 */
public class FileClientSender implements Runnable {

    /**
     * 服务器端的主机地址
     */
    private String host = ConfigRead.readValue("server_host");
    /**
     * 服务器端端口号
     */
    private int port = Integer.parseInt(ConfigRead.readValue("server_port"));
    /**
     * Mina的客户端处理类
     */
    private FileClientSenderHandler handler = null;

    /**
     * 要传输文件
     */
    private File file;

    /**
     * Group ID that is handed to every handler this sender creates and sent with each packet.
     */
    private String authorityId = null;

    /**
     * Connection objects from the latest connect call; session is read later by hasAuthority while
     * a transfer is running.
     */
    private ConnectFuture connectFuture = null;

    private IoSession session = null;

    private IoConnector connector = null;

    /**
     * Cached authority answer; it is only meaningful once authorityChecked is true.
     */
    private boolean hasAuthority = true;

    /**
     * Once set, hasAuthority returns the cached value without opening another connection.
     */
    private boolean authorityChecked = false;

    public FileClientSender(File file, String authorityId) {
        this.file = file;
        this.authorityId = authorityId;
    }

    @Override
    public void run() {
        // Catching here keeps a failed connect from escaping the thread; the error is only
        // printed.
        try {
            this.startSend();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the handler, so a new send starts unpaused, and its start offset comes
     * from the server's reply.
     */
    private void startSend() {
        handler = new FileClientSenderHandler(file, authorityId);
        connect(handler);
    }

    /**
     * Blocks the caller twice: until the connect finishes, then until the session closes. The
     * connector is disposed in every case.
     */
    private void connect(IoHandler handler) {
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(30000);
        // Both ends must use Java object serialization, since the handler exchanges TransFileData,
        // String and Boolean objects.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
        connector.setHandler(handler);

        connectFuture = connector.connect(new InetSocketAddress(host, port));
        connectFuture = connectFuture.awaitUninterruptibly();

        try {
            // If the connect failed, MINA's getSession throws, and the failure is rethrown as a
            // RuntimeException.
            session = connectFuture.getSession();
            session.getCloseFuture().awaitUninterruptibly();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("上传异常", e);
        } finally {
            connector.dispose();
        }
    }

    /**
     * Has no effect before a send has started, because handler is still null.
     */
    public void pauseSendFile() {
        if(handler != null) {
            handler.pauseSendFile();
        }
    }

    /**
     * Resumes by running a whole new connection: startSend creates a new handler, and the server's
     * reply tells it where to continue.
     */
    public void resumeSendFile() {
        new Thread(this).start();
    }

    public TransResult getServerFileInfo() {

        /**需要知道文件是否已经存在**/

        TransResult tr = new TransResult();
        // The local size is always filled in; the server fields are set only when the upload is
        // complete.
        tr.setFileSize(file.length());

        if (handler != null) {
            checkHandlerException(handler);
            if (handler.isComplete()) {
                tr.setFileId(handler.getFileId());
                tr.setServerFileName(file.getName());
                tr.setServerFilePath(handler.getServerFilePath());
                tr.setServerFileSize(file.length());
                tr.setDesc("已上传完成");
            }
        } else {
            // The probe copies host and port, because a new instance would otherwise take the
            // configured defaults.
            FileClientSender fcs = new FileClientSender(file, authorityId);
            fcs.setHost(this.getHost());
            fcs.setPort(this.getPort());


            fcs.handler = new FileClientSenderHandler(file, authorityId);
            // Pausing first makes the probe's send loop stop at once, so only the server's reply
            // is gathered and no file data is sent.
            fcs.handler.pauseSendFile();
            fcs.connect(fcs.handler);

            // Waits until the probe session is down, so its handler's flags are final before they
            // are read.
            while(fcs.session.isConnected()){}
            hasAuthority = fcs.handler.hasAuthority();
            authorityChecked = true;

            if (fcs.handler.isComplete()) {
                tr.setFileId(fcs.handler.getFileId());
                tr.setServerFileName(file.getName());
                tr.setServerFilePath(fcs.handler.getServerFilePath());
                tr.setServerFileSize(fcs.file.length());
                tr.setDesc("已上传完成");
            }
            checkHandlerException(fcs.handler);
        }

        return tr;
    }

    /**
     * Returns the full file length once complete, and otherwise the handler's running count, which
     * starts at the server's offset.
     */
    public Long getSendSize() {
        if (handler != null) {
            checkHandlerException(handler);
            return handler.isComplete() ? file.length() : handler.getSize();
        } else {
            FileClientSender fcs = new FileClientSender(file, authorityId);
            fcs.setHost(this.getHost());
            fcs.setPort(this.getPort());

            fcs.handler = new FileClientSenderHandler(file, authorityId);
            fcs.handler.pauseSendFile();
            fcs.connect(fcs.handler);

            while(fcs.session.isConnected()){}
            hasAuthority = fcs.handler.hasAuthority();
            authorityChecked = true;

            if (fcs.handler.isComplete()) return file.length();

            checkHandlerException(fcs.handler);
            return fcs.handler.getSize();
        }

    }

    /**
     * handler.isComplete blocks until the server replies, the session closes or an exception
     * occurs.
     */
    public boolean isComplete() {
        if (handler != null) {
            checkHandlerException(handler);
            return handler.isComplete();
        } else {
            FileClientSender fcs = new FileClientSender(file, authorityId);
            fcs.setHost(this.getHost());
            fcs.setPort(this.getPort());

            fcs.handler = new FileClientSenderHandler(file, authorityId);
            fcs.handler.pauseSendFile();
            fcs.connect(fcs.handler);

            while(fcs.session.isConnected()){}
            hasAuthority = fcs.handler.hasAuthority();
            authorityChecked = true;

            checkHandlerException(fcs.handler);
            return fcs.handler.isComplete();
        }
    }

    public boolean hasAuthority() {
        if (authorityChecked) return hasAuthority;
        else {
            if (handler != null) {
                // Polls until the running handler is paused or its session drops, and throws as
                // soon as the handler records an exception.
                do {
                    checkHandlerException(handler);
                } while(handler.isPause() && session.isConnected());
                hasAuthority = handler.hasAuthority();
            } else {
                FileClientSender fcs = new FileClientSender(file, authorityId);
                fcs.setHost(this.getHost());
                fcs.setPort(this.getPort());

                fcs.handler = new FileClientSenderHandler(file, authorityId);
                fcs.handler.pauseSendFile();
                fcs.connect(fcs.handler);
                // Keeps checking for a handler exception until the probe session disconnects.
                do {
                    checkHandlerException(fcs.handler);
                } while (fcs.session.isConnected());
                hasAuthority = fcs.handler.hasAuthority();
            }
            authorityChecked = true;
            return hasAuthority;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Only the current handler is changed; a later resume or probe builds a new handler with the
     * default rate.
     */
    public void setMaxBytePerS(long size) {
        if(handler!=null) {
            handler.setMaxBytePerS(size);
        }
    }

    /**
     * Turns the handler's exception flag into an unchecked exception for the caller.
     */
    private void checkHandlerException(FileClientSenderHandler handler) {
        if(handler!=null && handler.isException()) {
            throw new RuntimeException("上传异常");
        }
    }
}
