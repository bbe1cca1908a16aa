/*
 * Builds absolute folder paths under the external storage root for three photo/video folder sets
 * and reports free and total space there in MB. It also saves bitmaps as JPEG files and loads
 * resource images, file sizes and video thumbnails. savePicture names each capture from the
 * current time, writes it through write_bitmap into snapshot_path, and only then notifies the
 * media scanner. The shared static formatter y_sformat and last_time carry state between captures,
 * so names made in the same second stay distinct.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;

import com.zenvevan.utils.LogUtil;
import com.zenvevan.utils.MediaScannerNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManageSys {
    // logic 定义的文件存放路径
    public static final String logic_CACHE_PATH = "/Ultradrone/SDCARD/SD_cachea/";
    public static final String logic_DCIM_PATH = "/Ultradrone/SDCARD/SD_photo/";
    public static final String logic_VIDEO_PATH = "/Ultradrone/SDCARD/SD_video/";

    // APP 新增文件夹存放路径
    public static final String DCIM_PATH = "/Ultradrone/LOCAL/Ultradrone-PHOTO/";
    public static final String VIDEO_PATH = "/Ultradrone/LOCAL/Ultradrone-VIDEO/";

    public static final String SD_DCIM_PATH = "/Ultradrone/SDCARD/Ultradrone-PHOTO/";
    public static final String SD_VIDEO_PATH = "/Ultradrone/SDCARD/Ultradrone-VIDEO/";

    // logic 定义的SD 卡文件存放路径
    private static String msd_snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath() + logic_DCIM_PATH;
    /**
     * The msd_ paths point at the SD_photo, SD_video and SD_cachea folders; like every path field
     * they end with "/", so a file name can be appended directly.
     */
    private static String msd_record_path = Environment.getExternalStorageDirectory().getAbsolutePath() + logic_VIDEO_PATH;
    private static String msd_cache_path = Environment.getExternalStorageDirectory().getAbsolutePath() + logic_CACHE_PATH;


    /**
     * snapshot_path is the only folder savePicture writes to.
     */
    private static String snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath() + DCIM_PATH;
    private static String record_path = Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_PATH;

    private static String sd_snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath() + SD_DCIM_PATH;
    private static String sd_record_path = Environment.getExternalStorageDirectory().getAbsolutePath() + SD_VIDEO_PATH;

    /**
     * Produces 14 digits, from year through seconds, so capture names sort in time order.
     */
    public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Name of the previous capture made through savePicture; null until the first call.
     */
    private static String last_time = null;

    public static String get_snapshot_path() {
        return snapshot_path;
    }

    public static String get_record_path() {
        return record_path;
    }

    public static String get_sdsnapshot_path() {
        return sd_snapshot_path;
    }

    public static String get_sdrecord_path() {
        return sd_record_path;
    }

    public static  String get_msd_snapshot_path() {
        return msd_snapshot_path;
    }

    public static  String get_msd_record_path() {
        return msd_record_path;
    }

    public static String get_msd_cache_path() {return msd_cache_path;}

    /**
     * Uses the same root as the path fields, keeps 4 blocks in reserve, and truncates to whole MB;
     * e.g. 262148 free blocks of 4096 bytes give (262144 * 4096) / 1024 / 1024 = 1024.
     */
    public static long get_available_size() {
        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return ((availableBlocks - 4) * blockSize) / 1024 / 1024;
    }

    /**
     * No reserve is subtracted here; e.g. 1000000 blocks of 4096 bytes give 4096000000 / 1048576 =
     * 3906 after integer division.
     */
    public static long get_total_size() {
        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return (totalBlocks * blockSize) / 1024 / 1024;
    }

    public static Bitmap ReadBitmapById(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of the default ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // Close errors are ignored, because the bitmap is already decoded.
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Returns false for a null bitmap or when the photo can't be written.
     */
    public static boolean savePicture(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            System.out.println("-----bitmap null -----------");
            return false;
        }

        // 图片名
        String name = null;

        Date date = new Date();
        name = y_sformat.format(date);
        // Each later capture in the same second gets one more "1" than the name before it.
        if (last_time != null && last_time.startsWith(name)) // 如果一秒钟拍过照片，则重命名
            name = last_time + "1";
        // Stored before the write, so a failed write still makes the next capture in that second
        // take the suffixed name.
        last_time = name;

        // The scanner is only notified after a successful write, so a failed capture never reaches
        // the gallery.
        if (!write_bitmap(snapshot_path, context, bitmap, name + ".jpg"))
            return false;

        // 通知图片扫描程序有新图片生成
        new MediaScannerNotifier(context, snapshot_path  + name + ".jpg");
        return true;
    }

    /**
     * Writes a JPEG at quality 100 to path + filename, so path must end with "/". mkdir creates
     * only the last folder level, so its parent must already exist. Returns false when the file
     * can't be opened or compress throws.
     */
    public static boolean write_bitmap(String path, Context context, Bitmap bitmap, String filename) {
        File folder = new File(path);
        File file = new File(path + filename);
        boolean result = true;

        if (!folder.exists())
            folder.mkdir();

        try {
            // A failed createNewFile is ignored; opening the stream below decides whether writing
            // can go ahead.
            file.createNewFile();
        } catch (IOException e1) {
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // result only turns false when compress throws; flush and close errors are printed but
        // leave it true.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same write as write_bitmap but at JPEG quality 15. It creates no folder and reports no
     * result; nothing is written when the file can't be opened. An existing file with that name
     * is overwritten.
     */
    public static void write_cover(String path, Context context, Bitmap bitmap, String filename) {
        File file = new File(path + filename);
        System.out.println("------------save: " + file.getPath());

        try {
            file.createNewFile();
        } catch (IOException e1) {
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Quality 15 gives a much smaller file than the 100 used by write_bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }

    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                // The size comes from available() on a freshly opened stream; it is 0 when the
                // file is missing or opening or reading throws.
                size = fis.available();
                fis.close();
            } catch (Exception e) {
            }
        } else {
            LogUtil.e("获取文件大小", "文件不存在!", true);
        }
        return size;
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Scales and centre-crops to width x height, and OPTIONS_RECYCLE_INPUT frees the
        // intermediate frame; a null frame gives a null result.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

}
