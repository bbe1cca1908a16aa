/*
 * Robolectric tests of lgXxhView inside NewlibStartActivity, with GLES20, EGL14 and Camera
 * replaced by shadows that record rather than render. GlRecorder turns each glDrawArrays into the
 * string "uYuv uScale uMove" from the last values set for those uniforms, and counts the sizes of
 * luminance uploads. EglRecorder counts live window surfaces, and CameraRecorder can be made to
 * fail on open or on setParameters. Frames are pushed by calling activity.CallbackStream directly,
 * and surface callbacks are invoked by hand so each test decides when GL setup and resizes happen.
 * The recorders' state is static, so @Before clears it before every test.
 */
package com.zenvevan.newsurfacelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.renberio.ultradronenew.NewlibStartActivity;
import com.renberio.ultradronenew.R;
import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shadows are registered for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {lgXxhViewTest.GlRecorder.class, lgXxhViewTest.EglRecorder.class, lgXxhViewTest.CameraRecorder.class})
public class lgXxhViewTest {
    // Gives each test a fresh directory, removed afterwards, for recording output.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records, for each quad drawn, "mode scale move" and the sizes of uploaded planes. */
    @Implements(GLES20.class)
    public static class GlRecorder extends ShadowGLES20 {
        /**
         * A name's index in this list is its uniform location; the list is never cleared, so a
         * name keeps the same location across tests.
         */
        static final List<String> names = new ArrayList<>();
        /**
         * Maps each uniform name to the last value set for it, as text; it is not cleared between
         * tests.
         */
        static final Map<String, String> uniforms = new HashMap<>();
        static final List<String> draws = new ArrayList<>();
        static final List<String> planes = new ArrayList<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // The first request for a name adds it, and later requests return the same index; for
            // example, if "uYuv" is asked for first, it gets 0 every time.
            if (!names.contains(name)) names.add(name);
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            uniforms.put(names.get(location), "" + x);
        }

        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            // Float concatenation gives "0.5,0.5" or "-1.0,1.0", which is how the expected draw
            // strings are spelled.
            uniforms.put(names.get(location), x + "," + y);
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internal, int w, int h, int border,
                                           int format, int type, Buffer pixels) {
            // Only GL_LUMINANCE planes are counted: a 640x360 4:2:0 frame uploads 640x360 for Y
            // and 320x180 for each of U and V.
            if (format == GLES20.GL_LUMINANCE) planes.add(w + "x" + h);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // A uniform never set prints as "null" in the string.
            draws.add(uniforms.get("uYuv") + " " + uniforms.get("uScale") + " " + uniforms.get("uMove"));
        }
    }

    /** Counts the EGL window surfaces that are made and not yet destroyed. */
    @Implements(EGL14.class)
    public static class EglRecorder extends ShadowEGL14 {
        static int live;

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                           int[] attribs, int offset) {
            live++;
            // Delegates to Robolectric's own shadow so the caller still gets an EGLSurface object.
            return ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            live--;
            return true;
        }
    }

    /** A phone camera that can be busy, or refuse the view's settings. */
    @Implements(Camera.class)
    public static class CameraRecorder extends ShadowCamera {
        static boolean failOpen, failParameters;
        /**
         * The camera most recently opened, so a test can check whether it was released.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            // Throws before any camera is made, so last keeps the previous camera.
            if (failOpen) throw new RuntimeException("camera busy");
            return last = ShadowCamera.open(id);
        }

        @Override
        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Throws as a camera would when it refuses the settings; the camera has already been
            // opened and stays in last.
            if (failParameters) throw new RuntimeException("no 1280x720 preview");
            super.setParameters(params);
        }
    }

    @Before
    public void reset() {
        // Only these lists and counters are reset; names and uniforms keep their contents so
        // uniform locations stay the same.
        GlRecorder.draws.clear();
        GlRecorder.planes.clear();
        EglRecorder.live = 0;
        CameraRecorder.failOpen = CameraRecorder.failParameters = false;
    }

    private static NewlibStartActivity openFlight() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewlibStartActivity.class);
        return Robolectric.buildActivity(NewlibStartActivity.class, intent).setup().get();
    }

    // StreamFormat 0 marks planar YUV 4:2:0, as the frame callback expects.
    private static LogicWiFi.lgFrameInFo frame640x360() {
        LogicWiFi.lgFrameInFo frame = new LogicWiFi.lgFrameInFo();
        frame.StreamFormat = 0;
        frame.Width = 640;
        frame.Height = 360;
        return frame;
    }

    // Copies the tail, because subList is a live view of the shared list and would change as later
    // draws are recorded.
    private List<String> drawsSince(int from) {
        return new ArrayList<>(GlRecorder.draws.subList(from, GlRecorder.draws.size()));
    }

    // The start icon's intent opens the flight screen; the board's frames reach its video view
    // through CallbackStream once the view's surface exists.
    @Test
    public void drawsFramesVrHalvesMirrorAndRecords() throws Exception {
        NewlibStartActivity activity = openFlight();
        lgXxhView view = activity.findViewById(R.id.sView);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        // The background bitmap over the whole view.
        assertEquals(Arrays.asList("0 1.0,1.0 0.0,0.0"), GlRecorder.draws);

        LogicWiFi.lgFrameInFo frame = frame640x360();
        // 640*360*3/2 = 345600 bytes: a 230400-byte Y plane and two 57600-byte chroma planes.
        byte[] yuv = new byte[640 * 360 * 3 / 2];
        activity.CallbackStream(frame, yuv);
        assertEquals(Arrays.asList("640x360", "320x180", "320x180"), GlRecorder.planes);
        // Index 1 skips the background draw made by surfaceChanged.
        assertEquals(Arrays.asList("1 1.0,1.0 0.0,0.0"), drawsSince(1));

        // VR redraws the last frame as two half-width views, each kept at 16:9; mirror flips both.
        view.setEnableVR(true);
        // Each half of 1280x720 is 640x720; a 16:9 image 640 wide is 360 high, half of 720, so
        // both scales are 0.5, and the moves of -0.5 and 0.5 place the halves left and right.
        assertEquals(Arrays.asList("1 0.5,0.5 -0.5,0.0", "1 0.5,0.5 0.5,0.0"), drawsSince(2));
        view.setMirror(1);
        // Mirroring negates the horizontal scale of both halves.
        assertEquals(Arrays.asList("1 -0.5,0.5 -0.5,0.0", "1 -0.5,0.5 0.5,0.0"), drawsSince(4));

        // While recording each frame is drawn once more, whole and mirrored, into the encoder,
        // at most four frames ahead of its output.
        File mp4 = new File(tmp.getRoot(), "rec.mp4");
        assertEquals(0, view.startRecord(640, 360, mp4.getPath()));
        int before = GlRecorder.draws.size();
        for (int i = 0; i < 6; i++) activity.CallbackStream(frame, yuv);
        List<String> recorded = drawsSince(before);
        // Six frames give 12 screen draws, two VR halves each, and only 4 whole mirrored encoder
        // draws: 6*2 + 4 = 16.
        assertEquals(4, recorded.stream().filter("1 -1.0,1.0 0.0,0.0"::equals).count());
        assertEquals(16, recorded.size());
        view.stopRecord();
        assertTrue(mp4.exists());

        before = GlRecorder.draws.size();
        activity.CallbackStream(frame, yuv);
        // After stopping, a frame is drawn only to the screen, again as two mirrored halves.
        assertEquals(Arrays.asList("1 -0.5,0.5 -0.5,0.0", "1 -0.5,0.5 0.5,0.0"), drawsSince(before));
    }

    // A recording's encoder surface goes when it stops; the window's surface goes with the window,
    // nothing is drawn until the next window, and that one gets a surface and program of its own
    @Test
    public void surfacesGoWithTheirRecordingAndWindow() throws Exception {
        NewlibStartActivity activity = openFlight();
        lgXxhView view = activity.findViewById(R.id.sView);
        // A resize before creation must neither throw nor draw; the draw count checked later shows
        // it drew nothing.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720); // no program yet
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        assertEquals(0, view.startRecord(640, 360, new File(tmp.getRoot(), "rec.mp4").getPath()));
        // One surface for the window and one for the recording encoder.
        assertEquals(2, EglRecorder.live);
        view.stopRecord();
        assertEquals(1, EglRecorder.live);

        byte[] yuv = new byte[640 * 360 * 3 / 2];
        view.surfaceDestroyed(view.getHolder());
        assertEquals(0, EglRecorder.live);
        activity.CallbackStream(frame640x360(), yuv);
        // The frame sent after the window was destroyed adds no draw.
        assertEquals(1, GlRecorder.draws.size()); // only the first window's background
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1280, 720);
        activity.CallbackStream(frame640x360(), yuv);
        // The new window draws its background on resize, then the next frame draws normally.
        assertEquals(Arrays.asList("0 1.0,1.0 0.0,0.0", "1 1.0,1.0 0.0,0.0"), drawsSince(1));
        // The new window makes exactly one surface again.
        assertEquals(1, EglRecorder.live);
    }

    // A busy camera or one without the view's preview size is given up, so the next try runs;
    // destroy releases a running camera
    @Test
    public void phoneCameraFailuresFreeItAndDestroyReleasesIt() {
        lgXxhView view = openFlight().findViewById(R.id.sView);
        CameraRecorder.failOpen = true;
        // A failed open returns -1; the successful retry shows that nothing from the failure
        // blocks the next attempt.
        assertEquals(-1, view.camerasPlay(0));
        CameraRecorder.failOpen = false;
        assertEquals(0, view.camerasPlay(0));
        // Closed so the next case starts without a running camera.
        view.camerasClose();

        CameraRecorder.failParameters = true;
        assertEquals(-1, view.camerasPlay(0));
        // The open succeeded, so last is this attempt's camera, and the failed setParameters must
        // have released it.
        assertTrue(shadowOf(CameraRecorder.last).isReleased());
        // DrawModel is 1 after the failed attempt and becomes 0 once a camera runs.
        assertEquals(1, view.DrawModel);
        CameraRecorder.failParameters = false;
        assertEquals(0, view.camerasPlay(0));
        assertEquals(0, view.DrawModel);

        view.destroy();
        // destroy releases the camera that was still running.
        assertTrue(shadowOf(CameraRecorder.last).isReleased());
    }
}
