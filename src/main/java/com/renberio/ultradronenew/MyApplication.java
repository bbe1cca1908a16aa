/*
 * Runs once per process, before any activity. It stores itself in a static field, creates the
 * media folders named by FileManageSys, initialises Vitamio and CusToast, and sets up the global
 * ImageLoader. It also builds shared display options that other classes read through the static
 * defaultOptions. Static fields minfob, minfoc and d3bool hold process-wide state.
 */
package com.renberio.ultradronenew;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import cc.duduhuo.custoast.CusToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renberio.symasdcard.SdPhotoInfo;
import com.renberio.symasdcard.SdVideoInfo;

import io.vov.vitamio.Vitamio;

import java.io.File;

public class MyApplication extends Application {
	private static MyApplication singleton = null;
	private static final String TAG = "app";
	public static boolean d3bool = false;
	public static final boolean ISHARDDECODE = false;
	public static  SdPhotoInfo  minfob = null;
	public static SdVideoInfo  minfoc = null;
	/**
	 * These field initializers run during construction, before onCreate, so CreateFilePath sees
	 * the paths already filled in.
	 */
	private String photopath =FileManageSys.get_snapshot_path();
	private String videopath =FileManageSys.get_record_path();
	private String sdvideopath =FileManageSys.get_sdrecord_path();
	private String sdphotopath =FileManageSys.get_sdsnapshot_path();
	private String msdphotopath =FileManageSys.get_msd_snapshot_path();
	private String msdvideopath =FileManageSys.get_msd_record_path();
	private String msdCachepath =  FileManageSys.get_msd_cache_path();
	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		CreateFilePath();
		Vitamio.isInitialized(this);
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888. RoundedBitmapDisplayer(10) rounds
		// image corners with radius 10.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_photo) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, capped as well at 1000 files; three
		// threads load images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.discCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
		.discCacheFileCount(1000) // 可以缓存的文件数量
		.threadPoolSize(3)
		.build();
		ImageLoader.getInstance().init(config);
		CusToast.init(MyApplication.this, CusToast.Style.DEFAULT);
	}

	/**
	 * Null until onCreate has run.
	 */
	public static DisplayImageOptions defaultOptions;

	/**
	 * Returns null if read before onCreate has run.
	 */
	public static MyApplication getInstance() {
		return singleton;
	}

	/**
	 * Each folder is made only if missing, with mkdirs also creating parents. The first four log a
	 * failure; the last three ignore the result.
	 */
	private void CreateFilePath(){
		File f=new File(photopath);
		File f1=new File(videopath);
		File f2=new File(sdvideopath);
		File f3=new File(sdphotopath);
		File f23=new File(msdvideopath);
		File f24=new File(msdphotopath);
		File f25 = new File(  msdCachepath);

		if(!f.exists())
		{
			if(!f.mkdirs())
				Log.e(TAG,"创建图片文件夹失败");
		}
		if(!f1.exists())
		{
			if(!f1.mkdirs())
				Log.e(TAG,"创建视频文件夹失败");
		}
		if(!f2.exists())
		{
			if(!f2.mkdirs())
				Log.e(TAG,"创建sd卡图片文件夹失败");
		}
		if(!f3.exists())
		{
			if(!f3.mkdirs())
				Log.e(TAG,"创建sd卡视频文件夹失败");
		}

		if(!f25.exists())		f25.mkdirs();
		if(!f24.exists())		f24.mkdirs();
		if(!f23.exists())		f23.mkdirs();

	}
}
