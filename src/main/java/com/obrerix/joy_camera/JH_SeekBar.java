package com.obrerix.joy_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The trim bars of joyh_activity_main. No code reads them, so they are plain seek bars that the
 * layout inflater can build.
 */
public class JH_SeekBar extends SeekBar {

    public JH_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
