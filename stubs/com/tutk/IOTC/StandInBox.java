/*
 * Part of the stand-in for the TUTK IOTC tunnel library (see IOTCAPIs): the remote set-top box a
 * session is connected to, played in process. It speaks the app's framing on the tunnel: JSON
 * commands in the P2PCmd envelope {"cmd": name, "msgBody": JSON text}, and files cut into chunks
 * of a 10-byte TransFileChunkHeader (file id, sequence number, length) plus at most 1370 data
 * bytes, acknowledged per batch of "checkPoint" chunks with one flag byte per chunk (0 received,
 * 1 missing; missing chunks are sent again).
 *
 * What the box does:
 *  - GetRemoteFileListInfoReq / GetRemoteFileListReq: sends the list of the files in its media
 *    folder (name, type "0" image / "1" video / "2" other, size, thumbnail size) as a
 *    gzip-packed GetRemoteFileListResp, its length announced first;
 *  - GetRemoteFileThumbReq: sends the file's JPEG thumbnail;
 *  - TransFileReq: takes the file (answer TransFileResp with a file id, or bCanBeAccept "2" when
 *    a file of that name and size is already there), receives its chunks, saves it in the media
 *    folder and confirms with TransFileResult;
 *  - MediaCtrlReq: acknowledges by recording the command (getMediaCommands); DeleteFile deletes
 *    the named files from the media folder; ScreenShotCmd / AutoScreenShotCmd send the
 *    screenshot image (a TransFileReq followed by its chunks) on the screenshot channel.
 * Keep-alive frames and audio are taken and dropped.
 *
 * Settings (system properties):
 *   iotc.box.dir                the media folder (default <java.io.tmpdir>/iotc-box)
 *   iotc.box.screenshot         the image sent as screenshot (default <media folder>/screenshot.jpg)
 *   iotc.box.screenshotChannel  channel the screenshot goes out on (default 4)
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.hc.domain.TransFileChunkHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class StandInBox {

	private static final String TAG = "IOTCStandInBox";
	private static final int CHUNK_DATA = 1370;
	private static final int CHECK_POINT = 100;
	private static final int THUMB_EDGE = 160;

	private static final List<String> mediaCommands = Collections.synchronizedList(new ArrayList<String>());
	private static int nextFileId = 1;

	private final IOTCAPIs.Session session;
	private final Outgoing[] outgoing = new Outgoing[IOTCAPIs.MAX_CHANNELS];
	private final Incoming[] incoming = new Incoming[IOTCAPIs.MAX_CHANNELS];
	private final byte[][] pendingList = new byte[IOTCAPIs.MAX_CHANNELS][];
	private final HashMap<String, byte[]> thumbs = new HashMap<String, byte[]>();

	/** A file the box is sending, batch by batch. */
	private static class Outgoing {
		final List<byte[]> chunks;
		int batch;

		Outgoing(List<byte[]> chunks) {
			this.chunks = chunks;
		}

		int batchStart() {
			return batch * CHECK_POINT;
		}

		int batchSize() {
			return Math.max(0, Math.min(CHECK_POINT, chunks.size() - batchStart()));
		}
	}

	/** A file the box is receiving. */
	private static class Incoming {
		int fileId;
		byte[] idBytes;
		String fileName;
		long size;
		int checkPoint;
		int total;
		final HashMap<Integer, byte[]> received = new HashMap<Integer, byte[]>();
	}

	StandInBox(IOTCAPIs.Session session) {
		this.session = session;
	}

	/** The media-control commands boxes have received ("cmd" or "cmd:messageBody"), oldest first. */
	public static List<String> getMediaCommands() {
		synchronized (mediaCommands) {
			return new ArrayList<String>(mediaCommands);
		}
	}

	/** The box's media folder. */
	public static File getMediaDir() {
		String dir = System.getProperty("iotc.box.dir");
		File f = (dir == null || dir.length() == 0) ? new File(System.getProperty("java.io.tmpdir"), "iotc-box") : new File(dir);
		f.mkdirs();
		return f;
	}

	// ---- what the app wrote ----

	synchronized void receive(int ch, byte[] data) {
		Incoming in = incoming[ch];
		if (in != null && isChunkOf(in, data)) {
			receiveChunk(ch, in, data);
			return;
		}
		Outgoing out = outgoing[ch];
		if (out != null && isFlags(out, data)) {
			receiveFlags(ch, out, data);
			return;
		}
		if (data.length > 0 && data[0] == '{') {
			try {
				JSONObject cmd = new JSONObject(new String(data, "UTF-8").trim());
				incoming[ch] = null;
				command(ch, cmd.getString("cmd"), cmd.optString("msgBody", "{}"));
			} catch (JSONException e) {
				Log.w(TAG, "not a command on channel " + ch + ": " + e.getMessage());
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}
		}
		// keep-alive frames, audio and anything else: taken and dropped
	}

	private void command(int ch, String cmd, String body) throws JSONException, IOException {
		if ("GetRemoteFileListInfoReq".equalsIgnoreCase(cmd)) {
			byte[] list = fileList();
			pendingList[ch] = list;
			reply(ch, "GetRemoteFileListInfoResp", new JSONObject().put("chunkLen", String.valueOf(list.length)));
		} else if ("GetRemoteFileListReq".equalsIgnoreCase(cmd)) {
			byte[] list = pendingList[ch] != null ? pendingList[ch] : fileList();
			pendingList[ch] = null;
			startSending(ch, list, 0);
		} else if ("GetRemoteFileThumbReq".equalsIgnoreCase(cmd)) {
			String name = new JSONObject(body).optString("fileName");
			File file = mediaFile(name);
			startSending(ch, file != null && file.isFile() ? thumbnail(file) : new byte[0], 0);
		} else if ("TransFileReq".equalsIgnoreCase(cmd)) {
			acceptFile(ch, new JSONObject(body));
		} else if ("MediaCtrlReq".equalsIgnoreCase(cmd)) {
			mediaControl(new JSONObject(body));
		} else {
			Log.w(TAG, "unknown command " + cmd);
		}
	}

	// ---- media control ----

	private void mediaControl(JSONObject req) throws JSONException {
		String cmd = req.optString("cmd");
		String body = req.optString("messageBody", "");
		mediaCommands.add(body.length() > 0 && !body.equals(cmd) ? cmd + ":" + body : cmd);
		Log.i(TAG, "media control " + cmd + " " + body);
		if ("DeleteFile".equals(cmd)) {
			JSONArray names = new JSONObject(body).optJSONArray("delFileList");
			for (int i = 0; names != null && i < names.length(); i++) {
				File f = mediaFile(names.optString(i));
				if (f != null && f.isFile() && !f.delete()) {
					Log.w(TAG, "could not delete " + f);
				}
			}
		} else if ("ScreenShotCmd".equals(cmd) || "AutoScreenShotCmd".equals(cmd)) {
			sendScreenshot();
		}
	}

	private void sendScreenshot() throws JSONException {
		String path = System.getProperty("iotc.box.screenshot");
		File shot = (path == null || path.length() == 0) ? new File(getMediaDir(), "screenshot.jpg") : new File(path);
		if (!shot.isFile()) {
			Log.w(TAG, "no screenshot image at " + shot);
			return;
		}
		byte[] bytes;
		try {
			bytes = readFile(shot);
		} catch (IOException e) {
			Log.w(TAG, e.toString());
			return;
		}
		int ch = Integer.parseInt(System.getProperty("iotc.box.screenshotChannel", "4"));
		JSONObject req = new JSONObject();
		req.put("fileName", shot.getName());
		req.put("size", String.valueOf(bytes.length));
		req.put("type", "0");
		req.put("checkPoint", String.valueOf(CHECK_POINT));
		req.put("chunkLen", String.valueOf(CHUNK_DATA));
		reply(ch, "TransFileReq", req);
		for (byte[] chunk : chunks(bytes, nextFileId())) {
			session.deliver(ch, chunk);
		}
	}

	// ---- files the box sends ----

	private void startSending(int ch, byte[] content, int fileId) {
		Outgoing out = new Outgoing(chunks(content, fileId));
		outgoing[ch] = out;
		sendBatch(ch, out);
	}

	private void sendBatch(int ch, Outgoing out) {
		int start = out.batchStart();
		for (int i = 0; i < out.batchSize(); i++) {
			session.deliver(ch, out.chunks.get(start + i));
		}
	}

	private boolean isFlags(Outgoing out, byte[] data) {
		if (data.length != out.batchSize()) {
			return false;
		}
		for (byte b : data) {
			if (b != 0 && b != 1) {
				return false;
			}
		}
		return true;
	}

	private void receiveFlags(int ch, Outgoing out, byte[] flags) {
		boolean missing = false;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == 1) {
				missing = true;
				session.deliver(ch, out.chunks.get(out.batchStart() + i));
			}
		}
		if (!missing) {
			out.batch++;
			if (out.batchStart() < out.chunks.size()) {
				sendBatch(ch, out);
			} else {
				outgoing[ch] = null;
			}
		}
	}

	private static List<byte[]> chunks(byte[] content, int fileId) {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (int seq = 0; seq * CHUNK_DATA < content.length; seq++) {
			int off = seq * CHUNK_DATA;
			int len = Math.min(CHUNK_DATA, content.length - off);
			TransFileChunkHeader header = new TransFileChunkHeader();
			header.setFileId(fileId);
			header.setSeq(seq);
			header.setLen((short) len);
			byte[] chunk = new byte[TransFileChunkHeader.HEADERLEN + len];
			System.arraycopy(header.toByte(), 0, chunk, 0, TransFileChunkHeader.HEADERLEN);
			System.arraycopy(content, off, chunk, TransFileChunkHeader.HEADERLEN, len);
			list.add(chunk);
		}
		return list;
	}

	// ---- files the box receives ----

	private void acceptFile(int ch, JSONObject req) throws JSONException {
		String name = new File(req.optString("fileName", "")).getName();
		long size = Long.parseLong(req.optString("size", "0").trim());
		File target = mediaFile(name);
		JSONObject resp = new JSONObject();
		if (target == null || size < 0) {
			resp.put("bCanBeAccept", "0");
			resp.put("fileId", "-1");
		} else if (target.isFile() && target.length() == size) {
			resp.put("bCanBeAccept", "2");
			resp.put("fileId", "0");
		} else {
			Incoming in = new Incoming();
			in.fileId = nextFileId();
			TransFileChunkHeader h = new TransFileChunkHeader();
			h.setFileId(in.fileId);
			in.idBytes = Arrays.copyOf(h.toByte(), 4);
			in.fileName = name;
			in.size = size;
			in.checkPoint = Math.max(1, Integer.parseInt(req.optString("checkPoint", String.valueOf(CHECK_POINT)).trim()));
			int chunkLen = Math.max(1, Integer.parseInt(req.optString("chunkLen", String.valueOf(CHUNK_DATA)).trim()));
			in.total = (int) Math.max(1, (size + chunkLen - 1) / chunkLen);
			incoming[ch] = in;
			resp.put("bCanBeAccept", "1");
			resp.put("fileId", String.valueOf(in.fileId));
		}
		reply(ch, "TransFileResp", resp);
	}

	private static boolean isChunkOf(Incoming in, byte[] data) {
		if (data.length < TransFileChunkHeader.HEADERLEN) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (data[i] != in.idBytes[i]) {
				return false;
			}
		}
		return true;
	}

	private void receiveChunk(int ch, Incoming in, byte[] data) {
		TransFileChunkHeader header = new TransFileChunkHeader(data);
		int seq = header.getSeq();
		if (seq < 0 || seq >= in.total) {
			return;
		}
		int len = Math.min(header.getLen() & 0xFFFF, data.length - TransFileChunkHeader.HEADERLEN);
		in.received.put(seq, Arrays.copyOfRange(data, TransFileChunkHeader.HEADERLEN, TransFileChunkHeader.HEADERLEN + len));

		int batchStart = seq / in.checkPoint * in.checkPoint;
		int batchSize = Math.min(in.checkPoint, in.total - batchStart);
		boolean complete = true;
		for (int i = 0; i < batchSize; i++) {
			if (!in.received.containsKey(batchStart + i)) {
				complete = false;
				break;
			}
		}
		if (complete || seq == batchStart + batchSize - 1) {
			byte[] flags = new byte[batchSize];
			for (int i = 0; i < batchSize; i++) {
				flags[i] = (byte) (in.received.containsKey(batchStart + i) ? 0 : 1);
			}
			session.deliver(ch, flags);
		}
		if (in.received.size() == in.total) {
			incoming[ch] = null;
			String result = saveFile(in) ? "0" : "-1";
			try {
				reply(ch, "TransFileResult", new JSONObject().put("fileId", String.valueOf(in.fileId)).put("result", result));
			} catch (JSONException e) {
				Log.w(TAG, e.toString());
			}
		}
	}

	private boolean saveFile(Incoming in) {
		File target = mediaFile(in.fileName);
		File part = new File(getMediaDir(), "." + in.fileName + ".part");
		OutputStream os = null;
		try {
			os = new FileOutputStream(part);
			long left = in.size;
			for (int seq = 0; seq < in.total && left > 0; seq++) {
				byte[] b = in.received.get(seq);
				int n = (int) Math.min(b.length, left);
				os.write(b, 0, n);
				left -= n;
			}
			os.close();
			os = null;
			if (target.exists() && !target.delete()) {
				return false;
			}
			boolean ok = part.renameTo(target);
			Log.i(TAG, "received " + target + " (" + in.size + " bytes)");
			return ok;
		} catch (IOException e) {
			Log.w(TAG, "could not save " + in.fileName + ": " + e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	// ---- the media folder ----

	/** The file of that name directly in the media folder, or null for a name with a path. */
	private static File mediaFile(String name) {
		if (name == null || name.length() == 0 || name.startsWith(".") || !name.equals(new File(name).getName())) {
			return null;
		}
		return new File(getMediaDir(), name);
	}

	/** The gzip-packed GetRemoteFileListResp command listing the media folder. */
	private byte[] fileList() throws JSONException, IOException {
		File[] files = getMediaDir().listFiles();
		ArrayList<File> list = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().startsWith(".")) {
					list.add(f);
				}
			}
		}
		Collections.sort(list);
		JSONArray items = new JSONArray();
		for (File f : list) {
			JSONObject item = new JSONObject();
			item.put("fileName", f.getName());
			item.put("type", typeOf(f.getName()));
			item.put("size", f.length());
			item.put("thumbSize", thumbnail(f).length);
			items.put(item);
		}
		JSONObject resp = new JSONObject();
		resp.put("seq", 1);
		resp.put("msgBody", items.toString());
		String cmd = new JSONObject().put("cmd", "GetRemoteFileListResp").put("msgBody", resp.toString()).toString();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(cmd.getBytes("UTF-8"));
		gz.close();
		return bos.toByteArray();
	}

	private static String typeOf(String name) {
		String n = name.toLowerCase(Locale.US);
		if (n.matches(".*\\.(jpe?g|png|gif|bmp|webp)$")) {
			return "0";
		}
		if (n.matches(".*\\.(mp4|3gp|avi|mkv|mov|wmv|flv)$")) {
			return "1";
		}
		return "2";
	}

	/** A small JPEG of the file (a grey square when it cannot be drawn); empty when no JPEG can be made. */
	private byte[] thumbnail(File f) {
		String key = f.getName() + "|" + f.length() + "|" + f.lastModified();
		byte[] cached = thumbs.get(key);
		if (cached != null) {
			return cached;
		}
		byte[] bytes;
		try {
			Bitmap bmp = null;
			String type = typeOf(f.getName());
			if ("0".equals(type)) {
				// decoded from the bytes: under Robolectric's native graphics decodeFile throws (java.io not open to it)
				byte[] data = readFile(f);
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				while (bounds.outWidth / (opts.inSampleSize * 2) >= THUMB_EDGE && bounds.outHeight / (opts.inSampleSize * 2) >= THUMB_EDGE) {
					opts.inSampleSize *= 2;
				}
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} else if ("1".equals(type)) {
				bmp = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			}
			if (bmp == null) {
				bmp = Bitmap.createBitmap(THUMB_EDGE / 2, THUMB_EDGE / 2, Bitmap.Config.ARGB_8888);
				bmp.eraseColor(Color.GRAY);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bytes = bos.toByteArray();
		} catch (Throwable t) {
			Log.w(TAG, "no thumbnail for " + f + ": " + t);
			bytes = new byte[0];
		}
		thumbs.put(key, bytes);
		return bytes;
	}

	// ---- helpers ----

	private void reply(int ch, String cmd, JSONObject body) throws JSONException {
		String json = new JSONObject().put("cmd", cmd).put("msgBody", body.toString()).toString();
		try {
			session.deliver(ch, json.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, e.toString());
		}
	}

	private static synchronized int nextFileId() {
		return nextFileId++;
	}

	private static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
