/*
 * Drives the track screen under Robolectric, reached the way a user would: the start icon, then
 * the flight screen, then its track button. The tests read their results through static state the
 * screens share, the AirSld stick values and NewlibStartActivity.Data8_4onestop, so setup puts
 * these back to centre and zero before each test. Touch paths are fed straight to the drawing
 * view, and the main looper clock is moved by hand so timed steps such as segment changes and the
 * stop pulse can be checked at exact moments.
 */
package com.renberio.symatrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renberio.ultradronenew.AirSld;
import com.renberio.ultradronenew.MainActivity;
import com.renberio.ultradronenew.NewlibStartActivity;
import com.renberio.ultradronenew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {
    /**
     * Kept so the last test can take the activity through pause, stop and destroy itself.
     */
    private ActivityController<TrackActivity> shown;
    private Activity track;

    // The start icon opens the flight screen, whose track button opens TrackActivity
    @Before
    public void openTrack() {
        // These fields are static and outlive a test, so each test starts from centred sticks
        // (128), gravity off, no stop bit and an empty path.
        AirSld.elev = AirSld.aile = AirSld.rudd = AirSld.thro = 128;
        AirSld.gravitymode = false;
        NewlibStartActivity.Data8_4onestop = 0;
        DrawingWithBezier.animend = false;
        DrawingWithBezier.mPath.reset();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.starticonv).performClick();
        // The flight screen is built from the very intent the start icon fired.
        Activity flight = Robolectric.buildActivity(NewlibStartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        flight.findViewById(R.id.track).performClick();
        Intent toTrack = shadowOf(flight).getNextStartedActivity();
        // The track button must start TrackActivity, and that same intent is then used to build it
        // to the resumed state.
        assertEquals(TrackActivity.class.getName(), toTrack.getComponent().getClassName());
        shown = Robolectric.buildActivity(TrackActivity.class, toTrack).setup();
        track = shown.get();
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of the paused
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void draw(float[]... points) {
        // The drawing pad is the first child of the layout's root inside the content frame, so a
        // layout change that moves it breaks this lookup.
        View pad = ((ViewGroup) ((ViewGroup) track.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last is ACTION_UP and any between are
            // ACTION_MOVE; three points give down, move, up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(20); // the next frame draws the path and lets the first segment start
    }

    private static String sticks() {
        // Aileron comes first, then elevator, so "255/128" reads as full aileron with the elevator
        // centred.
        return AirSld.aile + "/" + AirSld.elev;
    }

    // A drawn path moves the ball segment by segment, each with its own aileron/elevator
    @Test
    public void pathFliesBallSegmentBySegment() {
        ShadowChoreographer.setPaused(true); // animation frames follow the clock that idle() moves
        View ball = track.findViewById(R.id.trackball);
        draw(new float[]{400, 500}, new float[]{410, 505}, new float[]{412, 508}); // no move past 20 px
        // A stroke that short is ignored: the ball stays hidden and both sticks stay centred.
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals("128/128", sticks());

        // right 200 px (about 240 ms at 1920 px per 2.3 s), then up 200 px
        draw(new float[]{400, 500}, new float[]{600, 500}, new float[]{600, 300});
        assertEquals(View.VISIBLE, ball.getVisibility());
        // Moving right along the screen drives the aileron to 255 while the first segment runs.
        assertEquals("255/128", sticks());
        // At 150 ms the first segment, which takes about 240 ms, is still running.
        idle(150);
        assertEquals("255/128", sticks());
        // By 400 ms the ball has turned the corner: the upward segment gives elevator 255, with
        // the aileron back at 128.
        idle(250);
        assertEquals("128/255", sticks());
        float half = 15 * track.getResources().getDisplayMetrics().density + 0.5f; // half the 30dp ball
        assertEquals(600 - half, ball.getTranslationX(), 1); // at the corner, now going up
        // Another 400 ms, 800 ms in all, is past both segments, so the ball hides and the sticks
        // recentre.
        idle(400);
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals("128/128", sticks());

        // down-left diagonal: both sticks part way
        draw(new float[]{600, 300}, new float[]{500, 400}, new float[]{500, 400});
        // Moving 100 px left and 100 px down takes both sticks the same distance below centre; the
        // repeated last point adds no length.
        assertEquals("37/37", sticks());
    }

    // The rate buttons step the shown rate within 0..2
    @Test
    public void rateButtonsStepZeroToTwo() {
        ImageView rate = track.findViewById(R.id.tra_mid);
        StringBuilder levels = new StringBuilder();
        for (int id : new int[]{R.id.tra_add, R.id.tra_add, R.id.tra_add, R.id.tra_sub, R.id.tra_sub, R.id.tra_sub}) {
            track.findViewById(id).performClick();
            levels.append(rate.getDrawable().getLevel());
        }
        // The level starts at 1. Two adds reach 2 and the third stays there; the subtracts then
        // give 1 and 0, and the last one stays at 0.
        assertEquals("122100", levels.toString());
    }

    // Stop holds the stop bit (16) for one second with the button disabled; back closes, and
    // leaving ends the slider's thread
    @Test
    public void stopPulsesStopBitAndBackCloses() throws Exception {
        View stop = track.findViewById(R.id.track_stop);
        stop.performClick();
        // Data8_4onestop is a static field of the flight screen, so the track screen's stop sets
        // the same byte.
        assertEquals(16, NewlibStartActivity.Data8_4onestop);
        assertFalse(stop.isEnabled());
        // At 999 ms the bit is still held; the next millisecond ends the pulse and enables the
        // button again.
        idle(999);
        assertEquals(16, NewlibStartActivity.Data8_4onestop);
        idle(1);
        assertEquals(0, NewlibStartActivity.Data8_4onestop);
        assertTrue(stop.isEnabled());

        track.findViewById(R.id.trackback).performClick();
        assertTrue(track.isFinishing());
        // The slider's handler is private, so reflection reads it to reach the thread behind its
        // looper.
        Field loop = AirSld.class.getDeclaredField("SldLoop");
        loop.setAccessible(true);
        Thread slider = ((Handler) loop.get(track.findViewById(R.id.trackslider))).getLooper().getThread();
        // Destroying the activity must end that thread; join waits at most two seconds before the
        // check.
        shown.pause().stop().destroy();
        slider.join(2000);
        assertFalse(slider.isAlive());
    }
}
