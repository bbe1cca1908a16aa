/*
 * A stepper that reuses the trim bar layout to choose a scale from 1 to 5, stored under "scale" in
 * the default SharedPreferences. Taps on the bar's ends step the value down or up and save it at
 * once. position() then shows the value in red at size 22 and shrinks it to 15 after 300 ms.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class scaleView extends RelativeLayout {
    private int Y=0,X=0;
    private RelativeLayout seekbar_layout;
    private ImageView slidersub,slideradd;
    private TextView slidertext;
    private LayoutInflater inflater;
    /**
     * Static, so every instance shares the last preferences object that was loaded.
     */
    public static SharedPreferences modeinfo;
    public int width,height;
    int elev,change;
    //滑块运动
    public scaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_seekbar, this, true);
        seekbar_layout=findViewById(R.id.seekbar_layout);
        slidersub=findViewById(R.id.slidersub);
        slideradd=findViewById(R.id.slideradd);
        slidertext=findViewById(R.id.slidertext);
        Y=lgUtil.getH(context);
        X=lgUtil.getH(context);
        slidersub.getLayoutParams().width=(int)(Y*0.0325);
        slidersub.getLayoutParams().height=(int)(Y*0.06);
        slideradd.getLayoutParams().width=(int)(Y*0.0325);
        slideradd.getLayoutParams().height=(int)(Y*0.06);
        // The bar is 0.5Y wide and 0.15Y tall; at Y=1080 that is 540 x 162.
        width=seekbar_layout.getLayoutParams().width=(int)(Y*0.5);
        height=seekbar_layout.getLayoutParams().height=(int)(Y*0.15);
        LayoutParams slidertext_layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Uses the same horizontal centring as the trim bar, but 6% of the screen height from the
        // top.
        slidertext_layout.setMargins((int)(4+((Y*0.5-Y*0.09)/2)), (int)(Y*0.06), 0, 0);
        slidertext_layout.width=(int)(Y*0.09);
        slidertext_layout.height=(int)(Y*0.09);
        slidertext.setLayoutParams(slidertext_layout);

        modeinfo= PreferenceManager.getDefaultSharedPreferences(context);
        // Starts at 1 when no scale has been saved.
        change=modeinfo.getInt("scale",1);
        // 从保存的值开始调节
        elev=change;
        position();
        seekbar_layout.setOnTouchListener(tuningtouch);

    }

    private OnTouchListener tuningtouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x;
            x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Only presses count. The left zone is x <= 0.065Y and the right zone is x >=
                // 0.435Y, so at Y=1080 that is 0-70.2 and 469.8-540 of the 540 px bar.
                if (x <= Y*0.065) {
                    sub();
                }else if(x>=Y*0.435){
                    add();
                }
            }
            return true;
        }

    };

    private void sub(){
        // Decrements and clamps at 1, so tapping at 1 stays at 1 and still saves it.
        elev-=1;
        if(elev<=1){
            elev=1;
        }
        modeinfo.edit().putInt("scale",elev).commit();
        change=elev;
        position();
    }

    private void add(){
        // Increments and clamps at 5, so tapping at 5 stays at 5 and still saves it.
        elev+=1;
        if(elev>=5){
            elev=5;
        }
        modeinfo.edit().putInt("scale",elev).commit();
        change=elev;
        position();
    }

    /**
     * Puts the label back to its resting size after the highlight from position().
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            slidertext.setTextSize(15);
        }
    };

    private void position(){
        slidertext.setText(""+change);
        slidertext.setTextSize(22);
        slidertext.setTextColor(Color.parseColor("#FF0000"));
        // Each call posts its own reset, so quick taps queue several, each firing 300 ms after its
        // tap.
        new Handler().postDelayed(runnable,300);
    }


    public scaleView(Context context) {
        super(context);
    }
}
