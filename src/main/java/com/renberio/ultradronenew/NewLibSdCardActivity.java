/*
 * Lists the photos or the videos that LogicWiFi brings down from the device's SD card. The
 * SCAN_PHOTO extra picks which, and photos are the default. The user can open, select and delete
 * them, and can download videos. onCreate registers the activity as the LogicWiFi listener and
 * asks for the photo or video list. CallbackSdCarFileInFo fills the SdFileList queue, whose head
 * is requested one item at a time; CallbackSdCarDlState moves each finished head into mLocalList,
 * starts the next, and reruns a loader task that scans the local download folder on a worker
 * thread and feeds ScanImage items to the grid's ScanAdapter. Each item's load mode decides what a
 * tap does: 1 not yet on the phone, 2 downloading, 3 on the phone.
 */
package com.renberio.ultradronenew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.LogicWiFi.LogicWiFiInterface;
import com.zenvevan.lgwifilib.LogicWiFi.lgBroadcastInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgFrameInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgH264StreamInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgRecvInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarBasicInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarDlState;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarFileInFo;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarFileNode;
import com.zenvevan.lgwifilib.LogicWiFi.lgSdCarStatusInFo;
import com.zenvevan.utils.MediaScannerNotifier;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.symasdcard.ScanAdapter;
import com.renberio.symasdcard.ScanAdapter.ScanHolder;
import com.renberio.symasdcard.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Acts both as the LogicWiFi callback target and as the grid's item listener; the callbacks with
 * empty bodies leave those events unhandled on this screen.
 */
public class NewLibSdCardActivity extends Activity implements LogicWiFiInterface,
        OnItemClickListener {

    private Button selectbtn, deletebtn, scanback;
    private ImageView photoicon;
    /**
     * Static, so it is shared by every instance of this screen; onDestroy clears its memory and
     * disc caches.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private GridView scangrid;
    private ScanAdapter scanadapter;

    /**
     * Last computed transfer percentage; the cancel dialog writes it back as the item's shown
     * progress.
     */
    private float percent = 0;
    /**
     * Index of the last tapped grid item; the photo branch of onItemClick reads the item's path
     * through it.
     */
    private int currentposition = 0;
    /**
     * Set from the SCAN_PHOTO extra in onCreate; it picks the list requested, the download folder
     * scanned and the loader task run.
     */
    private boolean isPhoto = false;
    /**
     * True while select mode is on; taps on items in mode 1 or 3 then toggle selection instead of
     * opening dialogs or viewers.
     */
    private boolean isSelect = false;
    private int screenWidth = 0, screenHeight = 0;

    /**
     * Item from the last accepted tap; FileType 3 progress callbacks update it, so it has to be
     * set before such a transfer reports.
     */
    private ScanImage currentfile;
    /**
     * Message codes that mHandler dispatches on.
     */
    private static final int DOWNLOAD = 17;
    private static final int REFRESH = 18;
    private static final int PERCENT = 19;
    private static final int FINISHDOWNLOAD = 20;

    /**
     * The listeners compare the dialog index, so the order matters: index 0 here is cancel, and
     * index 1 in clickvloaded is Download.
     */
    private final String[] clickfunc = {"Cancel Download", "Return"};
    private final String[] clickvloaded = {"Demand", "Download", "Return"};
    /**
     * Set when a video download starts and cleared at 100 percent or when a mode 3 item is tapped;
     * while set, onItemClick refuses every tap.
     */
    private boolean isDownLoading = false;

    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
    /**
     * Items picked in select mode, in tap order; the delete dialog acts on it and cancelSelect
     * empties it.
     */
    private List<ScanImage> selectfilesList = new ArrayList<ScanImage>();
    /**
     * Every item tapped, each added once; nothing in this screen removes from it.
     */
    private ArrayList<ScanImage> currentfileList = new ArrayList<ScanImage>();
    /**
     * Queue of device files still to fetch; index 0 is the one whose transfer is requested, and
     * the callbacks and handler access it under its own monitor.
     */
    private ArrayList<lgSdCarFileNode> SdFileList = new ArrayList<lgSdCarFileNode>();
    /**
     * Nodes whose transfer finished; only its size is read, as the number of newest local files
     * the loaders examine.
     */
    private ArrayList<lgSdCarFileNode> mLocalList = new ArrayList<lgSdCarFileNode>();

    public static final String SCAN_PHOTO = "photTag";
    private boolean isdownloaded = false;

    /**
     * Created with no looper argument, so it handles messages on the thread that built the
     * activity; msg.what selects one of the four codes.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // REFRESH reruns the loader that matches the screen's mode.
                case REFRESH: {
                    isdownloaded = true;
                    if (isPhoto) {
                        new AsyncLoadedPhotoImage().execute();
                    } else {
                        new AsyncLoadedVideoThumbImage().execute();
                    }
                    break;
                }

                case PERCENT: {
                    scanadapter.notifyDataSetChanged();
                    break;
                }
                case FINISHDOWNLOAD: {
                    scanadapter.refreshadapter();
                    break;
                }
                // DOWNLOAD requests the queue head as the callbacks do: FileType 1 as a full file
                // and FileType 2 as a recording thumbnail, with other types not requested.
                case DOWNLOAD: {
                    synchronized (SdFileList) {
                        if (SdFileList.size() > 0) {
                            isdownloaded = false;
                            lgSdCarFileNode NodeReq = SdFileList.get(0);
                            if (NodeReq.FileType == 1) {
                                mLogicWiFi.SdCarFileDownloadStart(NodeReq.FileName);
                            } else if (NodeReq.FileType == 2) {
                                mLogicWiFi.SdCarRecordThumbnail(NodeReq.FileName);
                            }
                        }
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * Order matters here: views are found and the screen size read before initlayout uses them,
     * and the listener is set before the list request so the reply can reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.filesphoto);
        this.selectbtn = findViewById(R.id.select);
        this.deletebtn = findViewById(R.id.delete);
        this.scanback = findViewById(R.id.back);
        this.photoicon = findViewById(R.id.photoicon);
        this.scangrid = findViewById(R.id.photo_files_grid_view);
        screenWidth = lgUtil.getW(this);
        screenHeight = lgUtil.getH(this);
        initlayout();
        mLogicWiFi.Interface = this;
        this.isPhoto = getIntent().getBooleanExtra(SCAN_PHOTO, true);
        // The list is requested only when IsConnect() returns 1; protocol 3 also needs control
        // privilege, while protocol versions below 3 need no privilege check.
        if (mLogicWiFi.IsConnect() == 1) {
            // 0 requests the photo list, 1 the video list
            if (((mLogicWiFi.Protocol() == 3) && mLogicWiFi.IsCtrlPrivilege()) || (mLogicWiFi.Protocol() < 3))
                this.mLogicWiFi.GetSdCarPathInfo(isPhoto ? (byte) 0 : (byte) 1);
        }
        scanadapter = new ScanAdapter(this);
        this.selectbtn.setOnClickListener(new SelectListener());
        this.deletebtn.setOnClickListener(new DeleteListener());
        this.scangrid.setAdapter(scanadapter);
        scangrid.setOnItemClickListener(this);

    }

    /**
     * Places views by fractions of the screen. On 1920x1080 the icon is 151x108 at (124,118) and
     * the back button is 122x75 ending at 93.5 percent of the width. The delete and select
     * buttons, each 176 wide, sit to its left, with a gap of one button height before each.
     */
    private void initlayout() {

        // screenHeight / 10 is integer division, so both 1080 and 1085 give 108.
        LayoutParams layoutParams = new LayoutParams((int) (1.4 * (screenHeight / 10)),
                screenHeight / 10);
        layoutParams.setMargins((int) (0.065 * screenWidth), (int) (0.11 * screenHeight), 0, 0);
        photoicon.setBackgroundResource(R.drawable.photoicon);
        photoicon.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (0.07 * screenHeight * 1.626), (int) (0.07 * screenHeight));
        // The left margin is the right edge at 0.935 of the width minus the button width: 1795.2 -
        // 122.9 gives 1672 on 1920x1080.
        layoutParams.setMargins((int) (0.935 * screenWidth - 0.07 * screenHeight * 1.626), (int) (0.13 * screenHeight), 0, 0);
        scanback.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (0.07 * screenHeight * 2.3287), (int) (0.07 * screenHeight));
        // Each button further left subtracts the widths to its right plus a gap of 0.07 of the
        // height: 1795.2 - 122.9 - 75.6 - 176.1 gives 1420 for delete on 1920x1080.
        layoutParams.setMargins((int) (0.935 * screenWidth - 0.07 * screenHeight * 1.626 - 0.07 * screenHeight
                - 0.07 * screenHeight * 2.3287), (int) (0.13 * screenHeight), 0, 0);
        deletebtn.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams((int) (0.07 * screenHeight * 2.3287), (int) (0.07 * screenHeight));
        // Select repeats the step once more: 1420.6 - 75.6 - 176.1 gives 1168 on 1920x1080.
        layoutParams.setMargins(
                (int) (0.935 * screenWidth - 0.07 * screenHeight * 1.626 - 0.07 * screenHeight - 0.07 * screenHeight * 2.3287 - 0.07 * screenHeight - 0.07 * screenHeight * 2.3287),
                (int) (0.13 * screenHeight), 0, 0);
        selectbtn.setLayoutParams(layoutParams);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The grid takes 65 percent of the height and the width less a 6.5 percent margin on each
        // side, 702 by 1670 on 1920x1080. Its top is one and a half button heights below the
        // button row's top, at 253.
        params.height = (int) (0.65 * screenHeight);
        params.width = (int) (screenWidth - screenWidth * 0.065 * 2);
        params.setMargins((int) (0.065 * screenWidth),
                (int) (0.13 * screenHeight + 0.07 * screenHeight * 1.5), 0, 0);
        // Spacing is 2 percent of the height, 21 pixels at 1080.
        scangrid.setHorizontalSpacing((int) (0.6 * screenHeight / 30));
        scangrid.setVerticalSpacing((int) (0.6 * screenHeight / 30));
        scangrid.setLayoutParams(params);
    }

    /**
     * Each call starts a new loader task, whose results reach the adapter through addFiles.
     */
    private void updateLocalImage() {
        if (isPhoto) {
            new AsyncLoadedPhotoImage().execute();
        } else {
            new AsyncLoadedVideoThumbImage().execute();
        }
    }

    @Override
    public void CallbackSdCarState(lgSdCarStatusInFo ResInFo) {

    }

    /**
     * Collects list batches into SdFileList and starts the first transfer once the list looks
     * complete. An Even of 0 or 1 drops both lists before appending, so a new listing replaces the
     * old one. A null info or an empty batch is ignored.
     */
    @Override
    public void CallbackSdCarFileInFo(lgSdCarFileInFo SdFileInfo) {
        if ((SdFileInfo != null) && (SdFileInfo.NodeList.length > 0)) {
            synchronized (SdFileList) {
                if ((SdFileInfo.Even == 1) || (SdFileInfo.Even == 0)) {
                    // Here the mLocalList lock is taken while the SdFileList lock is held.
                    synchronized (mLocalList) {
                        mLocalList.clear();
                    }
                    SdFileList.clear();
                }
                for (int f = 0; f < SdFileInfo.NodeList.length; f++) {
                    SdFileList.add(SdFileInfo.NodeList[f]);
                }
            }
            // Completeness is judged per batch. With AllCount 5 sent as one batch of 5, the head
            // is requested here; batches of 3 and 2 never match 5, so then only an Even of 3 or 4
            // starts it.
            if ((SdFileInfo.Even == 4) || (SdFileInfo.Even == 3)||(SdFileInfo.NodeList.length==SdFileInfo.AllCount)) {
                synchronized (SdFileList) {
                    // Only the head is requested; CallbackSdCarDlState advances the queue when
                    // that transfer ends.
                    if (SdFileList.size() > 0) {
                        isdownloaded = false;
                        lgSdCarFileNode NodeReq = SdFileList.get(0);
                        if (NodeReq.FileType == 1) {
                            mLogicWiFi.SdCarFileDownloadStart(NodeReq.FileName);
                        } else if (NodeReq.FileType == 2) {
                            mLogicWiFi.SdCarRecordThumbnail(NodeReq.FileName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void CallbackSdCarBasicInFo(lgSdCarBasicInFo basicInfo) {
    }

    /**
     * Has two independent parts: FileType 3 reports drive the tapped item's progress bar, and an
     * Even of 3 or 4, for any FileType, advances the queue.
     */
    @Override
    public void CallbackSdCarDlState(lgSdCarDlState dlInfo) {
        if (dlInfo.FileType == 3) {
            // A negative Even resets the shown progress to 0 and leaves the load mode as it was.
            if (dlInfo.Even < 0) {
                currentfile.setLoadProgress(0);
            } else {
                // The float factor avoids integer division: 1536 of 2048 bytes gives 0.75 * 100 =
                // 75, where integer math would give 0.
                this.percent = dlInfo.RecvSize * 1.0f / dlInfo.FileSize * 100;
                currentfile.setLoadProgress((int) percent);
                // At 100 percent the item becomes mode 3 and taps are allowed again. A
                // MediaScannerNotifier is then built for the saved video's path.
                if (percent >= 100) {
                    currentfile.setLoadProgress((int) percent);
                    currentfile.setLoadmode(3);
                    isDownLoading = false;
                    new MediaScannerNotifier(this, mLogicWiFi.SdRecordDlPath + currentfile.getFileName());
                }
                scanadapter.notifyDataSetChanged();
            }
        }
        // Even 3 or 4 ends the current transfer. The head moves to mLocalList, whose size sets how
        // many newest local files the loaders list. Then the next head is requested.
        if ((dlInfo.Even == 3) || (dlInfo.Even == 4)) {
            // Reading and removing index 0 happen under one lock, so two completions cannot
            // dequeue the same node.
            lgSdCarFileNode NodeReq = null;
            synchronized (SdFileList) {
                if (SdFileList.size() > 0) {
                    NodeReq = SdFileList.get(0);
                    SdFileList.remove(0);
                }
            }
            if (NodeReq != null) {
                synchronized (SdFileList) {
                    mLocalList.add(NodeReq);
                    if(isPhoto){
                        new AsyncLoadedPhotoImage().execute();
                    }else{
                        new AsyncLoadedVideoThumbImage().execute();
                    }
                }
            }
            // Requests the new head, if any; an empty queue ends the chain until another listing
            // arrives.
            synchronized (SdFileList) {
                if (SdFileList.size() > 0) {
                    isdownloaded = false;
                    NodeReq = SdFileList.get(0);
                    if (NodeReq.FileType == 1) {
                        mLogicWiFi.SdCarFileDownloadStart(NodeReq.FileName);
                    } else if (NodeReq.FileType == 2) {
                        mLogicWiFi.SdCarRecordThumbnail(NodeReq.FileName);
                    }
                }
            }
        }
    }

    @Override
    public void CallbackConnectState(int ConnectMode) {

    }

    @Override
    public void CallbackUpgrade(int CurrentProgress, int State) {

    }

    @Override
    public void CallbackCapturePhoto(String PhotoReq)

    {

    }

    @Override
    public void CallbackStream(lgFrameInFo FrameInFo, byte[] data) {
    }

    @Override
    public void CallbackRecYuv(byte[] Filename, int w, int h) {

    }

    @Override
    public void CallbackH264Stream(lgH264StreamInFo VideoInfo, byte[] QosData) {

    }

    @Override
    public void CallbackParameters(lgRecvInFo[] ResInFo) {
    }

    @Override
    public void CallbackBroadcastInFo(lgBroadcastInFo BdInfo) {

    }

    /**
     * Toggles one item in or out of selectfilesList, shows or hides its check icon, and tells the
     * adapter the position as a string such as "4". The passed adapter replaces the field. Delete
     * is enabled exactly while at least one item is selected.
     */
    public void selectItemClick(ScanHolder tag, ScanAdapter scanadapter,
                                int Position) {
        this.scanadapter = scanadapter;
        ScanImage scimage = this.scanadapter.getItem(Position);
        if (selectfilesList.contains(scimage)) {
            tag.selecticon.setVisibility(View.GONE);
            this.scanadapter.delNumber(Position + "");
            selectfilesList.remove(scimage);
        } else {
            tag.selecticon.setVisibility(View.VISIBLE);
            this.scanadapter.addNumber(Position + "");
            selectfilesList.add(scimage);
        }
        if (selectfilesList.size() != 0) {
            this.deletebtn.setBackgroundResource(R.drawable.deletepress);
            this.deletebtn.setEnabled(true);
        } else {
            this.deletebtn.setBackgroundResource(R.drawable.deleteoff);
            this.deletebtn.setEnabled(false);
        }
    }

    /**
     * Dispatches a tap by load mode: 1 offers the download dialog, 2 the cancel dialog, and 3
     * opens the file. In select mode, taps on items in mode 1 or 3 toggle selection instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isDownLoading) {
            Toast.makeText(this, "The last video have not download,please Waiting for a moment..", Toast.LENGTH_SHORT).show();
            return;
        }
        currentposition = position;
        currentfile = scanadapter.getItem(position);
        if (!currentfileList.contains(scanadapter.getItem(position))) {
            currentfileList.add(scanadapter.getItem(position));
        }
        if (currentfile.getLoadmode() == 1) {
            if (isSelect) {
                selectItemClick((ScanHolder) view.getTag(), scanadapter, position);
            } else {
                AlertDialog.Builder builder = new Builder(this)
                        .setTitle("Options");
                builder.setItems(clickvloaded, downloaded);
                builder.create().show();
            }
        } else if (currentfile.getLoadmode() == 2) {
            AlertDialog.Builder builder = new Builder(this);
            builder.setTitle("Options");
            builder.setItems(clickfunc, downloading);
            builder.show();
        } else if (currentfile.getLoadmode() == 3) {
            // Tapping an item already on the phone clears the download guard.
            isDownLoading = false;
            if (isSelect) {
                selectItemClick((ScanHolder) view.getTag(), scanadapter, position);
            } else {
                // A non-null video path marks a video, played from SdRecordDlPath plus its name;
                // otherwise the item's photo path is passed to ScanImageActivity.
                if (this.currentfile.getVideoPath() != null) {
                    String path = this.mLogicWiFi.SdRecordDlPath + this.currentfile.getFileName();
                    Intent intent = new Intent(this, MyVideoPlayer.class);
                    intent.putExtra(MyVideoPlayer.VIDEO_URL, path);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ScanImageActivity.class);
                    intent.putExtra("path", scanadapter.getItem(currentposition).getPhotoPath());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Only index 1, Download, acts, and only on the video screen. It marks the item as downloading
     * at 0 percent, sets the guard that blocks taps, and asks the device for the file. Demand and
     * Return just close the dialog.
     */
    private DialogInterface.OnClickListener downloaded = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 1) {
                if (!isPhoto) {
                    isDownLoading = true;
                    currentfile.setLoadmode(2);
                    currentfile.setLoadProgress(0);
                    scanadapter.refreshadapter();
                    mLogicWiFi.SdCarFileDownloadStart(currentfile.getFileName());
                }
            }

        }
    };
    /**
     * Index 0, Cancel Download, returns an item still in mode 2 to mode 1 and shows the last
     * computed percent; Return does nothing.
     */
    private DialogInterface.OnClickListener downloading = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0 && currentfile.getLoadmode() == 2) {
                currentfile.setLoadmode(1);
                currentfile.setLoadProgress((int) percent);
                scanadapter.refreshadapter();
            }

        }
    };

    /**
     * Leaves select mode and empties the selection. Both buttons are shown as off, and delete is
     * disabled.
     */
    public void cancelSelect() {
        isSelect = false;
        selectbtn.setBackgroundResource(R.drawable.selectoff);
        deletebtn.setBackgroundResource(R.drawable.deleteoff);
        deletebtn.setEnabled(false);
        selectfilesList.clear();
    }

    /**
     * Clears the static ScanAdapter.picList and both image caches, so the next screen starts from
     * an empty list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScanAdapter.picList.clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
        // The screen shown again may already have set itself as the listener.
        if (mLogicWiFi.Interface == this) mLogicWiFi.Interface = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wired to the button labelled Yes. The adapter drops the selected items first, and an empty
     * selection stops after that. Each selected name is then sent to DeleteSdCarFile on the
     * device. Local copies are removed too: for a video the file and its thumbnail in
     * SdRecordDlPath, for a photo the file in SdPhotoDlPath.
     */
    private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            scanadapter.deleteFiles(selectfilesList);
            if (selectfilesList.isEmpty()) {
                return;
            }
            for (int o = 0; o < selectfilesList.size(); o++) {
                mLogicWiFi.DeleteSdCarFile(selectfilesList.get(o).getFileName());
            }
            for (ScanImage img : selectfilesList) {
                if (img.getVideoPath() != null) {
                    String deletepath = img.getFileName();
                    File file = new File(
                            mLogicWiFi.SdRecordDlPath + deletepath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The thumbnail is the video's name plus ".jpg": "clip.mp4" has "clip.mp4.jpg",
                    // and "a.b.avi" has "a.b.avi.jpg".
                    deletepath = deletepath + ".jpg";
                    file = new File(mLogicWiFi.SdRecordDlPath + deletepath);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    String deletepath = img.getFileName();
                    File file = new File(
                            mLogicWiFi.SdPhotoDlPath + deletepath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // Select mode ends here; if the grid is now empty, select is disabled as well, so
            // neither button can be used.
            cancelSelect();
            if (scanadapter.getCount() == 0) {
                selectbtn.setBackgroundResource(R.drawable.selectoff);
                deletebtn.setBackgroundResource(R.drawable.deleteoff);
                selectbtn.setEnabled(false);
                deletebtn.setEnabled(false);
            }

        }
    };

    /**
     * The first press enters select mode; the second clears the adapter and leaves select mode.
     */
    private class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!isSelect) {
                isSelect = true;
                selectbtn.setBackgroundResource(R.drawable.selectpress);
            } else {
                scanadapter.clear();
                cancelSelect();
            }
        }
    }

    /**
     * Lists the record download folder on a worker thread and publishes one ScanImage for each
     * thumbnail among the newest files. It returns true only if it found at least one .jpg, which
     * enables the select button.
     */
    class AsyncLoadedVideoThumbImage extends AsyncTask<Object, ScanImage, Boolean> {
        @Override
        protected Boolean doInBackground(Object... arg0) {
            boolean flag = false;
            File[] filelist = new File(mLogicWiFi.SdRecordDlPath).listFiles();
            // null when the folder can't be listed
            if (filelist == null || filelist.length == 0) {
                return flag;
            }
            // Sorts newest first: f1 at 100 and f2 at 200 give a diff of 100 and return 1, which
            // puts f1 after f2. Comparing the long diff by its sign avoids a cast to int, which
            // could flip the sign for large gaps.
            Arrays.sort(filelist, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    long diff = f2.lastModified() - f1.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // Only the first mLocalList.size() entries of the sorted listing (all, when it holds
            // fewer) are examined, meaning the most recently modified files.
            for (int i = 0; i < mLocalList.size() && i < filelist.length; i++) {
                if (filelist[i].isFile()) {
                    File file = filelist[i];
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        flag = true;
                        String path = file.getAbsolutePath();
                        // Strips the last extension to get the video's name, so "clip.mp4.jpg"
                        // becomes "clip.mp4".
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        File f = new File(mLogicWiFi.SdRecordDlPath + fileName);
                        // A video already on the phone is shown as mode 3 at 100 percent; a
                        // thumbnail alone is shown as mode 1 at 0.
                        if (f.exists()) {
                            publishProgress(new ScanImage(path, mLogicWiFi.SdRecordDlPath + fileName, fileName, 3, 100));
                        } else {
                            publishProgress(new ScanImage(path, mLogicWiFi.SdRecordDlPath + fileName, fileName, 1, 0));
                        }
                    }
                }
            }
            return flag;
        }

        @Override
        public void onProgressUpdate(ScanImage... images) {
            for (ScanImage image : images) {
                scanadapter.addFiles(image);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no thumbnails, select and delete both stay disabled.
            if (!result) {
                deletebtn.setEnabled(false);
                selectbtn.setEnabled(false);
            } else {
                selectbtn.setBackgroundResource(R.drawable.selectoff);
                selectbtn.setEnabled(true);
            }

        }

    }

    /**
     * Runs the same newest-first scan over SdPhotoDlPath, limited to mLocalList.size() entries.
     * Each .jpg is treated as a complete photo and published as mode 3 at 100 percent, with null
     * as its video path.
     */
    class AsyncLoadedPhotoImage extends AsyncTask<Object, ScanImage, Boolean> {

        @Override
        protected Boolean doInBackground(Object... arg0) {
            boolean flag = false;
            File[] filelist = new File(mLogicWiFi.SdPhotoDlPath)
                    .listFiles();
            if (filelist == null || filelist.length == 0) {
                return flag;
            }
            Arrays.sort(filelist, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    long diff = f2.lastModified() - f1.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            for (int i = 0; i < mLocalList.size() && i < filelist.length; i++) {
                if (filelist[i].isFile()) {
                    File file = filelist[i];
                    String fileName = file.getName();
                    if (fileName.endsWith(".jpg")) {
                        flag = true;
                        String path = file.getAbsolutePath();
                        publishProgress(new ScanImage(path, null, fileName, 3, 100));
                        // A MediaScannerNotifier is built for each listed photo, on the worker
                        // thread.
                        new MediaScannerNotifier(NewLibSdCardActivity.this, mLogicWiFi.SdPhotoDlPath + fileName);
                    }
                }
            }
            return flag;
        }

        @Override
        public void onProgressUpdate(ScanImage... images) {
            for (ScanImage image : images) {
                scanadapter.addFiles(image);
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                deletebtn.setEnabled(false);
                selectbtn.setEnabled(false);
            } else {
                selectbtn.setBackgroundResource(R.drawable.selectoff);
                selectbtn.setEnabled(true);
            }
        }
    }

    /**
     * Asks for confirmation. deletelistener sits on the negative button, labelled Yes, and No
     * closes the dialog with no action.
     */
    private class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder adb = new AlertDialog.Builder(
                    NewLibSdCardActivity.this);
            adb.setTitle("Are you sure to delete the selected file?");
            adb.setNegativeButton("Yes", deletelistener);
            adb.setPositiveButton("No", null);
            adb.create().show();
        }
    }

    /**
     * Handles the back view by id: it finishes the screen with a slide-down transition, and other
     * ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
        }
    }

}
