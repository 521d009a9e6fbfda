/*
 * Starts a transport server on a temporary directory for authority group class1, sends it a random
 * file from a background thread, pauses once some bytes have arrived, then resumes and checks the
 * stored copy byte for byte. Fresh senders made afterwards must see the file as complete with its
 * full size, while a sender for group class2 must lack authority.
 */
package com.landara.filetransport.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landara.filetransport.ConfigRead;
import com.landara.filetransport.server.FileTransportServer;
import com.landara.filetransport.util.CommFunc;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class FileClientSenderTest {

	/** A file sent, paused part way, resumed to the end; then found complete; a stranger is refused. */
	@Test(timeout = 60000)
	public void sendPauseResume() throws Exception {
		File dir = Files.createTempDirectory("transport").toFile();
		FileTransportServer server = new FileTransportServer(Integer.parseInt(ConfigRead.readValue("server_port")),
				new File(dir, "server"), "class1");
		try {
			byte[] content = new byte[300 * 1024 + 123];
			new Random(7).nextBytes(content);
			File file = new File(dir, "作业.bin");
			Files.write(file.toPath(), content);
			String fileId = CommFunc.getFileMD5StringWithBuffer(file);

			FileClientSender sender = new FileClientSender(file, "class1");
			Thread sending = new Thread(sender);
			sending.start();
			// Waits until the first bytes land so that the pause falls mid-transfer; the 60 s test
			// timeout bounds this loop.
			while (server.received(fileId) == 0) {
				Thread.sleep(1);
			}
			sender.pauseSendFile();
			sending.join(10000);
			long held = server.received(fileId);
			assertTrue(held > 0 && held < content.length);
			assertFalse(new FileClientSender(file, "class1").isComplete());
			assertTrue(sender.hasAuthority());

			sender.resumeSendFile();
			// Polls up to 1000 times 10 ms, about 10 s, for the server to record the finished
			// file's path.
			for (int i = 0; i < 1000 && server.path(fileId) == null; i++) {
				Thread.sleep(10);
			}
			assertArrayEquals(content, Files.readAllBytes(new File(server.path(fileId)).toPath()));

			FileClientSender again = new FileClientSender(file, "class1");
			assertTrue(again.isComplete());
			assertEquals(Long.valueOf(content.length), again.getSendSize());
			assertFalse(new FileClientSender(file, "class2").hasAuthority());
		} finally {
			server.stop();
		}
	}
}
