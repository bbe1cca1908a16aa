package com.obrerix.joy_camera.Ultradrone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.obrerix.joy_camera.databinding.ActivityJhUltradroneBinding;
import com.renberio.ultradronenew.FileManageSys;
import com.renberio.ultradronenew.FilesActivity;
import com.renberio.ultradronenew.NewlibStartActivity;

import java.io.File;
import java.util.Date;

import jhcamera.JHCamera;

/*
 * The screen of the JH Wi-Fi camera: shows its live picture, takes photos and videos into the
 * folders NewlibStartActivity uses on each Android version, named so the file browser lists them.
 */
public class JH_UltradroneActivity extends Activity {
	private ActivityJhUltradroneBinding binding;
	private JHCamera camera = new JHCamera();
	private Bitmap picture; // the camera's latest picture
	private boolean vr = false;
	private boolean recording = false;
	private long recordStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityJhUltradroneBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		binding.butSnap.setOnClickListener(new SnapListener());
		binding.butRecord.setOnClickListener(new RecordListener());
		binding.butVr.setOnClickListener(new VrListener());
		binding.butBrow.setOnClickListener(new BrowListener());
		binding.butReturn.setOnClickListener(new ReturnListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera.start(new FrameListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.stop();
		if (recording) {
			stopRecord();
		}
	}

	// The folder of the given type, ending in "/": up to Android 10 FileManageSys's photo or video
	// folder, made when missing, else the app's own external folder.
	private String folder(String type) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			String path = Environment.DIRECTORY_PICTURES.equals(type) ? FileManageSys.get_snapshot_path() : FileManageSys.get_record_path();
			new File(path).mkdirs();
			return path;
		}
		return getExternalFilesDir(type).getAbsolutePath() + "/";
	}

	// The picture twice, side by side, one for each eye.
	private static Bitmap sideBySide(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		Bitmap both = Bitmap.createBitmap(w * 2, h, Bitmap.Config.ARGB_8888);
		both.setPixels(pixels, 0, w, 0, 0, w, h);
		both.setPixels(pixels, 0, w, w, 0, w, h);
		return both;
	}

	private void stopRecord() {
		camera.stopRecord();
		recording = false;
		binding.RectimeView.setVisibility(View.GONE);
		binding.RectimeView.setText("00:00");
	}

	class FrameListener implements JHCamera.OnFrameListener {
		@Override
		public void onFrame(Bitmap frame) {
			picture = frame;
			binding.DispImageView.setImageBitmap(vr ? sideBySide(frame) : frame);
			if (recording) {
				binding.RectimeView.setText(NewlibStartActivity.lgformatTime(SystemClock.uptimeMillis() - recordStart));
			}
		}
	}

	class SnapListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (picture == null) return;
			String time = FileManageSys.y_sformat.format(new Date());
			FileManageSys.write_bitmap(folder(Environment.DIRECTORY_PICTURES), JH_UltradroneActivity.this,
					picture, "Picture" + time + ".jpg");
		}
	}

	class RecordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (recording) {
				stopRecord();
				return;
			}
			if (picture == null) return;
			String time = FileManageSys.y_sformat.format(new Date());
			if (camera.startRecord(folder(Environment.DIRECTORY_MOVIES) + time + ".mp4")) {
				// The first frame, which the file browser shows for the video: up to Android 10
				// "<time>.jpg" beside it, else "Video<time>.jpg" among the pictures.
				boolean shared = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
				FileManageSys.write_bitmap(folder(shared ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES),
						JH_UltradroneActivity.this, picture, (shared ? "" : "Video") + time + ".jpg");
				recording = true;
				recordStart = SystemClock.uptimeMillis();
				binding.RectimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	class VrListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vr = !vr;
		}
	}

	class BrowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FilesActivity.whethersdcard = false;
			startActivity(new Intent(JH_UltradroneActivity.this, FilesActivity.class));
		}
	}

	class ReturnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
