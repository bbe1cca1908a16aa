/*
 * Drives ImagePagerActivity, a full-screen pager over the static ScanAdapter.picList, and
 * MainVideoPlayer under Robolectric. item writes real files and adds their entries to the list;
 * pager opens the activity at an index with the photo-or-video flag and idles the main looper. The
 * tests then check the page indicator and title, deleting through the confirm dialog, sharing
 * through a chooser, and hiding or showing the bars on a tap. picList is static, so setUp empties
 * it before each test.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renberio.symasdcard.ScanAdapter;
import com.renberio.symasdcard.ScanImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
    /**
     * The app's external Pictures folder, where item writes its files.
     */
    private File pictures;

    @Before
    public void setUp() {
        pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The list is static and would otherwise keep entries from earlier tests.
        ScanAdapter.picList.clear();
    }

    /** Adds a photo (and, with a video name, its video) to ScanAdapter's list. */
    private File[] item(String photo, String video) throws Exception {
        // LocalFilesTest.jpg writes a small real JPEG, so the pager has an image to decode.
        File p = LocalFilesTest.jpg(pictures, photo, 1);
        File v = video == null ? null : new File(pictures, video);
        if (v != null) v.createNewFile();
        // Entries hold absolute paths; the video path is null for a plain photo.
        ScanAdapter.picList.add(new ScanImage(p.getAbsolutePath(), v == null ? null : v.getAbsolutePath(), photo, 1, 100));
        return new File[] {p, v};
    }

    private static ImagePagerActivity pager(int index, boolean video) {
        Context app = RuntimeEnvironment.getApplication();
        // The intent carries the index, that entry's file name, and whether the video side of the
        // entry is meant.
        Intent intent = new Intent(app, ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index)
                .putExtra(ImagePagerActivity.FILENAME, ScanAdapter.picList.get(index).getFileName())
                .putExtra(ImagePagerActivity.VIDEO_OR_PHOTO, video);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Runs tasks the activity posted during setup, before any view is read.
        idle(0);
        return pager;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(ImagePagerActivity pager, int id) {
        return ((TextView) pager.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPageNOfM() throws Exception {
        item("a.jpg", null);
        item("b.jpg", null);
        item("c.jpg", null);
        ImagePagerActivity pager = pager(1, false);
        // Index 1 of three shows as 2/3, with that entry's name as title.
        assertEquals("2/3", text(pager, R.id.mindicator));
        assertEquals("b.jpg", text(pager, R.id.mtitleTv));

        ((HackyViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        idle(0);
        assertEquals("3/3", text(pager, R.id.mindicator));
        assertEquals("c.jpg", text(pager, R.id.mtitleTv));
    }

    private static void deleteShown(ImagePagerActivity pager) {
        pager.findViewById(R.id.hackdelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button carries the Yes label, so the helper checks the label
        // before pressing it.
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    @Test
    public void deletesTheShownItemAfterYesAndClosesWhenNoneIsLeft() throws Exception {
        File[] video = item("Video5.jpg", "5.mp4");
        File[] photo = item("b.jpg", null);
        ImagePagerActivity pager = pager(1, true);

        pager.findViewById(R.id.hackdelete).performClick(); // "No" keeps it
        // The positive button closes the dialog and the file stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(photo[0].exists());

        // Deleting the shown photo removes only its file; the pager falls back to the one
        // remaining entry and stays open.
        deleteShown(pager);
        assertFalse(photo[0].exists());
        assertTrue(video[0].exists());
        assertEquals("1/1", text(pager, R.id.mindicator));
        assertFalse(pager.isFinishing());

        // Deleting the video entry removes both its picture and its mp4 and empties picList; with
        // nothing left, the activity finishes.
        deleteShown(pager);
        assertFalse(video[0].exists());
        assertFalse(video[1].exists());
        assertEquals(0, ScanAdapter.picList.size());
        assertTrue(pager.isFinishing());
    }

    /** Taps systemshared; returns the ACTION_SEND intent inside the chooser it starts. */
    private static Intent share(ImagePagerActivity pager) {
        pager.findViewById(R.id.systemshared).performClick();
        // The chooser is the next started activity, and the ACTION_SEND intent travels inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sharesTheShownPhotoOrVideo() throws Exception {
        item("a.jpg", null);
        File[] shown = item("Video5.jpg", "5.mp4");
        Intent send = share(pager(1, false));
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(shown[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        send = share(pager(1, true));
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(shown[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a single tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        idle(1000); // single tap confirmed, then the bars' animation
    }

    @Test
    public void barsHideAndShowOnAPhotoTap() throws Exception {
        item("a.jpg", null);
        ImagePagerActivity pager = pager(0, false);
        View photo = pager.findViewById(R.id.photoview);
        View top = pager.findViewById(R.id.hackytitle);
        View bottom = pager.findViewById(R.id.hackybottom);

        // The first tap hides both bars and the second brings them back.
        tap(photo);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void mainVideoPlayerPlaysAndClosesWhenPlaybackCompletes() {
        Context app = RuntimeEnvironment.getApplication();
        MainVideoPlayer player = Robolectric.buildActivity(MainVideoPlayer.class,
                new Intent(app, MainVideoPlayer.class)).setup().get();
        VideoView view = player.findViewById(R.id.introduce_view);
        // The player loads the raw introduce clip by its android.resource URI and is already
        // playing after setup.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.introduce, shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        // Completion is simulated by calling the listener the activity registered, which makes it
        // finish.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
