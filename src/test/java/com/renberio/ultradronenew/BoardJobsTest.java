/*
 * Runs the flight, files, SD-card and player screens under Robolectric against LogicWiFi and
 * checks what each job leaves behind. The evidence is GL uploads counted by the GlCounter shadow,
 * control packets read back from the board's INFO log lines, files under the phone's external
 * folders and the download paths, and the counts shown on screen. Each test gets a fresh card
 * folder set as LogicWiFi.SdCardDir, and the static flags are reset first. The flight screen is
 * reached through MainActivity's start icon, and later screens are built from the intents each
 * screen starts. The main looper is idled by hand, while board work on other threads is waited for
 * with real sleeps.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renberio.symasdcard.ScanAdapter;
import com.renberio.symasdcard.ScanImage;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgXxhView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The jobs of the flight, files and SD-card screens with the stand-in board (LogicWiFi) behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoardJobsTest.GlCounter.class)
public class BoardJobsTest {
    /** Counts the planes uploaded (as "WxH") and the quads drawn. */
    @Implements(GLES20.class)
    public static class GlCounter extends ShadowGLES20 {
        /**
         * These are static because the shadow methods are static; reset() empties both before each
         * test.
         */
        static final List<String> planes = new ArrayList<>();
        static int draws;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internal, int w, int h, int border,
                                           int format, int type, Buffer pixels) {
            // Only the size is kept and no texture is uploaded, so a test can assert on a plane
            // such as "320x240".
            planes.add(w + "x" + h);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }
    }

    private final LogicWiFi board = LogicWiFi.getInstance();
    private File card;
    private ActivityController<NewlibStartActivity> flight;

    @Before
    public void reset() {
        board.Interface = null;
        board.StopPlay();
        // A fresh folder per test, named with nanoTime, keeps files from an earlier test off this
        // card.
        card = new File(Environment.getExternalStorageDirectory(), "BoardCard" + System.nanoTime());
        card.mkdirs();
        // Files that putOnCard writes there are what the board reports as its card; the path ends
        // in a slash.
        LogicWiFi.SdCardDir = card.getAbsolutePath() + "/";
        for (String dir : new String[] {board.SdPhotoDlPath, board.SdRecordDlPath}) {
            // Earlier downloads are deleted. listFiles gives null when the folder is absent, so
            // that case is skipped.
            File[] old = new File(dir).listFiles();
            if (old != null) for (File f : old) f.delete();
        }
        AirSld.gravitymode = false;
        NewlibStartActivity.Data8_4onestop = 0;
        FilesActivity.whethersdcard = false;
        GlCounter.planes.clear();
        GlCounter.draws = 0;
        // AsyncTask background work then runs on the thread that submits it, so a test only needs
        // to idle the main looper to get the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeFlight() {
        // flight is null when a test never opened the flight screen or has already destroyed it
        // itself.
        if (flight != null) flight.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // From the app's start (Wi-Fi outside the JH range) the start icon opens the flight screen.
    private NewlibStartActivity openFlight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.starticonv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewlibStartActivity.class.getName(), intent.getComponent().getClassName());
        flight = Robolectric.buildActivity(NewlibStartActivity.class, intent).setup();
        return flight.get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // This takes the intent off the queue, so a second open() from the same activity needs a
        // new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Tasks the new screen posts while starting run before it is returned.
        idle(0);
        return activity;
    }

    private void putOnCard(String name, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(card, name));
        // Writes a zero-filled file of size bytes.
        out.write(new byte[size]);
        out.close();
    }

    // The last control packet the board logged; waits (Timer thread, every 40 ms) until byte
    // `index` masked with `mask` reads `want`.
    private static int[] packetWith(int index, int mask, int want) throws InterruptedException {
        int[] p = null;
        for (int tries = 0; tries < 100; tries++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogicWiFi");
            for (ShadowLog.LogItem item : logs) {
                // Each INFO entry is one packet written as space-separated hex bytes. Other levels
                // are skipped, and the loop keeps the last packet logged.
                if (item.type != Log.INFO) continue;
                String[] hex = item.msg.split(" ");
                p = new int[hex.length];
                for (int i = 0; i < hex.length; i++) p[i] = Integer.parseInt(hex[i], 16);
            }
            // There are up to 100 tries 20 ms apart, about two seconds of real time, because the
            // packets come from a Timer thread that the looper doesn't drive.
            if (p != null && (p[index] & mask) == want) return p;
            Thread.sleep(20);
        }
        fail("byte " + index + " never had " + want + " under mask " + mask);
        return null;
    }

    private static int packetCount() {
        // Counts every entry under the tag, whatever its level.
        return ShadowLog.getLogsForTag("LogicWiFi").size();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    // A tap at the view's centre through the whole window, after checking it lies on the screen.
    private static void tapOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // If the view lies partly off the window, the assertion message shows its window position.
        assertTrue(at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching to the decor view lets normal hit testing pick the target, so a view covered
        // by another would not get the tap.
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    @Test
    public void flightScreenDrawsTheBoardsLiveVideo() {
        NewlibStartActivity flight = openFlight();
        lgXxhView video = flight.findViewById(R.id.sView);
        // The surface callbacks are called directly with a 1920x1080 RGBA size, so the view starts
        // drawing as if its surface existed.
        video.surfaceCreated(video.getHolder());
        video.surfaceChanged(video.getHolder(), PixelFormat.RGBA_8888, 1920, 1080);
        // The draw count is taken before frames arrive, so only draws made during the idle are
        // counted.
        int before = GlCounter.draws;
        idle(200);
        // The board streams 320x240 YUV 4:2:0: its Y plane is uploaded and drawn.
        assertTrue(GlCounter.planes.toString(), GlCounter.planes.contains("320x240"));
        assertTrue(GlCounter.draws > before);
    }

    @Test
    public void controlsChangeThePacketUntilHidden() throws Exception {
        NewlibStartActivity flight = openFlight();
        flight.findViewById(R.id.fly_hideclick).performClick(); // move the bottom bar first
        // The bottom bar's move is allowed to finish before the controls are shown.
        idle(300);
        flight.findViewById(R.id.hide).performClick(); // show the controls: sending starts
        int[] p = packetWith(0, 0xFF, 0x80); // sticks centred
        assertEquals(0x20, p[5]); // elevator trim centred (32), low speed

        // Left stick (throttle + rudder) pushed to the top: full throttle, rudder stays centred.
        View left = flight.findViewById(R.id.show1);
        // Down and move at (270, 0) hold the stick at the top edge of the pad.
        touch(left, MotionEvent.ACTION_DOWN, 270, 0);
        touch(left, MotionEvent.ACTION_MOVE, 270, 0);
        // Byte 0 rises from 0x80 to 0xFF, while byte 2 stays at 0x80.
        p = packetWith(0, 0xFF, 0xFF);
        assertEquals(0x80, p[2]);
        // Elevator trim: one step on its left end.
        touch(flight.findViewById(R.id.package1).findViewById(R.id.seekbar_layout), MotionEvent.ACTION_DOWN, 10, 10);
        // Byte 5 keeps the trim in its low 7 bits: one step takes it from 32 to 33.
        packetWith(5, 0x7F, 33);

        // The speed button sets byte 5's top bit and leaves the trim bits alone.
        flight.findViewById(R.id.speedbtn).performClick();
        packetWith(5, 0x80, 0x80);
        // Head sets bit 0x80 of byte 7, and stop sets bit 0x10 of byte 8.
        flight.findViewById(R.id.head).performClick();
        packetWith(7, 0x80, 0x80);
        flight.findViewById(R.id.stopbtn).performClick();
        packetWith(8, 0x10, 0x10);
        idle(1000); // the stop pulse ends
        packetWith(8, 0x10, 0);
        // Reset sets bit 0x20 of byte 8 and puts the trim back to 32.
        flight.findViewById(R.id.resettune).performClick();
        p = packetWith(8, 0x20, 0x20);
        assertEquals(32, p[5] & 0x7F); // trims back to centre
        // The one-key buttons are tapped through the window, so they must lie on screen; take-off
        // sets bit 0x40 of byte 7.
        tapOnScreen(flight, flight.findViewById(R.id.onekeystart_takeoff));
        packetWith(7, 0x40, 0x40);
        tapOnScreen(flight, flight.findViewById(R.id.onekeystart_landing));
        p = packetWith(8, 0x08, 0x08);
        assertEquals(0, p[7] & 0x40); // landing cancels take-off
        // Byte 9 is the XOR of bytes 0 to 8 plus 85, kept to 8 bits. For example, an XOR of 0xD0
        // gives (0xD0 + 0x55) & 0xFF = 0x25.
        int xor = 0;
        for (int i = 0; i < 9; i++) xor ^= p[i];
        assertEquals((xor + 85) & 0xFF, p[9]);

        // Hiding the controls stops the packets: a change no longer reaches the board.
        flight.findViewById(R.id.hide).performClick();
        // Real sleeps are needed because the packets come from another thread; this wait lets a
        // last packet out before counting.
        Thread.sleep(100);
        int sent = packetCount();
        flight.findViewById(R.id.speedbtn).performClick();
        Thread.sleep(300);
        // No new log entry within 300 ms means no packet was sent after the speed change.
        assertEquals(sent, packetCount());
    }

    @Test
    public void photoAndRecordingAreSavedAndCounted() throws Exception {
        NewlibStartActivity flight = openFlight();
        // Lets the flight screen finish starting before the record button is pressed.
        idle(200);
        TextView time = flight.findViewById(R.id.record_time);
        // The first tap starts recording and shows the timer text.
        flight.findViewById(R.id.record).performClick();
        assertEquals(View.VISIBLE, time.getVisibility());
        idle(2000);
        Thread.sleep(500); // the record timer reads the board's running time
        idle(0);
        // About two seconds have passed, shown as minutes and seconds.
        assertEquals("00:02", time.getText().toString());
        flight.findViewById(R.id.record).performClick(); // second tap stops
        assertEquals(View.GONE, time.getVisibility());
        assertEquals("00:00", time.getText().toString());

        File[] thumbs = flight.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File[] videos = flight.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        // Recording leaves exactly one video in Movies and one thumbnail in Pictures.
        assertEquals(1, thumbs.length);
        assertEquals(1, videos.length);
        // The thumbnail is named Video plus the video's base name plus .jpg, so a video A.mp4
        // pairs with VideoA.jpg.
        String ts = videos[0].getName().replace(".mp4", "");
        assertEquals("Video" + ts + ".jpg", thumbs[0].getName());
        long recorded = videos[0].length();
        assertTrue(recorded > 0);
        idle(300);
        assertEquals(recorded, videos[0].length()); // nothing more written after the stop

        flight.findViewById(R.id.take_photo).performClick();
        // The photo is saved, and then files followed by phone opens FilesActivity, whose counts
        // show one photo and one video.
        idle(0);
        flight.findViewById(R.id.files).performClick();
        flight.findViewById(R.id.phonebtn).performClick();
        FilesActivity files = open(flight, FilesActivity.class);
        assertEquals("1", files.photoCountText.getText().toString());
        assertEquals("1", files.videoCountText.getText().toString());

        // Leaving the screen while recording (connected, so pausing keeps it) ends the record timer.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        flight.findViewById(R.id.record).performClick();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !running.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        // Destroying the screen here and clearing the field keeps @After from destroying it a
        // second time.
        this.flight.pause().stop().destroy();
        this.flight = null;
        // The timer thread must end within two seconds of the screen being destroyed.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void filesScreenShowsCardCountsOrNoCard() throws Exception {
        // Two .jpg files and one .mp4 on the card give the counts 2 and 1.
        putOnCard("a.jpg", 10);
        putOnCard("b.jpg", 10);
        putOnCard("c.mp4", 10);
        NewlibStartActivity flight = openFlight();
        flight.findViewById(R.id.files).performClick();
        flight.findViewById(R.id.sdbtn).performClick();
        // peek leaves the intent queued for open() and keeps a copy so FilesActivity can be built
        // again later.
        Intent toFiles = shadowOf(flight).peekNextStartedActivity();
        FilesActivity files = open(flight, FilesActivity.class);
        assertEquals("2", files.photoCountText.getText().toString());
        assertEquals("1", files.videoCountText.getText().toString());

        // A board without a card.
        for (File f : card.listFiles()) f.delete();
        card.delete();
        files = Robolectric.buildActivity(FilesActivity.class, toFiles).setup().get();
        idle(0);
        assertEquals("Not support SdCard", ShadowToast.getTextOfLatestToast());
        assertEquals("", files.photoCountText.getText().toString());
    }

    @Test
    public void sdCardScreenListsDownloadsOpensAndDeletes() throws Exception {
        putOnCard("p1.jpg", 100);
        putOnCard("p2.jpg", 100);
        // The video is large enough that its download reports progress in several steps.
        putOnCard("clip.mp4", 200000);
        new File(card, "BROKEN.jpg").mkdir(); // an entry the board can't send: its transfer fails
        NewlibStartActivity flight = openFlight();
        flight.findViewById(R.id.sdbtn).performClick();
        FilesActivity files = open(flight, FilesActivity.class);

        // Photos: each good one is downloaded and handed to the media scanner.
        files.photoButton.performClick();
        open(files, NewLibSdCardActivity.class);
        // The list is static, and BROKEN.jpg fails, so only the two good photos are in it.
        assertEquals(2, ScanAdapter.picList.size());
        for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
            assertTrue(new File(board.SdPhotoDlPath + name).exists());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(board.SdPhotoDlPath + name));
        }

        // Videos: thumbnails only, until one is downloaded from its dialog.
        files.videoButton.performClick();
        NewLibSdCardActivity sd = open(files, NewLibSdCardActivity.class);
        // The static list now holds only clip.mp4, and only its thumbnail is on the phone.
        assertEquals(1, ScanAdapter.picList.size());
        ScanImage clip = ScanAdapter.picList.get(0);
        assertEquals("clip.mp4", clip.getFileName());
        assertTrue(new File(board.SdRecordDlPath + "clip.mp4.jpg").exists());
        File local = new File(board.SdRecordDlPath + "clip.mp4");
        assertFalse(local.exists());
        GridView grid = sd.findViewById(R.id.photo_files_grid_view);
        // An item view from the adapter is passed as the clicked cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Download"
        // Main-looper tasks run one at a time, at most 50, until the progress first moves, so a
        // mid-download state can be checked.
        for (int i = 0; i < 50 && clip.getLoadProgress() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(clip.getLoadProgress() > 0);
        assertTrue(clip.getLoadProgress() < 100);
        // The cell's sd_completed text shows the progress as a percent, so progress 40 reads
        // "40%".
        String shown = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.sd_completed)).getText().toString();
        assertEquals(clip.getLoadProgress() + "%", shown);
        // Running the rest of the queue finishes the download: 100%, all 200000 bytes on the
        // phone, and the file passed to the media scanner.
        idle(0);
        assertEquals(100, clip.getLoadProgress());
        assertEquals(200000, local.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(local.getPath()));

        // A downloaded video opens in the player, which closes when playback completes.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        MyVideoPlayer player = open(sd, MyVideoPlayer.class);
        VideoView videoView = player.findViewById(R.id.surface_view);
        assertEquals(local.getPath(), shadowOf(videoView).getVideoPath());
        // Calling the completion listener by hand ends playback and must finish the player.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // Select it and delete: gone from the card and from the phone.
        sd.findViewById(R.id.select).performClick();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        sd.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        // Deleting removes the card file, the phone copy and its thumbnail, and empties the list.
        idle(0);
        assertFalse(new File(card, "clip.mp4").exists());
        assertFalse(local.exists());
        assertFalse(new File(board.SdRecordDlPath + "clip.mp4.jpg").exists());
        assertEquals(0, ScanAdapter.picList.size());
    }
}
