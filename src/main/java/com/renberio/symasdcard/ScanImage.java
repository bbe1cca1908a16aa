/*
 * Mutable record for one scanned item: photo and video paths, a file name, an optional bitmap, a
 * load mode and a load progress value. ScanAdapter reads the mode and progress to choose each grid
 * cell's look; getLoadmode and setLoadmode are backed by the completemode field.
 */
package com.renberio.symasdcard;

import android.graphics.Bitmap;

import java.util.Objects;

public class ScanImage {
	/**
	 * ScanAdapter draws 1 as an empty bar, 2 as in progress, 3 as complete and any other value as
	 * idle.
	 */
	private int completemode;
	/**
	 * Percentage shown on the progress bar and as text while the mode is 2.
	 */
	private int loadprogress;
	private String photoPath;
	private String videoPath;
	private String filename;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ScanImage() {
	}

	public ScanImage(String filename, Bitmap bitmap) {
		this.filename = filename;
		this.bitmap = bitmap;
	}

	public ScanImage(String photoPath, String videoPath, String filename,
			int completemode, int loadprogress) {
		this.photoPath = photoPath;
		this.videoPath = videoPath;
		this.filename = filename;
		this.completemode = completemode;
		this.loadprogress = loadprogress;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public int getLoadmode() {
		return completemode;
	}

	public void setLoadmode(int completemode) {
		this.completemode = completemode;
	}

	public int getLoadProgress() {
		return loadprogress;
	}

	public void setLoadProgress(int loadprogress) {
		this.loadprogress = loadprogress;
	}

	/**
	 * Keyed on photoPath only. The (filename, bitmap) constructor leaves it null, which hashes as 0.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(getPhotoPath());
	}

}
