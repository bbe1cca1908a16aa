package com.zenvevan.lgwifilib;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.renberio.ultradronenew.FileManageSys;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the library that speaks to the drone's Wi-Fi camera board (neither the board nor
 * its library can be had here). It behaves like a connected board: StartPlay connects and streams
 * computed planar YUV 4:2:0 frames, control packets are kept and logged as hex under the tag
 * "LogicWiFi", photos are JPEGs of the current frame, and recordings are the raw YUV frames
 * written back to back (not a real MP4, whatever the file is called).
 *
 * The board's SD card is the folder SdCardDir (default: <external storage>/BoardSdCard). Fill the
 * card by putting .jpg photos and .mp4/.avi/.mov videos into that folder; without the folder the
 * board has no card. All callbacks reach Interface on the main thread.
 */
public class LogicWiFi {

	public interface LogicWiFiInterface {
		void CallbackStream(lgFrameInFo FrameInFo, byte[] data);
		void CallbackConnectState(int state);
		void CallbackCapturePhoto(String path);
		void CallbackParameters(lgRecvInFo[] RecvInFo);
		void CallbackUpgrade(int Status, int Infos);
		void CallbackRecYuv(byte[] data, int width, int height);
		void CallbackH264Stream(lgH264StreamInFo Info, byte[] data);
		void CallbackBroadcastInFo(lgBroadcastInFo BrdInFo);
		void CallbackSdCarState(lgSdCarStatusInFo StatusInFo);
		void CallbackSdCarDlState(lgSdCarDlState DlState);
		void CallbackSdCarBasicInFo(lgSdCarBasicInFo BasicInFo);
		void CallbackSdCarFileInFo(lgSdCarFileInFo FileInFo);
	}

	public static class lgFrameInFo {
		public int StreamFormat;	// 0: planar YUV 4:2:0
		public int Width;
		public int Height;
	}

	public static class lgH264StreamInFo {
		public int Width;
		public int Height;
		public long Pts;
	}

	public static class lgSdCarBasicInFo {
		public int PicCount;
		public int RecCount;
	}

	/** Even: 1 first batch of a listing, 2 a middle batch, 3 the last batch. */
	public static class lgSdCarFileInFo {
		public int Even;
		public int AllCount;
		public lgSdCarFileNode[] NodeList;
	}

	/** FileType: 1 photo, 2 video. */
	public static class lgSdCarFileNode {
		public int FileType;
		public String FileName;
	}

	/** FileType: 1 photo download, 2 video thumbnail, 3 video download. Even: 2 running, 3 done, 4 failed. */
	public static class lgSdCarDlState {
		public int FileType;
		public int Even;
		public long RecvSize;
		public long FileSize;
	}

	public static class lgRecvInFo {
	}

	public static class lgBroadcastInFo {
	}

	public static class lgSdCarStatusInFo {
	}

	private static final String TAG = "LogicWiFi";
	private static final int W = 320;
	private static final int H = 240;
	private static final int FRAME_MS = 66;		// about 15 frames a second
	private static final int BATCH = 8;			// file nodes per CallbackSdCarFileInFo
	private static final int CHUNK = 64 * 1024;	// download chunk

	private static final int MSG_FRAME = 0;
	private static final int MSG_CONNECT = 1;
	private static final int MSG_CAPTURE = 2;
	private static final int MSG_BASIC = 3;
	private static final int MSG_FILE_INFO = 4;
	private static final int MSG_DL_STATE = 5;
	private static final int MSG_DL_CHUNK = 6;

	/** The board's SD card. */
	public static String SdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoardSdCard/";

	public LogicWiFiInterface Interface = null;
	public int ConnetTimeOut = 0;
	public int RecvTimeOutMs = 0;
	public int DecodeType = 0;
	public int ListBufferType = 0;
	public int ListCount = 0;
	public boolean EnableSendData = false;
	public int AudioPlay = 0;
	public boolean AudioCapture = false;
	public int AudioRecType = 0;
	public int AudioPushType = 0;
	public boolean AutoGetPriv = false;
	public boolean EableFlyDbugData = false;

	/** Where downloads from the card go: the library's own folders that FileManageSys names. */
	public String SdPhotoDlPath = FileManageSys.get_msd_snapshot_path();
	public String SdRecordDlPath = FileManageSys.get_msd_record_path();

	private static final LogicWiFi SingleClass = new LogicWiFi();

	private LogicWiFi() {
	}

	public static LogicWiFi getInstance() {
		return SingleClass;
	}

	private int connected = 0;
	private int frameNo = 0;
	private byte[] lastFrame = null;
	private byte[] lastCtrl = null;
	private volatile FileOutputStream recOut = null;
	private volatile long recStartMs = 0;
	private FileOutputStream sdRecOut = null;

	private static class Download {
		int type;
		long size, recv;
		InputStream in;
		OutputStream out;
		byte[] buf = new byte[CHUNK];
	}

	// Delivers callbacks on the main thread, and runs the frame clock and download chunks there
	private Handler lgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_FRAME:
					nextFrame();
					break;
				case MSG_DL_CHUNK:
					nextChunk((Download) msg.obj);
					break;
				case MSG_CONNECT:
					if (Interface != null) Interface.CallbackConnectState(msg.arg1);
					break;
				case MSG_CAPTURE:
					if (Interface != null) Interface.CallbackCapturePhoto((String) msg.obj);
					break;
				case MSG_BASIC:
					if (Interface != null) Interface.CallbackSdCarBasicInFo((lgSdCarBasicInFo) msg.obj);
					break;
				case MSG_FILE_INFO:
					if (Interface != null) Interface.CallbackSdCarFileInFo((lgSdCarFileInFo) msg.obj);
					break;
				case MSG_DL_STATE:
					if (Interface != null) Interface.CallbackSdCarDlState((lgSdCarDlState) msg.obj);
					break;
			}
		}
	};

	private void lgHandlerSendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		lgHandler.sendMessage(msg);
	}

	// ---- stream ----

	public void StartPlay(int Type, int Param) {
		lgHandler.removeMessages(MSG_FRAME);
		connected = 1;
		lgHandlerSendMessage(MSG_CONNECT, 1, null);
		lgHandler.sendEmptyMessage(MSG_FRAME);
	}

	public void StopPlay() {
		lgHandler.removeMessages(MSG_FRAME);
		StopRecord();
		StopSdCarRecord();
		connected = 0;
		synchronized (this) {
			lastCtrl = null; // the next link logs its first packet again
		}
		lgHandlerSendMessage(MSG_CONNECT, 0, null);
	}

	public int IsConnect() {
		return connected;
	}

	public int Protocol() {
		return 3;
	}

	public boolean IsCtrlPrivilege() {
		return true;
	}

	private void nextFrame() {
		byte[] frame = makeFrame(frameNo++);
		lastFrame = frame;
		append(recOut, frame);
		append(sdRecOut, frame);
		if (Interface != null) {
			lgFrameInFo info = new lgFrameInFo();
			info.StreamFormat = 0;
			info.Width = W;
			info.Height = H;
			Interface.CallbackStream(info, frame);
		}
		lgHandler.sendEmptyMessageDelayed(MSG_FRAME, FRAME_MS);
	}

	// Y plane W*H of moving diagonal stripes, then U and V planes (W*H/4 each) whose colour drifts
	private static byte[] makeFrame(int t) {
		byte[] f = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				f[y * W + x] = (byte) (x + y + t * 4);
		Arrays.fill(f, W * H, W * H * 5 / 4, (byte) (t * 3));
		Arrays.fill(f, W * H * 5 / 4, f.length, (byte) (255 - t * 3));
		return f;
	}

	private byte[] currentFrame() {
		return lastFrame != null ? lastFrame : makeFrame(frameNo);
	}

	// ---- control packets ----

	public void SendCtrlData(byte[] data, int length) {
		byte[] packet = Arrays.copyOf(data, length);
		synchronized (this) {
			if (Arrays.equals(packet, lastCtrl)) return;
			lastCtrl = packet;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : packet) sb.append(String.format("%02X ", b & 0xff));
		Log.i(TAG, sb.toString().trim());
	}

	// ---- photo and recording on the phone ----

	public void CapturePhoto(String path, int Width, int Height) {
		if (writeJpeg(currentFrame(), new File(path)))
			lgHandlerSendMessage(MSG_CAPTURE, 0, path);
	}

	/** Writes the streamed frames raw (YUV 4:2:0, one after another) into path. */
	public int StartRecord(boolean Enable, String path) {
		try {
			recOut = new FileOutputStream(path);
		} catch (IOException e) {
			Log.e(TAG, "StartRecord " + path, e);
			return -1;
		}
		recStartMs = SystemClock.uptimeMillis();
		return 0;
	}

	public void StopRecord() {
		close(recOut);
		recOut = null;
	}

	public int RecordState() {
		return recOut != null ? 1 : 0;
	}

	public long RecordTimes() {
		return recOut != null ? SystemClock.uptimeMillis() - recStartMs : 0;
	}

	// ---- SD card ----

	public boolean SdOnLine() {
		return new File(SdCardDir).isDirectory();
	}

	public boolean BoardIsSupportSdCar() {
		return SdOnLine();
	}

	public boolean GetSdCarBasicInfo() {
		if (!SdOnLine()) return false;
		lgSdCarBasicInFo info = new lgSdCarBasicInFo();
		info.PicCount = cardFiles(true).size();
		info.RecCount = cardFiles(false).size();
		lgHandlerSendMessage(MSG_BASIC, 0, info);
		return true;
	}

	/** Type 0 lists the photos, 1 the videos. */
	public void GetSdCarPathInfo(byte Type) {
		boolean photos = Type == 0;
		List<String> names = cardFiles(photos);
		int all = names.size();
		for (int i = 0; i < all; i += BATCH) {
			lgSdCarFileInFo info = new lgSdCarFileInFo();
			info.AllCount = all;
			info.Even = (i == 0) ? 1 : (i + BATCH >= all ? 3 : 2);
			info.NodeList = new lgSdCarFileNode[Math.min(BATCH, all - i)];
			for (int n = 0; n < info.NodeList.length; n++) {
				lgSdCarFileNode node = new lgSdCarFileNode();
				node.FileType = photos ? 1 : 2;
				node.FileName = names.get(i + n);
				info.NodeList[n] = node;
			}
			lgHandlerSendMessage(MSG_FILE_INFO, 0, info);
		}
	}

	/** Copies a card file into SdPhotoDlPath (photo) or SdRecordDlPath (video), one chunk per message. */
	public void SdCarFileDownloadStart(String name) {
		boolean photo = isPhoto(name);
		File src = new File(SdCardDir, name);
		Download d = new Download();
		d.type = photo ? 1 : 3;
		d.size = src.length();
		try {
			d.in = new FileInputStream(src);
			d.out = new FileOutputStream((photo ? SdPhotoDlPath : SdRecordDlPath) + name);
		} catch (IOException e) {
			Log.e(TAG, "download " + name, e);
			close(d.in);
			dlState(d.type, 4, 0, d.size);
			return;
		}
		lgHandlerSendMessage(MSG_DL_CHUNK, 0, d);
	}

	private void nextChunk(Download d) {
		int n;
		try {
			n = d.in.read(d.buf);
			if (n > 0) {
				d.out.write(d.buf, 0, n);
				d.recv += n;
			}
		} catch (IOException e) {
			Log.e(TAG, "download", e);
			n = -2;
		}
		if (n >= 0 && d.recv < d.size) {
			dlState(d.type, 2, d.recv, d.size);
			lgHandlerSendMessage(MSG_DL_CHUNK, 0, d);
			return;
		}
		close(d.in);
		close(d.out);
		dlState(d.type, n == -2 ? 4 : 3, d.recv, d.size);
	}

	private void dlState(int type, int even, long recv, long size) {
		lgSdCarDlState s = new lgSdCarDlState();
		s.FileType = type;
		s.Even = even;
		s.RecvSize = recv;
		s.FileSize = size;
		lgHandlerSendMessage(MSG_DL_STATE, 0, s);
	}

	/** Writes the video's thumbnail (a computed picture) as SdRecordDlPath + name + ".jpg". */
	public void SdCarRecordThumbnail(String name) {
		File out = new File(SdRecordDlPath + name + ".jpg");
		boolean ok = writeJpeg(makeFrame(name.hashCode() & 0xff), out);
		dlState(2, ok ? 3 : 4, out.length(), out.length());
	}

	public void DeleteSdCarFile(String name) {
		new File(SdCardDir, name).delete();
	}

	/** Takes one photo onto the card (the app always asks for Count 1). */
	public void SdCarGeneralPhoto(int Count) {
		if (SdOnLine()) writeJpeg(currentFrame(), new File(SdCardDir, stamp() + ".jpg"));
	}

	/** Records the streamed frames raw onto the card, like StartRecord. */
	public void StartSdCarRecord() {
		if (!SdOnLine() || sdRecOut != null) return;
		try {
			sdRecOut = new FileOutputStream(new File(SdCardDir, stamp() + ".mp4"));
		} catch (IOException e) {
			Log.e(TAG, "StartSdCarRecord", e);
		}
	}

	public void StopSdCarRecord() {
		close(sdRecOut);
		sdRecOut = null;
	}

	// ---- helpers ----

	private static boolean isPhoto(String name) {
		return name.toLowerCase(Locale.US).endsWith(".jpg");
	}

	private static boolean isVideo(String name) {
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".mp4") || n.endsWith(".avi") || n.endsWith(".mov");
	}

	private static List<String> cardFiles(boolean photos) {
		List<String> out = new ArrayList<String>();
		String[] all = new File(SdCardDir).list();
		if (all != null) {
			for (String n : all) {
				if (photos ? isPhoto(n) : isVideo(n)) out.add(n);
			}
		}
		Collections.sort(out);
		return out;
	}

	private static String stamp() {
		return FileManageSys.y_sformat.format(new Date());
	}

	private static void append(OutputStream out, byte[] frame) {
		if (out == null) return;
		try {
			out.write(frame);
		} catch (IOException e) {
			Log.e(TAG, "record", e);
		}
	}

	private static void close(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "close", e);
		}
	}

	// YUV 4:2:0 -> ARGB (BT.601) -> JPEG
	private static boolean writeJpeg(byte[] f, File file) {
		int[] argb = new int[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int c = (y / 2) * (W / 2) + x / 2;
				int Y = f[y * W + x] & 0xff;
				int U = (f[W * H + c] & 0xff) - 128;
				int V = (f[W * H * 5 / 4 + c] & 0xff) - 128;
				int r = clamp(Y + ((1436 * V) >> 10));
				int g = clamp(Y - ((352 * U + 731 * V) >> 10));
				int b = clamp(Y + ((1815 * U) >> 10));
				argb[y * W + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(argb, W, H, Bitmap.Config.ARGB_8888);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "jpeg " + file, e);
			return false;
		} finally {
			close(out);
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
