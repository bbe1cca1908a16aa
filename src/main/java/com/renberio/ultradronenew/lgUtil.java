/*
 * Reads the display size in pixels from the context's resources and places views absolutely. Each
 * setter replaces the view's layout parameters with a fixed width and height plus left and top
 * margins. setLayout is for a RelativeLayout parent and setFLayout for a FrameLayout parent.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class lgUtil {
    /*
     * 获取屏幕的宽(像素)
     */
    public static int getW(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	return dm.widthPixels;
    }
    
    /*
     * 获取屏幕的高(像素)
     */
    public static int getH(Context context){
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	return dm.heightPixels;
    }
    
    /**
     * The doubles are cut to int by the cast, so 97.8 becomes 97. The right and bottom margins are
     * always 0.
     */
    public static void setLayout(double x,double y,double w,double h,View view){
    	RelativeLayout.LayoutParams Layout = new RelativeLayout.LayoutParams((int)w, (int)h);
        Layout.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(Layout);
    }
    public static void setFLayout(double x,double y,double w,double h,View view){
        FrameLayout.LayoutParams Layout = new FrameLayout.LayoutParams((int)w, (int)h);
        Layout.setMargins((int)x, (int)y, 0, 0);
        view.setLayoutParams(Layout);
    }
}
