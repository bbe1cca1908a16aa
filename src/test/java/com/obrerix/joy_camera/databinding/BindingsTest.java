/*
 * Inflates the layout behind each of six generated view-binding classes under Robolectric and
 * checks that one view field from each is non-null, so a layout that fails to inflate or no longer
 * has that view fails the test.
 */
package com.obrerix.joy_camera.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void eachBindingInflatesItsLayout() {
        // An inflater from the application context is enough here, because no activity has to run
        // for a binding to inflate.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        assertNotNull(ActivityJhUltradroneBinding.inflate(inflater).toolBar);
        assertNotNull(JoyhActivityMainBinding.inflate(inflater).customRockerRightJH);
        assertNotNull(JoyhActivityGridBinding.inflate(inflater).waitView);
        assertNotNull(JoyhActivityHelpBinding.inflate(inflater).top);
        assertNotNull(JoyhActivityFirstBinding.inflate(inflater).btnSetup);
        assertNotNull(JoyhActivityBrowSelectBinding.inflate(inflater).butVideo);
    }
}
