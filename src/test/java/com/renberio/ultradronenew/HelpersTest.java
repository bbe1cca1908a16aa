/*
 * Exercises the app's helper classes under Robolectric: FileManageSys's photo and bitmap saving,
 * file sizes, video thumbnails and storage figures; WifiStateReceiver's link checks and strength;
 * the flight screen's Wi-Fi icon; the scaleView stepper; the AirSld sticks; and the start of
 * lgHardwareDecod's decoder. Android services are faked through shadows. link fills the shadow
 * WifiManager's connection info, ShadowStatFs supplies storage figures,
 * ShadowMediaMetadataRetriever supplies a video's metadata and frame, and ShadowMediaCodec
 * supplies a decoder that records its configuration. AirSld's channels are static and settings
 * live in shared preferences, so reset puts both back before each test. Tests that need the flight
 * screen reach it through openFlightScreen.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgHardwareDecod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The Robolectric application, fetched again in reset for each test.
     */
    private Context app;
    /**
     * One WifiInfo per test; each link call edits it and installs it again as the connection info,
     * so the latest call decides what the receiver and the flight screen read.
     */
    private WifiInfo wifiInfo;

    @Before
    public void reset() {
        // The four channels are static and shared by every AirSld; 128 is the centred value the
        // stick test expects after a lift. gravitymode false lets the right stick's touches take
        // effect.
        AirSld.elev = AirSld.aile = AirSld.rudd = AirSld.thro = 128;
        AirSld.gravitymode = false;
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply finishes the wipe before the test starts, so values such as
        // scaleView's stored step cannot carry over from an earlier test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The named test_info preferences file is wiped the same way.
        app.getSharedPreferences("test_info", 0).edit().clear().commit();
        wifiInfo = ShadowWifiInfo.newInstance();
    }

    // signal: the share of full strength that Robolectric's calculateSignalLevel reports
    private void link(String ip, String ssid, float signal) throws Exception {
        // The address and SSID are what WifiStateReceiver's checks read;
        // wifiStateReceiverReadsTheLink shows which values count.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifiInfo).setSSID(ssid);
        // The signal share is set on ShadowWifiManager globally, not on the WifiInfo, so it holds
        // for every later level calculation until the next link.
        ShadowWifiManager.setSignalLevelInPercent(signal);
        // Installing the info last makes the manager's connection info return the updated object.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    private Activity openFlightScreen() {
        // The flight screen is reached the way a user reaches it: the start icon on MainActivity
        // fires an intent, and that exact intent builds NewlibStartActivity, so any extras
        // MainActivity adds arrive too.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.starticonv).performClick();
        return Robolectric.buildActivity(NewlibStartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void touch(View v, int action, float x, float y) {
        // obtain takes a pooled event with down time 0 and meta state 0; recycling it after
        // dispatch returns it to the pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle(); // the stick's own thread
    }

    // savePicture names photos by the second (a second one in that second gets "1") and tells the scanner
    @Test
    public void fileManageSysWritesAndMeasuresFiles() throws Exception {
        // The photo folder's parent folders are created ahead of the saves.
        File photos = new File(FileManageSys.get_snapshot_path());
        photos.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A null bitmap is refused with false.
        assertFalse(FileManageSys.savePicture(app, null));
        while (new Date().getTime() % 1000 > 500) Thread.sleep(20); // both saves in one second of the names' clock
        assertTrue(FileManageSys.savePicture(app, bmp));
        assertTrue(FileManageSys.savePicture(app, bmp));
        // The TreeSet drops repeats and sorts the scanned paths, and '.' sorts before '1', so for
        // a first name X.jpg the second save X1.jpg comes after it.
        List<String> saved = new ArrayList<>(new TreeSet<>(ShadowMediaScannerConnection.getSavedPaths()));
        assertEquals(2, saved.size());
        assertEquals(saved.get(0).replace(".jpg", "1.jpg"), saved.get(1));
        // Each saved file decodes back at the source width of 64 px.
        for (String path : saved) assertEquals(64, BitmapFactory.decodeFile(path).getWidth());

        // dir names a folder "new" under the cache that does not exist yet; the first write_bitmap
        // succeeds by creating it.
        String dir = new File(app.getCacheDir(), "new").getPath() + "/";
        assertTrue(FileManageSys.write_bitmap(dir, app, bmp, "full.jpg"));
        assertFalse(FileManageSys.write_bitmap(dir + "no/parent/", app, bmp, "full.jpg")); // only the last folder is made
        FileManageSys.write_cover(dir, app, bmp, "cover.jpg");
        File full = new File(dir + "full.jpg"), cover = new File(dir + "cover.jpg");
        // The cover keeps the source's 48 px height, yet the next checks show its file is smaller
        // than the full image's.
        assertEquals(48, BitmapFactory.decodeFile(cover.getPath()).getHeight());
        // getFileSize reports File.length for a file that exists, and 0 for a missing one.
        assertEquals(full.length(), FileManageSys.getFileSize(full));
        assertTrue(FileManageSys.getFileSize(cover) < FileManageSys.getFileSize(full));
        assertEquals(0, FileManageSys.getFileSize(new File(dir + "missing.jpg")));

        Bitmap bubble = FileManageSys.ReadBitmapById(app, R.drawable.bubble);
        // ReadBitmapById decodes the resource as RGB_565, not the ARGB_8888 used elsewhere here.
        assertEquals(Bitmap.Config.RGB_565, bubble.getConfig());

        String video = dir + "v.mp4";
        // The fake video lasts 2000 ms and has a 320 by 240 frame at 1,000,000 µs, the 1 s mark;
        // getVideoThumbnail must scale that frame to the requested 96 by 72.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        Bitmap thumb = FileManageSys.getVideoThumbnail(video, 96, 72, MediaStore.Images.Thumbnails.MINI_KIND);
        assertEquals(96 + "x" + 72, thumb.getWidth() + "x" + thumb.getHeight());
        // A path with no registered metadata gives null.
        assertNull(FileManageSys.getVideoThumbnail(dir + "none.mp4", 96, 72, MediaStore.Images.Thumbnails.MINI_KIND));

        // 262144 blocks of 4096 bytes are 1 GiB, which get_total_size reports as 1024, so sizes
        // are in MiB; 1000 available blocks less four are 996 × 4096 = 4,079,616 bytes, truncated
        // to 3.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 1000, 1000); // 4 KiB blocks
        assertEquals(1024, FileManageSys.get_total_size());
        assertEquals(3, FileManageSys.get_available_size()); // four blocks held back
    }

    // JH cameras are told by their address range, the board's Wi-Fi by its "FPV_" name
    @Test
    public void wifiStateReceiverReadsTheLink() throws Exception {
        // The receiver is built with null as its second argument; results change after each link,
        // so the connection is read on every call. With no connection info yet, both checks fail
        // and strength is 0.
        WifiStateReceiver receiver = new WifiStateReceiver(app, null);
        assertFalse(WifiStateReceiver.isJHWifi(app));
        assertEquals(0, receiver.getStrength(app));
        // Strength follows the signal share on a 0 to 4 scale: 1f gives 4, and 0.5f gives 2 below.
        link("192.168.25.2", "FPV_12AB", 1f);
        assertTrue(WifiStateReceiver.isJHWifi(app));
        assertTrue(WifiStateReceiver.isSpWifi(app));
        assertEquals(4, receiver.getStrength(app));
        // A 192.168.35.x address still counts as JH, but the bare prefix FPV_ with nothing after
        // it is not taken as the board's Wi-Fi.
        link("192.168.35.9", "FPV_", 0.5f);
        assertTrue(WifiStateReceiver.isJHWifi(app));
        assertFalse(WifiStateReceiver.isSpWifi(app));
        assertEquals(2, receiver.getStrength(app));
        // 192.168.36.x is outside the JH addresses, and MyHome lacks the prefix.
        link("192.168.36.1", "MyHome", 0.5f);
        assertFalse(WifiStateReceiver.isJHWifi(app));
        assertFalse(WifiStateReceiver.isSpWifi(app));
    }

    // On the flight screen an RSSI broadcast sets the Wi-Fi icon's level; a dropped link or Wi-Fi off clears it
    @Test
    public void wifiIconFollowsSignal() throws Exception {
        // The address is outside the JH ranges, and the icon still follows the signal.
        link("192.168.0.2", "FPV_12AB", 1f);
        Activity flight = openFlightScreen();
        ImageView icon = flight.findViewById(R.id.wifi);
        // Broadcasts are delivered on the main looper, so each one is followed by idle before the
        // level is read.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, icon.getDrawable().getLevel());
        // A DISCONNECTED network info in NETWORK_STATE_CHANGED resets the level to 0.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, icon.getDrawable().getLevel());
        // Relinking at half strength and sending RSSI_CHANGED again gives level 2, so the icon
        // recovers after a drop.
        link("192.168.0.2", "FPV_12AB", 0.5f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, icon.getDrawable().getLevel());
        // WIFI_STATE_DISABLED on its own also clears the level.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, icon.getDrawable().getLevel());
    }

    // scaleView steps 1..5 by taps at its ends and keeps the value in "scale"
    @Test
    public void scaleViewStepsOneToFiveAndKeepsIt() {
        // The view is built straight from an empty attribute set, without an activity.
        scaleView scale = new scaleView(app, Robolectric.buildAttributeSet().build());
        View bar = scale.findViewById(R.id.seekbar_layout);
        TextView text = scale.findViewById(R.id.slidertext);
        assertEquals("1", text.getText().toString());
        // A tap at the left end while at 1 leaves it at 1, the floor.
        touch(bar, MotionEvent.ACTION_DOWN, 10, 20);
        assertEquals("1", text.getText().toString());
        StringBuilder steps = new StringBuilder();
        // Six taps at the right end step up one at a time until 5, then hold there, giving 2, 3,
        // 4, 5, 5, 5.
        for (int i = 0; i < 6; i++) {
            touch(bar, MotionEvent.ACTION_DOWN, 500, 20);
            steps.append(text.getText());
        }
        assertEquals("234555", steps.toString());
        // One left tap from 5 gives 4, and 4 is the value stored under scale.
        touch(bar, MotionEvent.ACTION_DOWN, 10, 20);
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("scale", 0));
        // A fresh view starts from the stored 4.
        TextView again = new scaleView(app, Robolectric.buildAttributeSet().build()).findViewById(R.id.slidertext);
        assertEquals("4", again.getText().toString());
    }

    // A stick's touches set its two channels (540 px stick on the 1080 px screen); lifting recentres
    @Test
    public void airSldSticksFollowTouches() {
        Activity flight = openFlightScreen();
        // show1 and show2 are static fields read after the flight screen is up.
        AirSld left = NewlibStartActivity.show1, right = NewlibStartActivity.show2; // mode 1: 2 and 1
        // A down touch alone leaves the channels centred; only moves change them.
        touch(left, MotionEvent.ACTION_DOWN, 100, 300);
        assertEquals("128/128", AirSld.thro + "/" + AirSld.rudd);
        // At (100, 300) throttle reads 109 and rudder 21. Next, y 10 drives throttle to 255 and y
        // 420 drives it to 0, so throttle rises as the finger goes up; x 530 gives rudder 255.
        touch(left, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals("109/21", AirSld.thro + "/" + AirSld.rudd);
        touch(left, MotionEvent.ACTION_MOVE, 200, 10);
        assertEquals("255/128", AirSld.thro + "/" + AirSld.rudd); // rudder dead band 65..191
        touch(left, MotionEvent.ACTION_MOVE, 530, 420);
        assertEquals("0/255", AirSld.thro + "/" + AirSld.rudd);
        touch(left, MotionEvent.ACTION_UP, 530, 420);
        assertEquals("128/128", AirSld.thro + "/" + AirSld.rudd);

        // The right stick drives elevator and aileron, and these moves take effect without a down
        // touch first: (10, 100) gives 234/0 and (500, 500) gives 0/255.
        touch(right, MotionEvent.ACTION_MOVE, 10, 100);
        assertEquals("234/0", AirSld.elev + "/" + AirSld.aile);
        touch(right, MotionEvent.ACTION_MOVE, 500, 500);
        assertEquals("0/255", AirSld.elev + "/" + AirSld.aile);
        AirSld.gravitymode = true; // then the tilt owns this stick
        touch(right, MotionEvent.ACTION_UP, 500, 500);
        // With gravitymode set, lifting leaves the values where they were instead of recentring.
        assertEquals("0/255", AirSld.elev + "/" + AirSld.aile);
        AirSld.gravitymode = false;

        flight.findViewById(R.id.mode).performClick(); // mode 2: left stick is throttle + aileron
        touch(left, MotionEvent.ACTION_MOVE, 200, 300);
        // Here x 200 gives aileron 84, where the rudder at the same x sat in its dead band at 128;
        // x 300 gives 128.
        assertEquals("109/84", AirSld.thro + "/" + AirSld.aile);
        touch(left, MotionEvent.ACTION_MOVE, 300, 300);
        assertEquals(128, AirSld.aile);
    }

    // The decoder starts from the first frame that carries SPS and PPS, sized from that frame
    @Test
    public void decoderStartsFromSpsAndPps() {
        final List<MediaFormat> configured = new ArrayList<>();
        // Registers a fake avc decoder with 1024-byte input and output buffers that copies input
        // to output and records each MediaFormat it is configured with, so the test can count
        // configurations.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        configured.add(format);
                    }
                }));
        lgHardwareDecod decoder = new lgHardwareDecod(null);
        // The stream info's size is what the decoder's format is built from.
        LogicWiFi.lgH264StreamInFo info = new LogicWiFi.lgH264StreamInFo();
        info.Width = 640;
        info.Height = 480;
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1e};
        byte[] pps = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38};
        byte[] slice = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x40, 0x01};

        // Frames missing either parameter set are passed over without configuring.
        decoder.onFrameDecod(info, concat(pps, slice)); // no SPS
        decoder.onFrameDecod(info, concat(sps, slice)); // no PPS
        assertEquals(0, configured.size());

        decoder.onFrameDecod(info, concat(sps, pps, slice));
        assertEquals(1, configured.size());
        MediaFormat format = configured.get(0);
        // The max input size is width × height, 640 × 480 = 307200 bytes.
        assertEquals(640 * 480, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        assertEquals(640, format.getInteger(MediaFormat.KEY_MAX_WIDTH));
        assertEquals(480, format.getInteger(MediaFormat.KEY_MAX_HEIGHT));
        // Each parameter set is handed over whole, start code included.
        assertArrayEquals(sps, bytes(format.getByteBuffer("csd-0")));
        assertArrayEquals(pps, bytes(format.getByteBuffer("csd-1")));
        // A later frame carrying both sets again does not configure the running decoder a second
        // time.
        decoder.onFrameDecod(info, concat(sps, pps, slice));
        assertEquals(1, configured.size());
        decoder.release();
    }

    private static byte[] concat(byte[]... parts) {
        // Grows the array once per part and copies each part after the bytes before it; no parts
        // gives an empty array.
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + p.length);
            System.arraycopy(p, 0, all, at, p.length);
        }
        return all;
    }

    private static byte[] bytes(ByteBuffer b) {
        byte[] out = new byte[b.remaining()];
        // duplicate reads through a separate position, so the format's buffer keeps its own
        // position untouched.
        b.duplicate().get(out);
        return out;
    }
}
