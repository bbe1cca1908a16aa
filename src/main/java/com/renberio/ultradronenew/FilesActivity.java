/*
 * Shows the file browser screen, with a photo tile and a video tile, a count label under each, and
 * a back button, all placed in code from the screen width X and height Y. In local mode
 * (whethersdcard false), onResume counts matching files in picpath and videopath on background
 * tasks and posts the totals to the labels. In SD-card mode it registers itself as the LogicWiFi
 * callback, asks the board for card info, and CallbackSdCarBasicInFo fills the labels. Tapping a
 * tile opens LocalScanImageActivity or NewLibSdCardActivity with a flag that selects photos or
 * videos.
 */
package com.renberio.ultradronenew;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesActivity  extends BaseActivity implements LogicWiFi.LogicWiFiInterface {
    private static final String TAG = "fileAct";

    /**
     * Screen width and height from lgUtil; every size and margin in onCreate is a fraction of
     * these.
     */
    private int X = 0, Y = 0;
    /**
     * Defaults from FileManageSys; onCreate replaces them on API levels above Q.
     */
    String picpath = FileManageSys.get_snapshot_path();
    String videopath = FileManageSys.get_record_path();
    RelativeLayout layout;
    Button backButton;

    ImageView photoButton, videoButton;
    TextView photoCountText, videoCountText;
    /**
     * Written by the background tasks and read back on the UI thread in onProgressUpdate.
     */
    Integer photoCount, videoCount;

    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    public static final String ISLOCALPHOTO = "isPhoto" ;
    /**
     * Static, so the mode is shared by every instance; this class only reads it, in onResume and
     * in both tile listeners.
     */
    public static boolean whethersdcard = false;

    private List<String> photolist = new ArrayList<String>();
    private List<String> videolist = new ArrayList<String>();
    /**
     * One Intent serves every launch from this screen, so extras put earlier stay on it for later
     * launches.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        layout.setBackgroundResource(R.drawable.filesbg);
        setContentView(layout);

        X = lgUtil.getW(this);
        Y = lgUtil.getH(this);
        intent = new Intent();

        // Q is API 29, so API 29 and below keep the shared folders and API 30 and above count
        // files in the app's own Pictures and Movies folders.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            picpath = FileManageSys.get_snapshot_path();
            videopath = FileManageSys.get_record_path();
        } else {
            // Android 11及以上使用应用专属目录
            File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir can return null; the default path is then kept.
            if (picturesDir != null) {
                // A trailing "/" keeps the same format as the FileManageSys paths.
                picpath = picturesDir.getAbsolutePath() + "/";
            }
            File moviesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (moviesDir != null) {
                videopath = moviesDir.getAbsolutePath() + "/";
            }
        }

        photoButton = new ImageView(this);
        RelativeLayout.LayoutParams relparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The tile's right edge lands near 45% of the width, and its top at 0.367 * Y centres it
        // vertically; e.g. X=1920, Y=1080 gives a 391 x 287 tile at left 483 and top 396.
        relparam.setMargins((int)(X * 0.45 - Y * 0.266 * 1.326), (int) (Y * 0.734 / 2), 0, 0);
        relparam.width = (int)(Y * 0.266 * 1.3626);
        relparam.height = (int)(Y * 0.266);

        photoButton.setLayoutParams(relparam);

        videoButton = new ImageView(this);
        relparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The video tile starts at 55% of the width, mirroring the photo tile across a gap of 10%
        // of the width.
        relparam.setMargins((int) (X * 0.55), (int)(Y * 0.734/2), 0, 0);
        relparam.width = (int)(Y*0.266*1.3626);
        relparam.height = (int)(Y*0.266);
        videoButton.setLayoutParams(relparam);

        photoButton.setBackgroundResource(R.drawable.filesphoto_bg);
        videoButton.setBackgroundResource(R.drawable.filesrecord_bg);

        photoCountText = new TextView(this);
        relparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label is centred horizontally on the photo tile and sits about halfway down it; the
        // text is 16% of the tile height, about 46 px when Y=1080.
        relparam.setMargins((int) (X * 0.45 - Y * 0.266 * 1.326 * 0.322), (int)(Y * 0.734/2 + Y * 0.266 * 0.54), 0, 0);
        relparam.width = (int) (Y * 0.266 * 0.16 * 2);
        photoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (Y * 0.266 * 0.16));
        photoCountText.setGravity(Gravity.CENTER);
        photoCountText.setTextColor(getResources().getColor(R.color.white));
        photoCountText.setLayoutParams(relparam);

        videoCountText = new TextView(this);
        relparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relparam.setMargins((int) (X * 0.55 + Y * 0.266 * 1.326 * 0.678), (int)(Y * 0.734/2 + Y * 0.266 * 0.54), 0, 0);
        // Y/10 is integer division first; Y=1080 gives a 151 x 108 label.
        relparam.width = (int)(Y/10*1.4);
        relparam.height = Y/10;
        videoCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (Y * 0.266 * 0.16));
        videoCountText.setGravity(Gravity.CENTER);
        videoCountText.setTextColor(getResources().getColor(R.color.white));
        videoCountText.setLayoutParams(relparam);

        backButton = new Button(this);
        relparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The back button's right edge is at 93.5% of the width; Y=1080 gives a 122 x 75 button at
        // top 54.
        relparam.setMargins((int)(X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.05), 0, 0);
        relparam.width = (int)(Y * 0.07 * 1.626);
        relparam.height = (int)(Y * 0.07);
        backButton.setBackgroundResource(R.drawable.back_press);
        backButton.setLayoutParams(relparam);

        layout.addView(photoButton);
        layout.addView(videoButton);
        layout.addView(photoCountText);
        layout.addView(videoCountText);
        layout.addView(backButton);

        photoButton.setOnClickListener(new PhotoListener());
        videoButton.setOnClickListener(new VideoListener());
        backButton.setOnClickListener(new BackListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 这里都重新改为，回到当前activity 都重新去获取已经生成的画面数量
        if (!whethersdcard) {
            // 创建并执行更新文本的异步任务
            UpdateTextTask updateTask = new UpdateTextTask();
            // Both tasks are started on every resume, so the counts pick up files added while
            // another screen was in front.
            updateTask.execute();

            photolist.clear();
            videolist.clear();
            VideoTextTask videoTask = new VideoTextTask();
            videoTask.execute();

        } else { // 关于sd卡的获取视频图片的数量需要在回调函数中实现
            // SD-card counts are only requested when isJHWifi returns false.
            if (!WifiStateReceiver.isJHWifi(this)) {

                // Set before the requests so that the card-info answer comes back to
                // CallbackSdCarBasicInFo on this activity.
                mLogicWiFi.Interface = this;
                // 先判断是否连接OK
                if (mLogicWiFi.IsConnect() == 1) {
                    // 判断是否是主控，即 WiFi 连接上的是否是控制权限者
                    if ((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege()) || mLogicWiFi.Protocol() < 3) {
                        boolean bIs = mLogicWiFi.BoardIsSupportSdCar();
                        if (!bIs) {
                            Toast.makeText(this, "Not support SdCard", Toast.LENGTH_SHORT).show();
                            // Returning early leaves the labels showing whatever text they had
                            // before.
                            return;
                        }
                        // The counts arrive later through CallbackSdCarBasicInFo, not through this
                        // return value.
                        Boolean result = mLogicWiFi.GetSdCarBasicInfo();
                        Log.e("weathersdcard","进来了 "+result);
                    }
                }
            }
        }
    }

    /**
     * LogicWiFiInterface requires all of these callbacks; this screen acts only on the SD-card
     * basic-info one.
     */
    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo BrdInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo sdCarInfo) {
        Log.e("weathersdcard","CallbackSdCarBasicInFo 进来了 "+sdCarInfo.PicCount+"  rec "+sdCarInfo.RecCount);
        // Writes both labels directly from the reported picture and recording counts.
        photoCountText.setText(""+sdCarInfo.PicCount);
        videoCountText.setText(""+sdCarInfo.RecCount);
    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo sdCarFileInFo) {

    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState sdCarDlState) {

    }

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo sdCarStatusInFo) {

    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo H264StreamInFo, byte[] inbuf) {

    }

    @Override
    public void CallbackConnectState(int state) {

    }

    @Override
    public void CallbackUpgrade(int type, int bResult) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo FrameInFo, byte[] inbuf) {

    }

    @Override
    public void CallbackRecYuv(byte[] yuvdata, int width, int height) {

    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] bytes) {

    }

    @Override
    public void CallbackCapturePhoto(String path) {

    }

    // 这个异步任务会统计本地图片数量并更新TextView的值
    class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Reset on every run, so repeated resumes don't add to the last total.
            photoCount = 0;
            File myDir = new File(picpath);

            // Creates the folder if missing, so a first visit shows 0 instead of failing;
            // listFiles still returns null if the path is not a readable folder.
            if (!myDir.exists()) myDir.mkdirs();
            File[] fs = myDir.listFiles();

            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].isFile()) {
                        String fname = fs[i].getName();
                        // The suffix test is case-sensitive, so "a.JPG" is not counted; on newer
                        // APIs any name starting with "Picture" counts, whatever its extension.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (fname.endsWith(".jpg") || fname.endsWith(".png")) {
                                photoCount += 1;
                            }
                        }else {
                            String fpath = fs[i].getAbsolutePath();
                            // 提取文件名
                            String fileName = fpath.substring(fpath.lastIndexOf("/") + 1);
                            // 检查文件名是否以特定前缀开始
                            if (fileName.startsWith("Picture")) {
                                photoCount += 1;
                            }
                        }
                    }
                }
            }

            // Sends the count to onProgressUpdate on the UI thread; the task result itself is
            // unused, hence null.
            publishProgress(photoCount);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Reads the field rather than values, which holds the same number.
            photoCountText.setText("" + photoCount);
        }
    }

    class VideoTextTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            videoCount = 0;
            File myDir = new File(videopath);

            if (!myDir.exists()) myDir.mkdirs();
            File[] fs = myDir.listFiles();

            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].isFile()) {
                        String fname = fs[i].getName();
                        // Only these three suffixes count, case-sensitive as in the photo count.
                        if (fname.endsWith(".mov") || fname.endsWith(".mp4") || fname.endsWith(".avi")) {
                            videoCount += 1;
                        }
                    }
                }
            }

            publishProgress(videoCount);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            videoCountText.setText("" + videoCount);

            videolist.clear();
            photolist.clear();
        }
    }


    private void nextLocalPage(boolean isPhoto) {
        // ISLOCALPHOTO true asks the next screen for photos and false for videos.
        intent.setClass(this, LocalScanImageActivity.class);
        intent.putExtra(ISLOCALPHOTO, isPhoto);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }

    class BackListener implements  OnClickListener {
        @Override
        public void onClick(View v) {
            // The animation override follows finish so that the closing uses the slide-down pair.
            FilesActivity.this.finish();
            FilesActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
    }

    class VideoListener implements  OnClickListener {
        @Override
        public void onClick(View v) {
            if (!whethersdcard) {
                nextLocalPage(false);
            }else {
                if (!WifiStateReceiver.isJHWifi(FilesActivity.this)){
                    intent.putExtra(NewLibSdCardActivity.SCAN_PHOTO, false);
                    intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                }
            }
        }
    }

    class PhotoListener implements  OnClickListener {
        @Override
        public void onClick(View v) {
            if (!whethersdcard) {
                nextLocalPage(true);
            }else {
                if (!WifiStateReceiver.isJHWifi(FilesActivity.this)){
                    intent.putExtra(NewLibSdCardActivity.SCAN_PHOTO, true);
                    intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
        // Same animation as the back button, so both ways out look alike.
        FilesActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
