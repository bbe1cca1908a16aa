package com.obrerix.joy_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stick area of joyh_activity_main. No code reads or drives it, so it is a plain view that the
 * layout inflater can build.
 */
public class JH_Rocker extends View {

    public JH_Rocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
