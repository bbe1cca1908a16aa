/*
 * Robolectric tests open the camera screen the way a user does, from WelcomeActivity through
 * MainActivity's start icon. Each test then checks one behaviour: the picture changes, a snapshot
 * or a recording adds one file to the browser's counts, VR doubles the picture's width, and Return
 * finishes the screen. Time moves only through idle, which advances the paused main looper.
 */
package com.obrerix.joy_camera.Ultradrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerix.joy_camera.R;
import com.renberio.ultradronenew.FilesActivity;
import com.renberio.ultradronenew.MainActivity;
import com.renberio.ultradronenew.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JH_UltradroneActivityTest {
    private JH_UltradroneActivity camera;

    // From the app's start, on the JH camera's Wi-Fi, the start icon opens the camera screen.
    @Before
    public void openCameraScreen() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A shadow WifiInfo with this address becomes the WifiManager's connection info, which is
        // what the app's Wi-Fi check sees.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.25.2"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // FilesActivity counts at once

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This advances the main looper by a second, so anything WelcomeActivity posts within that
        // time runs, including the start that getNextStartedActivity reads.
        idle(1000);
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(com.renberio.ultradronenew.R.id.starticonv).performClick();
        Intent toCamera = shadowOf(main).getNextStartedActivity();
        assertEquals(JH_UltradroneActivity.class.getName(), toCamera.getComponent().getClassName());
        // setup goes through onCreate, onStart and onResume, so the camera is already started with
        // FrameListener.
        camera = Robolectric.buildActivity(JH_UltradroneActivity.class, toCamera).setup().get();
    }

    /**
     * Tasks due within ms run, and SystemClock.uptimeMillis moves forward by ms. The record time
     * depends on this.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Bitmap shown() {
        ImageView view = camera.findViewById(R.id.DispImageView);
        // This assumes FrameListener has already called setImageBitmap, so the view holds a
        // BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // Opens the file browser with but_brow; returns its photo and video counts.
    private int[] browse() {
        camera.findViewById(R.id.but_brow).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), intent.getComponent().getClassName());
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        // idle(0) runs only tasks that are already due, which with the inline executor fills in
        // the counts.
        idle(0);
        // FilesActivity's layout: photo icon, video icon, photo count, video count, back.
        ViewGroup layout = (ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        // The counts are read by child position, so reordering FilesActivity's layout breaks this.
        return new int[] {
                Integer.parseInt(((TextView) layout.getChildAt(2)).getText().toString()),
                Integer.parseInt(((TextView) layout.getChildAt(3)).getText().toString())};
    }

    @Test
    public void pictureMoves() {
        int before = shown().getPixel(10, 10);
        idle(200);
        assertNotEquals(before, shown().getPixel(10, 10));
    }

    @Test
    public void snapThenBrowseShowsOneMorePhoto() {
        // The test compares against the count before the snap, so files already in the folder
        // don't matter.
        int photos = browse()[0];
        camera.findViewById(R.id.but_snap).performClick();
        assertEquals(photos + 1, browse()[0]);
    }

    @Test
    public void recordShowsTimeRunningThenOneMoreVideo() {
        int videos = browse()[1];
        TextView time = camera.findViewById(R.id.RectimeView);
        camera.findViewById(R.id.but_record).performClick();
        // recordStart is set at the click, and frames during the 2100 ms rewrite the text from
        // uptime minus recordStart. At the end it should read "00:02".
        idle(2100);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("00:02", time.getText().toString());
        // recording is true, so this click takes the stopRecord branch, which hides and resets the
        // text.
        camera.findViewById(R.id.but_record).performClick();
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(videos + 1, browse()[1]);
    }

    @Test
    public void vrShowsThePictureTwiceSideBySideAndBack() {
        int width = shown().getWidth();
        camera.findViewById(R.id.but_vr).performClick();
        idle(100);
        Bitmap both = shown();
        assertEquals(2 * width, both.getWidth());
        // sideBySide copies the same pixels into both halves, so x and width + x match.
        assertEquals(both.getPixel(10, 10), both.getPixel(width + 10, 10));
        camera.findViewById(R.id.but_vr).performClick();
        idle(100);
        assertEquals(width, shown().getWidth());
    }

    @Test
    public void returnClosesTheScreen() {
        camera.findViewById(R.id.but_return).performClick();
        // finish() sets isFinishing at once, without running the rest of the lifecycle.
        assertTrue(camera.isFinishing());
    }
}
