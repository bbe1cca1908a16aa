/*
 * Robolectric tests that run the app's screens through real activity lifecycles: the launcher's
 * splash handing off to MainActivity on a timer, MainActivity's permission request and icon
 * layout, and HelpActivity's language toggle and back button. Time on the main looper moves only
 * when a test calls idleFor, so delays can be checked to the millisecond.
 * MainActivity.writeExternalEnable is static and outlives a single test, so the permission test
 * sets it before building the activity.
 */
package com.renberio.ultradronenew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the resource id that Robolectric's drawable shadow recorded when the ImageView's
     * drawable was made, for example R.drawable.english for the language button; the cast fails if
     * the id names another kind of view.
     */
    private static int drawableOf(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Compares a single "left,top widthxheight" string, such as "688,0 542x963", so one failure
     * message shows all four numbers.
     */
    private static void assertBox(View v, int left, int top, int width, int height) {
        assertEquals(left + "," + top + " " + width + "x" + height,
                v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
    }

    // The launcher starts the splash; after its delay it opens MainActivity and closes
    @Test
    public void splashOpensMainAfterItsDelay() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Names the component after the first activity the package manager returns for
        // MAIN/LAUNCHER in this package; get(0) throws if the manifest declares none.
        launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The splash view is the first child of the content frame, the root given to
        // setContentView.
        View splash = ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.startimg, shadowOf(splash.getBackground()).getCreatedFromResId());

        // After 900 ms nothing has started; after 100 ms more, 1000 in all, MainActivity has
        // started, so the delay is over 900 and at most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // getNextStartedActivity removes the intent it returns, so the null here proves no start
        // happened yet.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    // MainActivity asks for the permissions it lists, takes the user's answer and sizes its icons
    // from the 1920x1080 screen
    @Test
    public void mainAsksPermissionsAndLaysOutIcons() {
        // Set false first so the assertion after the permission answer proves the result handler
        // set it.
        MainActivity.writeExternalEnable = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        // All granted: coarse location comes first and is not one of the flags, storage still is
        main.onRequestPermissionsResult(104, request.requestedPermissions, new int[5]);
        // new int[5] holds zeros, and zero is PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        assertTrue(MainActivity.writeExternalEnable);

        // Exact pixel boxes, so any change to the sizing ratios or their rounding shows up here.
        assertBox(main.findViewById(R.id.mainiconv), 688, 0, 542, 963);
        assertBox(main.findViewById(R.id.starticonv), 762, 683, 395, 129);
        assertBox(main.findViewById(R.id.helpiconv), 1536, 907, 179, 75);
    }

    // The help icon opens HelpActivity; its language button swaps manual and its own image; back closes
    @Test
    public void helpSwapsLanguageAndCloses() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.helpiconv).performClick();
        Intent toHelp = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());
        // HelpActivity is built from the intent the click produced, so any extras MainActivity put
        // on it arrive too.
        Activity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        assertEquals(R.drawable.helpmanualc, drawableOf(help, R.id.helpcontent));
        assertEquals(R.drawable.english, drawableOf(help, R.id.chglang));

        help.findViewById(R.id.chglang).performClick();
        assertEquals(R.drawable.helpmanuale, drawableOf(help, R.id.helpcontent));
        assertEquals(R.drawable.chinese, drawableOf(help, R.id.chglang));
        // A second click restores the first pair of images, showing that the button toggles rather
        // than switches one way.
        help.findViewById(R.id.chglang).performClick();
        assertEquals(R.drawable.helpmanualc, drawableOf(help, R.id.helpcontent));
        assertEquals(R.drawable.english, drawableOf(help, R.id.chglang));

        assertFalse(help.isFinishing());
        help.findViewById(R.id.helpback).performClick();
        assertTrue(help.isFinishing());
    }
}
