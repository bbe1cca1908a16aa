package com.obrerix.joy_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wait indicator of joyh_activity_grid. No code shows or hides it, so it is a plain view that
 * the layout inflater can build.
 */
public class WaitView extends View {

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
