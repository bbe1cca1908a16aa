/*
 * Checks the flight screen's own controls: stick modes, trim bars, gravity steering, the hide
 * button and the files buttons. Setup centres the static stick values, turns gravity off, clears
 * the saved preferences and adds an accelerometer to the sensor manager, then opens the screen
 * from MainActivity's start icon. Tests read their results from the static AirSld fields,
 * NewlibStartActivity's two stick views, label texts and drawable resource ids. flight.recreate()
 * checks that mode and trims are kept across a restart, and every test closes the screen in
 * @After.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FlightControlsTest {
    private ActivityController<NewlibStartActivity> flight;
    private Activity screen;
    /**
     * This is the accelerometer that tilt() sends events from.
     */
    private Sensor accel;

    @Before
    public void openFlightScreen() {
        AirSld.elev = AirSld.aile = AirSld.rudd = AirSld.thro = 128;
        AirSld.gravitymode = false;
        // The screen's static acc field is cleared along with the other statics.
        NewlibStartActivity.acc = null;
        Context app = RuntimeEnvironment.getApplication();
        // Both preference stores are emptied, so mode and trims start at their defaults instead of
        // values saved by an earlier test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("test_info", 0).edit().clear().commit();
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers the sensor so the screen can find an accelerometer.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.starticonv).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        flight = Robolectric.buildActivity(NewlibStartActivity.class, start).setup();
        screen = flight.get();
    }

    @After
    public void close() {
        flight.pause().stop().destroy();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the ImageView's drawable was loaded from, for comparison with
        // R.drawable values.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tilt(float forwardBack, float leftRight) {
        SensorManager sm = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        // The values are x, y and z: z holds gravity at 9.8, x tilts forward and back, and y tilts
        // left and right.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{forwardBack, leftRight, 9.8f}).setTimestamp(1).build());
    }

    private static void touch(View v, int action, float x) {
        // Only x varies; y is fixed at 20.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void assertSticks(int left, int right, String upl, String leftl, String upr, String leftr, int modeImage) {
        // Checks the left and right stick modes, the four labels joined in the order upl, leftl,
        // upr, leftr, and the mode button's image.
        assertEquals(left, NewlibStartActivity.show1.mode);
        assertEquals(right, NewlibStartActivity.show2.mode);
        assertEquals(upl + leftl + upr + leftr, text(R.id.upl) + text(R.id.leftl) + text(R.id.upr) + text(R.id.leftr));
        assertEquals(modeImage, image(R.id.mode));
    }

    // Mode 1 (throttle/rudder left) and mode 2 (throttle/aileron left) swap channels and labels; kept
    @Test
    public void modeSwapsSticksAndIsKept() {
        String thr = screen.getString(R.string.throttle), side = screen.getString(R.string.lrside);
        String fb = screen.getString(R.string.fb), lr = screen.getString(R.string.lr);
        // In mode 1 the left stick has mode 2 and the right has mode 1, with throttle and side on
        // the left.
        assertSticks(2, 1, thr, side, fb, lr, R.drawable.mode1);
        click(R.id.mode);
        // Mode 2 swaps them: left becomes 4, right becomes 3, and the lr and side labels trade
        // places.
        assertSticks(4, 3, thr, lr, fb, side, R.drawable.mode2);

        // Recreating keeps mode 2, so the choice is stored; a second click returns to mode 1.
        flight.recreate();
        screen = flight.get();
        assertSticks(4, 3, thr, lr, fb, side, R.drawable.mode2);
        click(R.id.mode);
        assertSticks(2, 1, thr, side, fb, lr, R.drawable.mode1);
    }

    // Trim bars step one per tap at their ends, stop at 0..63 (shown -32..31) and are kept
    @Test
    public void trimsStepWithinRangeAndAreKept() {
        // The controls start hidden, and this click shows them.
        click(R.id.hide);
        View elevBar = screen.findViewById(R.id.package1).findViewById(R.id.seekbar_layout);
        View aileBar = screen.findViewById(R.id.package3).findViewById(R.id.seekbar_layout);
        TextView elevText = screen.findViewById(R.id.package1).findViewById(R.id.slidertext);
        TextView aileText = screen.findViewById(R.id.package3).findViewById(R.id.slidertext);
        assertEquals("0", aileText.getText().toString());
        touch(aileBar, MotionEvent.ACTION_DOWN, 300); // the middle does nothing
        assertEquals("0", aileText.getText().toString());
        // Forty taps at the left end stop at -32, which is stored as 0, rather than reaching -40.
        for (int i = 0; i < 40; i++) touch(aileBar, MotionEvent.ACTION_DOWN, 10);
        assertEquals("-32", aileText.getText().toString());
        // From -32, seventy taps at the right end stop at 31, which is stored as 63: the shown
        // value is the stored value minus 32.
        for (int i = 0; i < 70; i++) touch(aileBar, MotionEvent.ACTION_DOWN, 500);
        assertEquals("31", aileText.getText().toString());
        // One tap at the left end of the elevator bar moves it up, from 0 to 1.
        touch(elevBar, MotionEvent.ACTION_DOWN, 10); // elevator runs the other way
        assertEquals("1", elevText.getText().toString());
        assertEquals(63, PreferenceManager.getDefaultSharedPreferences(screen).getInt("aile", -1));

        // Both trims come back after recreate.
        flight.recreate();
        screen = flight.get();
        assertEquals("31", ((TextView) screen.findViewById(R.id.package3).findViewById(R.id.slidertext)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.package1).findViewById(R.id.slidertext)).getText().toString());
    }

    // Gravity mode: tilt sets elevator and aileron (and the right stick's ball); off recentres
    @Test
    public void gravityTurnsTiltIntoSticks() {
        click(R.id.hide);
        click(R.id.gravity);
        assertEquals(R.drawable.gravity_press, image(R.id.gravity));
        // tilt(-4, 4) gives elevator and aileron 191 and puts the right stick's ball at 1.5 times
        // its middle.
        tilt(-4, 4);
        assertEquals(191, AirSld.elev);
        assertEquals(191, AirSld.aile);
        AirSld right = NewlibStartActivity.show2;
        float middle = (right.airsize - right.radius) / 2;
        assertEquals(middle * 1.5f, right.currentX, 0.01);
        // A stronger tilt the other way is held at 0, the bottom of the range.
        tilt(9, -9);
        assertEquals(0, AirSld.elev);
        assertEquals(0, AirSld.aile);

        // Turning gravity off recentres both sticks to 128 and the ball to the middle, and later
        // tilt is ignored.
        click(R.id.gravity);
        assertEquals(R.drawable.gravity_off, image(R.id.gravity));
        assertEquals(128, AirSld.elev);
        assertEquals(128, AirSld.aile);
        assertEquals(middle, right.currentX, 0.01);
        tilt(-4, 4);
        assertEquals(128, AirSld.elev);
    }

    // In gravity mode the middle throttle pad steers by tilt only while held; after it, gravity
    // off leaves no tilt steering
    @Test
    public void middleThrottlePadHoldsTiltSteering() {
        View pad = screen.findViewById(R.id.middlethro);
        // Gravity is on without the controls shown, and only holding the middle pad lets tilt
        // steer.
        click(R.id.gravity);
        touch(pad, MotionEvent.ACTION_DOWN, 10);
        tilt(-4, 0);
        assertEquals(191, AirSld.elev);
        // Releasing the pad recentres the elevator, and tilt stops counting.
        touch(pad, MotionEvent.ACTION_UP, 10);
        assertEquals(128, AirSld.elev);
        tilt(-4, 0);
        assertEquals(128, AirSld.elev);

        // This click turns gravity off, and with it off tilt moves neither stick.
        click(R.id.gravity);
        tilt(-4, 4);
        assertEquals(128, AirSld.elev);
        assertEquals(128, AirSld.aile);
    }

    // Hide shows and hides the sticks, trims, stop and one-key buttons
    @Test
    public void hideShowsAndHidesSticksAndTrims() {
        int[] ids = {R.id.airslider, R.id.tinylayout, R.id.stopbtn, R.id.onekeystart_takeoff, R.id.onekeystart_landing};
        // GONE is 8 and INVISIBLE is 4, so hidden reads "88444" and gone reads "88488"; VISIBLE is
        // 0.
        String hidden = View.GONE + "" + View.GONE + View.INVISIBLE + View.INVISIBLE + View.INVISIBLE;
        String gone = View.GONE + "" + View.GONE + View.INVISIBLE + View.GONE + View.GONE;
        assertEquals(hidden, visibility(ids));
        click(R.id.hide);
        // Once shown, all five views are visible and the mode button is enabled.
        assertEquals("00000", visibility(ids));
        assertEquals(R.drawable.hide_off, image(R.id.hide));
        assertTrue(screen.findViewById(R.id.mode).isEnabled());
        click(R.id.hide);
        // When hidden again, the stop button goes INVISIBLE but the one-key buttons go GONE,
        // unlike at start, and mode is disabled.
        assertEquals(gone, visibility(ids));
        assertEquals(R.drawable.hide_press, image(R.id.hide));
        assertEquals(false, screen.findViewById(R.id.mode).isEnabled());
    }

    // The files button opens and closes the phone and SD-card buttons
    @Test
    public void filesButtonShowsPhoneAndSdButtons() {
        int[] ids = {R.id.phonebtn, R.id.sdbtn};
        click(R.id.files);
        // The phone and SD buttons become visible with the pressed icon, and a second click hides
        // both.
        assertEquals("00", visibility(ids));
        assertEquals(R.drawable.file720_press, image(R.id.files));
        click(R.id.files);
        assertEquals(View.GONE + "" + View.GONE, visibility(ids));
        assertEquals(R.drawable.file720_off, image(R.id.files));
    }

    private String visibility(int[] ids) {
        StringBuilder s = new StringBuilder();
        // Joins the visibility codes in the order of ids.
        for (int id : ids) s.append(screen.findViewById(id).getVisibility());
        return s.toString();
    }
}
