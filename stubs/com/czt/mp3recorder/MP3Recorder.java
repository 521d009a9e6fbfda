// Stand-in for the MP3Recorder library: no microphone here, so it writes silent MPEG audio frames for the time recorded.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	/** One silent MPEG-2 Layer III frame: 16 kHz, 16 kbit/s, mono, 576 samples (36 ms) in 72 bytes. */
	private static final byte[] FRAME = new byte[72];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xF3;
		FRAME[2] = (byte) 0x28;
		FRAME[3] = (byte) 0xC0;
	}

	private final File file;
	private FileOutputStream out;
	private long startTime;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		out = new FileOutputStream(file);
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		if (out == null) {
			return;
		}
		try {
			long frames = (System.currentTimeMillis() - startTime) * 16000 / 576 / 1000;
			for (long i = 0; i < frames; i++) {
				out.write(FRAME);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	public boolean isRecording() {
		return out != null;
	}

	public int getVolume() {
		return 0;
	}
}
