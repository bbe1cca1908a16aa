/*
 * Builds the launcher intent from the package manager's first match and then loops. Each intent
 * that names a class is built into an activity through create, start and resume, its visible app
 * ids are printed, and three seconds of main-looper time pass before the next started intent is
 * taken from the application. Intents without a component are printed as system requests and
 * skipped. The loop ends when no further activity has been started.
 */
package com.renberio.ultradronenew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start with Robolectric as its host (README: start command): launches the manifest's
 * launcher activity as the launcher does, follows each screen it opens and prints each screen's
 * activity and the ids of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // This is the first activity in this package that answers ACTION_MAIN with the launcher
        // category; an empty result makes get(0) throw.
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        while (intent != null) {
            if (intent.getComponent() == null) {
                System.out.println("System request: " + intent.getAction());
                intent = shadowOf(app).getNextStartedActivity();
                continue;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            StringBuilder ids = new StringBuilder();
            visibleIds(activity.getWindow().getDecorView(), ids);
            System.out.println("Screen: " + activity.getClass().getName() + " (" + lgUtil.getW(activity) + "x" + lgUtil.getH(activity) + ")");
            System.out.println("  visible views:" + ids);
            // Tasks delayed by up to three seconds run here, so a screen that starts the next one
            // on a timer is followed as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void visibleIds(View view, StringBuilder ids) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app package's resources, are named; NO_ID (-1) and
        // framework ids such as android.R.id.content are left out.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            ids.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleIds(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }
}
