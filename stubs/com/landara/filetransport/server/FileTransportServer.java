// Stand-in for the file transport server that FileClientSender sends to, which can't be had here: a MINA
// acceptor that takes a file in chunks, keeps what it holds of each fileId so a sender can resume, checks
// the whole file against its id and answers its path on the server.
package com.landara.filetransport.server;

import com.landara.filetransport.ConfigRead;
import com.landara.filetransport.bean.TransFileData;
import com.landara.filetransport.bean.TransFlag;
import com.landara.filetransport.util.CommFunc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class FileTransportServer extends IoHandlerAdapter {

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final File dir;
	/** The authority groups that may send; empty = any. */
	private final Set<String> authorities;
	/** fileId → path of the whole file. */
	private final Map<String, String> done = new ConcurrentHashMap<String, String>();

	public FileTransportServer(int port, File dir, String... authorityIds) throws IOException {
		this.dir = dir;
		this.authorities = new HashSet<String>(Arrays.asList(authorityIds));
		dir.mkdirs();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public static void main(String[] args) throws IOException {
		new FileTransportServer(Integer.parseInt(ConfigRead.readValue("server_port")),
				new File(args.length > 0 ? args[0] : "filetransport"));
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	/** Bytes held of the file so far. */
	public long received(String fileId) {
		return done.containsKey(fileId) ? new File(done.get(fileId)).length() : part(fileId).length();
	}

	/** Path of the whole file, or null while it is not complete. */
	public String path(String fileId) {
		return done.get(fileId);
	}

	private File part(String fileId) {
		return new File(dir, fileId + ".part");
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		TransFileData d = (TransFileData) message;
		File part = part(d.getFileId());
		if (d.getFlag() == null) {
			if (!authorities.isEmpty() && !authorities.contains(d.getAuthorityId())) {
				session.write(Boolean.FALSE);
			} else if (done.containsKey(d.getFileId())) {
				session.write(done.get(d.getFileId()));
			} else {
				session.setAttribute("fileSize", d.getFileSize());
				TransFileData answer = new TransFileData();
				answer.setPosition(part.length());
				session.write(answer);
			}
		} else if (d.getFlag() == TransFlag.END) {
			String md5 = CommFunc.getFileMD5StringWithBuffer(part);
			if (part.length() == (Long) session.getAttribute("fileSize")
					&& (d.getFileId().equals(md5) || d.getFileId().equals(CommFunc.getMD5String(md5 + d.getAuthorityId())))) {
				File whole = new File(dir, d.getFileId() + "_" + d.getFileName());
				part.renameTo(whole);
				done.put(d.getFileId(), whole.getPath());
				session.write(whole.getPath());
			} else {
				part.delete();
				session.closeNow();
			}
		} else {
			RandomAccessFile out = new RandomAccessFile(part, "rw");
			try {
				if (d.getFlag() == TransFlag.BEGIN) {
					out.setLength(0);
				}
				long have = out.length();
				out.seek(have);
				out.write(d.getData(), 0, (int) (d.getPosition() - have));
			} finally {
				out.close();
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		cause.printStackTrace();
		session.closeNow();
	}
}
