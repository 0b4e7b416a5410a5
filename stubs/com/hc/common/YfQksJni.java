/*
 * Stand-in for the app's native library wrapper com.hc.common.YfQksJni (its .so is not part of
 * the sources). It keeps the two calls the app makes: sendFileData, the file chunk sender, and
 * stopSending. Written in Java on top of the IOTC tunnel (com.tutk.IOTC.IOTCAPIs) and the
 * current tunnel session of ClientTunnelService.
 *
 * Sending, after the peer has accepted the file under fileId: the file is cut into chunks of
 * chunkSize bytes, each sent as a 10-byte TransFileChunkHeader (file id, sequence number,
 * length) plus the data. After every batch of 100 chunks (the checkpoint the request announced)
 * and after the last chunk, the peer answers one flag byte per chunk of the batch, 1 for a chunk
 * it is missing; those are sent again until the batch is complete.
 */
package com.hc.common;

import com.hc.common.p2p.ClientTunnelService;
import com.hc.common.p2p.TransFileThread;
import com.hc.domain.TransFileChunkHeader;
import com.tutk.IOTC.IOTCAPIs;
import com.wf.global.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;

public class YfQksJni {

	private static final int CHECK_POINT = 100;
	private static final int WRITE_TIMEOUT_MS = 2000;
	private static final int FLAGS_TIMEOUT_MS = 5000;
	private static final int MAX_ROUNDS = 10;

	private static volatile boolean stopRequested = false;

	/**
	 * Sends the file at path on the tunnel channel; blocks until it is sent. tfs.totalPkt and
	 * tfs.sentPkt follow the progress.
	 *
	 * @return the number of chunks sent (greater than 0) on success; -5 when stopped with
	 *         stopSending; -4 when the file cannot be read; -2 when the tunnel refuses a write;
	 *         -3 when the peer does not acknowledge a batch
	 */
	public static int sendFileData(int channel, String path, int chunkSize, int fileId,
			TransFileThread.TransFileState tfs) {
		stopRequested = false;
		File file = new File(path);
		if (!file.isFile() || chunkSize <= 0) {
			return -4;
		}
		int sid = ClientTunnelService.getClientInst(MyApp.app).getIOTCSessionID();
		long length = file.length();
		int total = (int) Math.max(1, (length + chunkSize - 1) / chunkSize);
		setState(tfs, "sentPkt", 0);
		setState(tfs, "totalPkt", total);

		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			int sent = 0;
			for (int batchStart = 0; batchStart < total; batchStart += CHECK_POINT) {
				int batchSize = Math.min(CHECK_POINT, total - batchStart);
				byte[] flags = new byte[batchSize];
				Arrays.fill(flags, (byte) 1);
				int rounds = 0;
				while (true) {
					for (int i = 0; i < batchSize; i++) {
						if (flags[i] == 0) {
							continue;
						}
						if (stopRequested) {
							return -5;
						}
						int ret = sendChunk(sid, channel, in, length, chunkSize, fileId, batchStart + i);
						if (ret < 0) {
							return -2;
						}
						if (rounds == 0) {
							sent++;
							setState(tfs, "sentPkt", sent);
						}
					}
					byte[] ack = new byte[batchSize];
					int read = IOTCAPIs.IOTC_Session_Read(sid, ack, batchSize, FLAGS_TIMEOUT_MS, channel);
					if (read != batchSize) {
						return -3;
					}
					boolean complete = true;
					for (int i = 0; i < batchSize; i++) {
						flags[i] = ack[i] == 0 ? (byte) 0 : (byte) 1;
						complete &= flags[i] == 0;
					}
					if (complete) {
						break;
					}
					if (++rounds >= MAX_ROUNDS) {
						return -3;
					}
				}
			}
			return total;
		} catch (IOException e) {
			e.printStackTrace();
			return -4;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/** Makes a running sendFileData stop before its next chunk and return -5. */
	public static void stopSending() {
		stopRequested = true;
	}

	private static int sendChunk(int sid, int channel, RandomAccessFile in, long length, int chunkSize,
			int fileId, int seq) throws IOException {
		long off = (long) seq * chunkSize;
		int len = (int) Math.max(0, Math.min(chunkSize, length - off));
		TransFileChunkHeader header = new TransFileChunkHeader();
		header.setFileId(fileId);
		header.setSeq(seq);
		header.setLen((short) len);
		byte[] chunk = new byte[TransFileChunkHeader.HEADERLEN + len];
		System.arraycopy(header.toByte(), 0, chunk, 0, TransFileChunkHeader.HEADERLEN);
		in.seek(off);
		in.readFully(chunk, TransFileChunkHeader.HEADERLEN, len);
		return IOTCAPIs.IOTC_Session_Write_Reliable(sid, chunk, chunk.length, channel, WRITE_TIMEOUT_MS);
	}

	/** The state fields are package-private to the thread's package, as a native caller sees them. */
	private static void setState(TransFileThread.TransFileState tfs, String name, int value) {
		if (tfs == null) {
			return;
		}
		try {
			Field f = TransFileThread.TransFileState.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(tfs, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
