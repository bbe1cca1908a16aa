/*
 * Shows a grid of either local photos or local recorded videos, chosen by an intent flag, and lets
 * the user open, select, delete or media-scan them. onCreate picks a folder by SDK level and mode,
 * then starts AsyncLoadedVideo. That task decodes downsampled thumbnails off the main thread and
 * publishes them to LocalScanAdapter. In video mode a thumbnail is published only once it is
 * paired by name with a video file, and the video path is recorded in videolisttrue in the same
 * order, so grid positions map to video paths. Item clicks, the delete dialog and the media-scan
 * handler all read and reset the shared selection lists and isSelect flag.
 */
package com.renberio.ultradronenew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevan.utils.MediaScannerNotifier;
import com.renberio.symasdcard.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalScanImageActivity extends Activity {
    /**
     * Set in onCreate before initLayout runs, and initLayout sizes every view from them, so that
     * order must hold.
     */
    private int X = 0, Y = 0;
    private Button fileback, delete, select, addSnapshot;
    private ImageView photoicon;
    private boolean isSelect = false;
    private GridView grid;
    /**
     * Thumbnails picked in select mode. In video mode each click adds or removes one entry here
     * and one in selectVideoLs together, so equal indices in the two lists refer to the same item.
     */
    private List<ScanImage> selectFileLs = new ArrayList<>();
    /**
     * Video mode only: decoded thumbnail candidates held back from the grid until the pairing pass
     * matches them to a video.
     */
    private List<ScanImage> photolist = new ArrayList<>();
    /**
     * Every .mp4 or .mov path found in the folder, whether or not a thumbnail exists for it.
     */
    private List<String> videolist = new ArrayList<>();
    /**
     * Only videos that were paired with a thumbnail, appended just before that thumbnail is
     * published. Item clicks therefore index this list by grid position.
     */
    private List<String> videolisttrue = new ArrayList<>();
    private List<String> selectVideoLs = new ArrayList<>();
    private LocalScanAdapter saImageItems;
    String path = "";
    /**
     * One Intent reused for every item click; its target class and extras are overwritten each
     * time.
     */
    Intent intent = new Intent();
    private ScanImage loadimg;
    public static String videopath;
    private boolean isLocalPhoto = false;
    private Context context;
    private boolean isCopy = false;
    /**
     * Message code that links MediaScannerNotifier completions to mHandler.
     */
    private static final int UPDATE = 0x0111;

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread even when a scan completes elsewhere. Each UPDATE re-enables download status,
     * refreshes the grid, shows a toast and leaves select mode.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:
                    addSnapshot.setBackgroundResource(R.drawable.down_nor);
                    saImageItems.isDownloadStatus = true;
                    saImageItems.notifyDataSetChanged();
                    Toast.makeText(LocalScanImageActivity.this, "Copied successfully", Toast.LENGTH_SHORT).show();
                    cancelSelect();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filesphoto);
        fileback = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        select = findViewById(R.id.select);
        addSnapshot = findViewById(R.id.download);

        photoicon = findViewById(R.id.photoicon);
        grid = findViewById(R.id.photo_files_grid_view);
        X = lgUtil.getW(this);
        Y = lgUtil.getH(this);
        initLayout();
        context = this;
        // Defaults to photo mode when the caller passes no flag.
        isLocalPhoto = getIntent().getBooleanExtra(FilesActivity.ISLOCALPHOTO, true);
        // Above Q the app's own external Pictures or Movies folder is used. Below that,
        // FileManageSys supplies the folders. If getExternalFilesDir returns null, path keeps its
        // empty default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (isLocalPhoto) {
                photoicon.setBackgroundResource(R.drawable.photoicon);
                File secondDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (secondDir != null) {
                    path = secondDir.getAbsolutePath() + "/";
                }
            } else {
                photoicon.setBackgroundResource(R.drawable.recordicon);
                File secondDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                if (secondDir != null) {
                    path = secondDir.getAbsolutePath() + "/";
                }
            }
        } else {
            if (isLocalPhoto) {
                photoicon.setBackgroundResource(R.drawable.photoicon);
                path = FileManageSys.get_snapshot_path();
            } else {
                photoicon.setBackgroundResource(R.drawable.recordicon);
                path = FileManageSys.get_record_path();
            }
        }
        // Safe to start before saImageItems is assigned, because onProgressUpdate runs on the main
        // thread only after onCreate has returned.
        new AsyncLoadedVideo().execute();
        fileback.setOnClickListener(new BackListener());
        delete.setOnClickListener(new DeleteListener());
        select.setOnClickListener(new SelectListener());
        addSnapshot.setOnClickListener(new CopyClickListener());
        saImageItems = new LocalScanAdapter(this);
        grid.setAdapter(saImageItems);
        grid.setOnItemClickListener(new MyItemClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid when returning from the viewer or player.
        saImageItems.notifyDataSetChanged();
    }

    private void initLayout() {
        // Buttons share height w. Example with Y = 1000: w = 70, so fileback is 113.82 wide at
        // X*0.935 - 113.82.
        int w = (int) (Y * 0.07);
        lgUtil.setLayout(X * 0.065, Y * 0.03, (Y / 10) * 1.4, (Y / 10), photoicon);
        lgUtil.setLayout(X * 0.935 - w * 1.626f, (int) (Y * 0.05), w * 1.626, w, fileback);
        lgUtil.setLayout((X * 0.935 - w * 1.626f) - ((w / 2) + w * 1.51) * 2, (int) (Y * 0.05), w * 1.51, w, delete);
        // Each step left is w/2 + 1.51w. With w = 70 that is 35 + 105.7 = 140.7, so select sits
        // one step left of fileback, delete two and addSnapshot three.
        lgUtil.setLayout((X * 0.935 - w * 1.626f) - (w / 2 + w * 1.51), (int) (Y * 0.05), w * 1.51, w, select);
        lgUtil.setLayout((X * 0.935 - w * 1.626f) - (w / 2 + w * 1.51) * 3, (int) (Y * 0.05), w * 1.51, w, addSnapshot);

        // The grid spans the width minus the 6.5% side margins and 65% of Y in height. Its top
        // margin of Y*0.19 places it below the button row. Spacing is Y*0.02, or 20 with Y = 1000.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (X - X * 0.065 * 2), (int) (Y * 0.65));
        params.setMargins((int) (X * 0.065), (int) ((Y * 0.05 + Y * 0.07 * 2)), 0, 0);
        grid.setHorizontalSpacing((int) (Y * 0.6 / 30));
        grid.setVerticalSpacing((int) (Y * 0.6 / 30));
        grid.setLayoutParams(params);
    }

    class AsyncLoadedVideo extends AsyncTask<Object, ScanImage, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            Bitmap bitmap;
            BitmapFactory.Options options;
            boolean isFind = false;
            // Creates the folder if needed. An unreadable folder makes listFiles return null,
            // which ends the task as "nothing found".
            File photoDir = new File(path);
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File files[] = photoDir.listFiles();
            if (files == null) {
                return false;
            }
            // Sorts newest first. It compares the sign of the long difference rather than casting
            // it to int. Example: o2 at 2000 and o1 at 1000 give diff 1000, so 1 is returned and
            // o1 sorts after o2.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long diff = o2.lastModified() - o1.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            File files1[] = null;
            // This block runs in both modes above Q. In photo mode path is this same Pictures
            // folder, already created at the top, so the early return does not fire.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Video thumbnails are stored in the pictures directory
                File secondDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String path2 = null;
                if (secondDir != null) {
                    path2 = secondDir.getAbsolutePath() + "/";
                }
                File photoDir1 = new File(path2);
                if (!photoDir1.exists()) {
                    photoDir1.mkdirs();
                    // A freshly created folder holds no thumbnails, so the task stops and reports
                    // nothing found.
                    return false;
                }
                files1 = photoDir1.listFiles();
                if (files1 == null) {
                    return false;
                }
                Arrays.sort(files1, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        long diff = o2.lastModified() - o1.lastModified();
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
            // isFind becomes true in photo mode for each decoded image. In video mode it becomes
            // true only for a successful pairing below.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String name = files[i].getName();
                    if (!isLocalPhoto) {
                        if (name.endsWith(".mp4") || name.endsWith(".mov")) {
                            String path = files[i].getAbsolutePath();
                            videolist.add(path);
                        }
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            if (files1 == null) {
                                return false;
                            }
                            for (int j = 0; j < files1.length; j++) {
                                String path1 = files1[j].getAbsolutePath();
                                String picName = path1.substring(path1.lastIndexOf("/") + 1);
                                // Thumbnail "Video<name>.jpg" belongs to video "<name>.<ext>"
                                if (picName.startsWith("Video")) {
                                    // Takes the text after the last "o" up to the first dot.
                                    // Example: "Video123.jpg" has its last "o" at index 4, giving
                                    // substring(5, 8) = "123". That matches video "123.mp4", whose
                                    // part before the dot is "123".
                                    int index = picName.lastIndexOf("o");
                                    index = index + 1;
                                    picName = picName.substring(index, picName.indexOf("."));
                                    index = name.indexOf(".");
                                    if (picName.equals(name.substring(0, index))) {
                                        options = new BitmapFactory.Options();
                                        // inSampleSize 2 decodes at half width and half height, a
                                        // quarter of the pixels, to limit memory across many
                                        // thumbnails.
                                        options.inSampleSize = 2;
                                        bitmap = BitmapFactory.decodeFile(path1, options);
                                        if (bitmap != null) {
                                            ScanImage loadimgs = new ScanImage(path1, bitmap);
                                            photolist.add(loadimgs);
                                        }
                                        // Stops at the first matching thumbnail, so each video
                                        // file adds at most one candidate here.
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Below Q thumbnails are .jpg files in the same folder as the videos.
                            // Every decodable .jpg becomes a candidate; pairing happens later.
                            if (name.endsWith(".jpg")) {
                                String path1 = files[i].getAbsolutePath();
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                bitmap = BitmapFactory.decodeFile(path1, options);
                                if (bitmap != null) {
                                    ScanImage loadimgs = new ScanImage(path1, bitmap);
                                    photolist.add(loadimgs);
                                }
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            String path1 = files[i].getAbsolutePath();
                            String picNameI = path1.substring(path1.lastIndexOf("/") + 1);
                            // Above Q photos and video thumbnails share the Pictures folder, so
                            // only files named with the "Picture" prefix count as photos.
                            if (picNameI.startsWith("Picture")) {
                                if (name.endsWith(".jpg")) {
                                    options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    bitmap = BitmapFactory.decodeFile(path1, options);
                                    if (bitmap == null) {
                                        continue;
                                    }
                                    ScanImage loadimgs = new ScanImage(path1, bitmap);
                                    // Photos go to the grid straight away. Skipped or undecodable
                                    // files use continue, so they never set isFind.
                                    publishProgress(loadimgs);
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            if (name.endsWith(".jpg")) {
                                String path1 = files[i].getAbsolutePath();
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                bitmap = BitmapFactory.decodeFile(path1, options);
                                if (bitmap == null) {
                                    continue;
                                }
                                ScanImage loadimgs = new ScanImage(path1, bitmap);
                                publishProgress(loadimgs);
                            } else {
                                continue;
                            }
                        }

                        isFind = true;
                    }
                }
            }
            if (!isLocalPhoto) {
                for (String Sv : videolist) {
                    // Drops the four-character extension from both paths. Below Q, "/dir/abc.mp4"
                    // and "/dir/abc.jpg" both become "/dir/abc" and pair. Above Q the folders
                    // differ, so only the file names are compared, after stripping the "Video"
                    // prefix as above.
                    String videoName = Sv.substring(0, Sv.length() - 4);
                    for (ScanImage lv : photolist) {
                        String photoName = lv.getFileName().substring(0, lv.getFileName().length() - 4);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (videoName.equals(photoName)) {
                                // Adding the video before publishing its thumbnail keeps
                                // videolisttrue in the same order as the grid items.
                                videolisttrue.add(Sv);
                                publishProgress(lv);
                                isFind = true;
                                break;
                            }
                        } else {
                            photoName = photoName.substring(photoName.lastIndexOf("/") + 1);
                            if (photoName.startsWith("Video")) {
                                photoName = photoName.substring(photoName.lastIndexOf("o") + 1);
                                if (videoName.substring(videoName.lastIndexOf("/") + 1).equals(photoName)) {
                                    videolisttrue.add(Sv);
                                    publishProgress(lv);
                                    isFind = true;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            return isFind;
        }

        @Override
        public void onProgressUpdate(ScanImage... loadimgs) {
            // Runs on the UI thread, so adding to the adapter here is allowed.
            for (ScanImage sa : loadimgs) {
                saImageItems.addPhoto(sa);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // In video mode false also covers videos that exist but have no matching thumbnail.
            if (!result) {
                if (isLocalPhoto) {
                    Toast.makeText(LocalScanImageActivity.this, "No Photo", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LocalScanImageActivity.this, "No Video", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Select mode can only be entered when the grid has items. A second press leaves it.
            if (!isSelect) {
                if (saImageItems.getCount() != 0) {
                    isSelect = true;
                    select.setBackgroundResource(R.drawable.selectpress);

                }
            } else {
                cancelSelect();
            }
        }
    }

    /**
     * Shared exit from select mode, used by the select button and after a media-scan completes.
     * removeAll on a list itself empties it. The lists are emptied only when the adapter has
     * items.
     */
    private void cancelSelect() {
        isSelect = false;
        select.setBackgroundResource(R.drawable.selectoff);
        delete.setBackgroundResource(R.drawable.deleteoff);
        if (saImageItems.getCount() != 0) {
            saImageItems.clear();
            selectFileLs.removeAll(selectFileLs);
            selectVideoLs.removeAll(selectVideoLs);
        }
    }

    class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isSelect) {

                // Select mode is required. Without any selection, a prompt is shown instead of the
                // dialog.
                delete.setBackgroundResource(R.drawable.delete_bg);
                if (selectFileLs.isEmpty()) {
                    if (isLocalPhoto) {
                        Toast.makeText(LocalScanImageActivity.this, "Select Photo", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LocalScanImageActivity.this, "Select Video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(LocalScanImageActivity.this)
                            .setTitle("Are you sure to delete the selected file?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // In video mode selectFileLs holds the selected thumbnails and
                                    // selectVideoLs holds the matching video paths. Both the
                                    // thumbnail files and the videos are deleted.
                                    saImageItems.deletePhoto(selectFileLs);
                                    // File.delete results are ignored. Each path is passed to
                                    // updateGallery so the media store re-reads it.
                                    for (ScanImage sa : selectFileLs) {
                                        File file = new File(sa.getFileName());
                                        file.delete();
                                        updateGallery(file.getAbsolutePath());
                                    }

                                    selectFileLs.removeAll(selectFileLs);
                                    // Removing deleted videos from videolisttrue keeps its
                                    // positions in line with the items the adapter still shows.
                                    for (String st : selectVideoLs) {
                                        if (videolisttrue.contains(st)) {
                                            videolisttrue.remove(st);
                                        }
                                    }
                                    for (String st : selectVideoLs) {
                                        File file = new File(st);
                                        file.delete();
                                        updateGallery(file.getAbsolutePath());
                                    }

                                    selectVideoLs.removeAll(selectVideoLs);
                                    // Leaves select mode by hand instead of calling cancelSelect,
                                    // because the lists are already empty.
                                    isSelect = false;
                                    select.setBackgroundResource(R.drawable.selectoff);
                                    delete.setBackgroundResource(R.drawable.deleteoff);
                                    addSnapshot.setBackgroundResource(R.drawable.down_nor);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancelling restores the delete button's active look, which
                                    // was changed to delete_bg when the dialog opened.
                                    delete.setBackgroundResource(R.drawable.deletepress);
                                }
                            }).create();
                    dialog.show();
                    // getButton is only non-null after show(), so the colours are set afterwards.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                }

            }
        }
    }

    private class MyItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // holder relies on the adapter having tagged each item view with its ViewHolder.
            saImageItems.isDownloadStatus = false;
            loadimg = saImageItems.getItemL(position);
            LocalScanAdapter.ViewHolder holder = (LocalScanAdapter.ViewHolder) v.getTag();
            if (!isLocalPhoto) {
                // Read before the select branch, so both selection and playback use the video at
                // this grid position.
                videopath = videolisttrue.get(position);
            }
            if (isSelect) {
                if (selectFileLs.contains(loadimg)) {
                    holder.checkImage.setVisibility(View.GONE);
                    // The adapter tracks checked items by position, passed as a string.
                    saImageItems.delNumber("" + position);
                    selectFileLs.remove(loadimg);
                    if (!isLocalPhoto) {
                        selectVideoLs.remove(videopath);
                    }

                } else {
                    holder.checkImage.setVisibility(View.VISIBLE);
                    saImageItems.addNumber("" + position);
                    selectFileLs.add(loadimg);
                    if (!isLocalPhoto) {
                        selectVideoLs.add(videopath);
                    }
                }
                // Download and delete are enabled only while at least one item is selected.
                if (selectFileLs.size() != 0) {
                    addSnapshot.setBackgroundResource(R.drawable.down_sel);
                    addSnapshot.setEnabled(true);
                    delete.setBackgroundResource(R.drawable.deletepress);
                    delete.setEnabled(true);
                } else {
                    addSnapshot.setBackgroundResource(R.drawable.down_nor);
                    addSnapshot.setEnabled(false);
                    delete.setBackgroundResource(R.drawable.deleteoff);
                    delete.setEnabled(false);
                }

            } else {
                // Outside select mode a click opens the item: a photo in ScanImageActivity, or a
                // video in MyVideoPlayer.
                if (isLocalPhoto) {
                    intent.setClass(LocalScanImageActivity.this, ScanImageActivity.class);
                    intent.putExtra("path", saImageItems.getItem(position));
                } else {
                    intent.setClass(LocalScanImageActivity.this, MyVideoPlayer.class);
                    intent.putExtra(MyVideoPlayer.VIDEO_URL, videopath);
                }
                startActivity(intent);
            }

        }

    }

    /**
     * Scans one path with no MIME types and an empty completion callback. It is used after
     * deletions so the system media index re-reads the path.
     */
    private void updateGallery(String filename) {
        MediaScannerConnection.scanFile(this, new String[]{
                        filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // picList is static on the adapter, so it outlives this activity unless it is cleared
        // here.
        LocalScanAdapter.picList.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    class CopyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing outside select mode. The loop finishes before any UPDATE is handled,
            // because mHandler's messages run after this click handler returns. The handler's
            // cancelSelect therefore cannot shorten the lists mid-loop.
            if (isSelect) {
                for (int i = 0; i < selectFileLs.size(); i++) {
                    if (isLocalPhoto) {
                        // Each notifier's onScanFinish posts UPDATE, so the toast and selection
                        // reset can occur once per completed scan.
                        new MediaScannerNotifier(LocalScanImageActivity.this, selectFileLs.get(i).getFileName(), new MediaScannerNotifier.ScanListener() {
                            @Override
                            public void onScanFinish() {
                                mHandler.sendEmptyMessage(UPDATE);
                            }
                        });
                    } else {
                        // selectVideoLs is added to and removed from together with
                        // selectFileLs, so index i names the video of the i-th selected thumbnail.
                        new MediaScannerNotifier(LocalScanImageActivity.this, selectVideoLs.get(i), new MediaScannerNotifier.ScanListener() {
                            @Override
                            public void onScanFinish() {
                                mHandler.sendEmptyMessage(UPDATE);
                            }
                        });

                    }
                }
            }
        }
    }
}
