/*
 * Walks the phone-side file screens under Robolectric. FilesActivity counts photos and videos in
 * the app's external Pictures and Movies folders, and each of its icons opens
 * LocalScanImageActivity with a grid of that kind. From the grid, items open in ScanImageActivity
 * or MyVideoPlayer, or can be selected for deleting or copying to the gallery. A video N.mp4 in
 * Movies is paired with a picture VideoN.jpg in Pictures, so the tests make both halves and check
 * they are counted, listed and deleted together. AsyncTasks run inline and the main looper is
 * idled after each step, so lists and posted callbacks are ready before asserting.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * External Pictures and Movies folders of the test app, which the screens under test read.
     */
    private File pictures, movies;
    /**
     * Controller of the latest list screen, kept so a test can destroy it before opening the other
     * list.
     */
    private ActivityController<LocalScanImageActivity> shownList;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The adapter's list is static and would otherwise keep entries from an earlier test.
        LocalScanAdapter.picList.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the loaders run at once
    }

    /** A small JPEG; later numbers are newer, and the lists show the newest first. */
    static File jpg(File dir, String name, int age) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Each unit of age adds 1,000,000 ms, so age 2 is newer than age 1 and is listed first.
        f.setLastModified(1000000L * age);
        return f;
    }

    private File video(String name) throws IOException {
        File f = new File(movies, name);
        // An empty file is enough for it to be counted and listed.
        f.createNewFile();
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens FilesActivity as the flight screen's phone button does (whethersdcard false). */
    private FilesActivity files() {
        // The flag is static, so it is set again before every build.
        FilesActivity.whethersdcard = false;
        Context app = RuntimeEnvironment.getApplication();
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, new Intent(app, FilesActivity.class)).setup().get();
        idle();
        return files;
    }

    /** FilesActivity's layout: photo icon, video icon, photo count, video count, back. */
    private static View child(FilesActivity files, int i) {
        // Children are reached by their position in the layout order given above, so reordering
        // the layout shifts these indexes.
        return ((ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    /** Taps FilesActivity's photo (or video) icon and opens the list screen it starts. */
    private LocalScanImageActivity list(boolean photo) {
        FilesActivity files = files();
        child(files, photo ? 0 : 1).performClick();
        Intent intent = shadowOf(files).getNextStartedActivity();
        // The tapped icon must start LocalScanImageActivity, and its intent then builds that
        // screen.
        assertEquals(LocalScanImageActivity.class.getName(), intent.getComponent().getClassName());
        shownList = Robolectric.buildActivity(LocalScanImageActivity.class, intent).setup();
        idle();
        return shownList.get();
    }

    private static GridView grid(LocalScanImageActivity list) {
        return list.findViewById(R.id.photo_files_grid_view);
    }

    private static void tapItem(LocalScanImageActivity list, int position) {
        GridView grid = grid(list);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void selectAll(LocalScanImageActivity list) {
        // select turns on selection mode, after which each item tap marks the item instead of
        // opening it.
        list.findViewById(R.id.select).performClick();
        for (int i = 0; i < grid(list).getCount(); i++) {
            tapItem(list, i);
        }
    }

    @Test
    public void filesCountsAndListsPhotosAndVideosWithTheirPicture() throws Exception {
        jpg(pictures, "Picture1.jpg", 1);
        jpg(pictures, "Picture2.jpg", 2);
        jpg(pictures, "Video5.jpg", 3); // first frame of 5.mp4, not a photo
        video("5.mp4");
        video("6.mp4"); // no first-frame picture
        new File(movies, "notes.txt").createNewFile();

        FilesActivity files = files();
        // Photos count 2, since Video5.jpg is a video's picture and is left out. Videos count 2:
        // both mp4s, but not notes.txt.
        assertEquals("2", ((TextView) child(files, 2)).getText().toString());
        assertEquals("2", ((TextView) child(files, 3)).getText().toString());

        // The video grid holds only 5.mp4, the one with a picture, and its entry's name is that
        // picture's path.
        assertEquals(2, grid(list(true)).getCount());
        shownList.destroy(); // back to FilesActivity
        assertEquals(1, grid(list(false)).getCount());
        assertTrue(LocalScanAdapter.picList.get(0).getFileName().endsWith("/Video5.jpg"));
    }

    @Test
    public void emptyListsSayNoPhotoAndNoVideo() throws Exception {
        list(true);
        // Each empty list reports itself with a toast.
        assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
        list(false);
        assertEquals("No Video", ShadowToast.getTextOfLatestToast());
        // A photo folder that can't be listed (a file stands in its place) shows as empty
        assertTrue(pictures.delete() && pictures.createNewFile());
        list(true);
        assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheSelectedAfterYes() throws Exception {
        File old = jpg(pictures, "Picture1.jpg", 1);
        File shot = jpg(pictures, "Picture2.jpg", 2);
        LocalScanImageActivity list = list(true);

        list.findViewById(R.id.delete).performClick(); // not selecting: nothing happens
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        list.findViewById(R.id.select).performClick();
        list.findViewById(R.id.delete).performClick();
        // In selection mode with nothing marked, delete asks for a pick instead of opening a
        // dialog.
        assertEquals("Select Photo", ShadowToast.getTextOfLatestToast());

        tapItem(list, 0); // the newest, Picture2
        list.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the positive button confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shot.exists());
        assertTrue(old.exists());
        assertEquals(1, grid(list).getCount());
        // The deleted path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot.getAbsolutePath()));
    }

    @Test
    public void deletingAVideoDeletesItsFileAndPicture() throws Exception {
        File picture = jpg(pictures, "Video5.jpg", 1);
        File file = video("5.mp4");
        LocalScanImageActivity list = list(false);
        // Selecting the only video and confirming removes both the mp4 and its VideoN.jpg picture.
        selectAll(list);
        list.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(picture.exists());
        assertFalse(file.exists());
        assertEquals(0, grid(list).getCount());
    }

    /** The system scanner, which calls back once each file is scanned. */
    @Implements(MediaScannerConnection.class)
    public static class CallingBackScanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            // Reports only the first path, and posts the report to the main looper, so the
            // callback runs on the next idle rather than inside scanFile.
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(paths[0], null));
        }
    }

    @Test
    @Config(shadows = CallingBackScanner.class)
    public void copiesTheSelectedToTheGalleryOnceEachFileIsScanned() throws Exception {
        jpg(pictures, "Picture1.jpg", 1);
        jpg(pictures, "Picture2.jpg", 2);
        jpg(pictures, "Picture3.jpg", 3);
        LocalScanImageActivity list = list(true);
        list.findViewById(R.id.select).performClick();
        // Newest first, so items 0 and 2 are Picture3 and Picture1.
        tapItem(list, 0);
        tapItem(list, 2);
        // The count is taken before the copy, so only the copy's toasts are counted.
        int toasts = ShadowToast.shownToastCount();
        list.findViewById(R.id.download).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount()); // not before the scans finish
        idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // one per file
        assertEquals("Copied successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensAPhotoInScanImageActivity() throws Exception {
        jpg(pictures, "Picture1.jpg", 1);
        File shot = jpg(pictures, "Picture2.jpg", 2);
        LocalScanImageActivity list = list(true);
        // Position 0 is the newest, Picture2.
        tapItem(list, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), intent.getStringExtra("path"));
        ScanImageActivity viewer = Robolectric.buildActivity(ScanImageActivity.class, intent).setup().get();
        // A drawable on the image view shows the file at path was loaded.
        assertTrue(((ImageView) viewer.findViewById(R.id.scanIv)).getDrawable() != null);
        viewer.findViewById(R.id.scanBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void opensAVideoInMyVideoPlayerThatClosesWhenPlaybackCompletes() throws Exception {
        jpg(pictures, "Video5.jpg", 1);
        jpg(pictures, "Video6.jpg", 2);
        // Both the mp4s and their pictures make 6 the newer one, so 6.mp4 takes position 0.
        video("5.mp4").setLastModified(1000000L);
        File newest = video("6.mp4");
        newest.setLastModified(2000000L);
        LocalScanImageActivity list = list(false);
        tapItem(list, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MyVideoPlayer.class.getName(), intent.getComponent().getClassName());
        // The player is given the mp4's path, not its picture's.
        assertEquals(newest.getAbsolutePath(), intent.getStringExtra(MyVideoPlayer.VIDEO_URL));

        MyVideoPlayer player = Robolectric.buildActivity(MyVideoPlayer.class, intent).setup().get();
        VideoView view = player.findViewById(R.id.surface_view);
        assertEquals(newest.getAbsolutePath(), shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
        assertFalse(player.isFinishing());
        // Completion is simulated through the registered listener, which makes the player finish.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
