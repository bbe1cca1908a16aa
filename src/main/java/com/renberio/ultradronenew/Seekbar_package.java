/*
 * A trim control for three channels, elev, aile and rudd, each held in a static int from 0 to 63
 * with 32 as centre and saved under the same key in the default SharedPreferences. initView(mode)
 * loads all three and picks the one this control edits. Taps on the left or right end step that
 * value and save it at once, then play a click and show the offset from 32. The centre value has
 * its own sound. refresh() writes 32 to all three and reloads. The values are static, so every
 * instance and any other class read the same trims.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Seekbar_package extends RelativeLayout {
    /**
     * Screen height in pixels. Every size and touch zone in this view is a fraction of it.
     */
    private int Y=0;
    private RelativeLayout seekbar_layout;
    private ImageView slidersub,slideradd,sliderbg;
    private TextView slidertext;
    private LayoutInflater inflater;
    /**
     * 1 edits elev, 2 edits aile, 3 edits rudd; any other value edits nothing.
     */
    private int setmode=1;
    /**
     * The value of the selected channel as last loaded or stepped; position() shows it relative to
     * 32.
     */
    private int change;
    public static int elev,aile;
    public static int rudd;
    public int seekbarwidth,seekbarheight;
    private SoundPool sp;//声明一个SoundPool
    private int normusic,midmusic;
    SharedPreferences userInfocount;
    //滑块运动
    public Seekbar_package(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_seekbar, this, true);
        seekbar_layout=findViewById(R.id.seekbar_layout);
        slidersub=findViewById(R.id.slidersub);
        slideradd=findViewById(R.id.slideradd);
        sliderbg=findViewById(R.id.sliderbg);
        slidertext=findViewById(R.id.slidertext);
        Y=lgUtil.getH(context);
        // The bar is half the screen height wide and 13% of it tall; on a 1080 px high screen that
        // is 540 x 140.
        seekbarwidth=seekbar_layout.getLayoutParams().width=(int)(Y*0.5);
        seekbarheight=seekbar_layout.getLayoutParams().height=(int)(Y*0.13);
        slidersub.getLayoutParams().width=(int)(Y*0.0350);
        slidersub.getLayoutParams().height=(int)(Y*0.07);
        slideradd.getLayoutParams().width=(int)(Y*0.0350);
        slideradd.getLayoutParams().height=(int)(Y*0.07);
        sliderbg.getLayoutParams().width=seekbarwidth;
        sliderbg.getLayoutParams().height=(int)(Y*0.09);
        LayoutParams slidertext_layout = new RelativeLayout.LayoutParams((int)(Y*0.09), (int)(Y*0.09));
        // The left margin centres the 0.09Y text box in the 0.5Y bar, plus 4 px. At Y=1080 that is
        // 4 + (540 - 97.2) / 2 = 225 px.
        slidertext_layout.setMargins((int)(4+((Y*0.5-Y*0.09)/2)), (int)(Y*0.04), 0, 0);
        slidertext.setLayoutParams(slidertext_layout);
        // Up to 10 clicks can play at once.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        normusic = sp.load(context, R.raw.anjian, 1); // 把你的音乐文件放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        midmusic = sp.load(context, R.raw.center, 1);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(context);

        seekbar_layout.setOnTouchListener(tuningtouch);

    }

    // The sound pool goes with the view, when its screen is destroyed.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sp.release();
    }

    public void initView(int i){
        // A channel that was never saved starts at the centre, 32.
        elev=userInfocount.getInt("elev",32);
        aile=userInfocount.getInt("aile",32);
        rudd=userInfocount.getInt("rudd",32);
        setmode=i;
        // 32 is the fallback for an unknown mode, so the label then reads 0.
        change=32;
        if (setmode == 1) {
            change=elev;
        } else if (setmode == 2) {
            change=aile;
        } else if (setmode == 3) {
            change=rudd;
        }
        position();
    }

    private OnTouchListener tuningtouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float x;
            x = motionEvent.getX();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the press starts a step, so holding a finger down does not repeat. The left
                // zone is x <= 0.1Y and the right zone is x >= 0.4Y; with Y=1080 that is 0-108 and
                // 432-540 of the 540 px bar. Taps in between do nothing, and returning true keeps
                // the whole gesture.
                if (x <= Y*0.1) {
                    leftMove();
                } else if(x>=Y*0.4){
                    rightMove();
                }
            }
            return true;
        }
    };

    /**
     * A left tap raises elev but lowers rudd and aile. At a limit the value stays put, but the
     * click still plays and the label is redrawn.
     */
    public void leftMove() {

        if (setmode == 1) {//俯仰
            if (elev + 1 <= 63) {
                elev += 1;
                userInfocount.edit().putInt("elev",elev).commit();
                change=elev;

            }
        }


        if (setmode == 3) {//方向
            if (rudd - 1 >= 0) {
                rudd -= 1;
                userInfocount.edit().putInt("rudd",rudd).commit();
                change=rudd;
            }
        }
        if (setmode == 2) {//副翼
            if (aile - 1 >= 0) {
                aile -= 1;
                userInfocount.edit().putInt("aile",aile).commit();
                change=aile;
            }
        }
        // The centre sound plays when the result is exactly 32. For example, stepping elev from 31
        // up to 32 plays midmusic.
        if(change==32){
            sp.play(midmusic, 1, 1, 0, 0, 1); //这里就是开始播放音乐了
        }else{
            sp.play(normusic, 1, 1, 0, 0, 1); //这里就是开始播放音乐了
        }
        position();
    }

    /**
     * The mirror of leftMove: elev goes down toward 0, and rudd and aile go up toward 63.
     */
    public void rightMove() {
        if (setmode == 1) {
            if (elev - 1 >= 0) {
                elev -= 1;
                userInfocount.edit().putInt("elev",elev).commit();
                change=elev;

            }
        } else if (setmode==3) {
            if (rudd + 1 <= 63) {
                rudd += 1;
                userInfocount.edit().putInt("rudd",rudd).commit();
                change=rudd;
            }
        } else if (setmode == 2) {
            if (aile + 1 <= 63) {
                aile += 1;
                userInfocount.edit().putInt("aile",aile).commit();
                change=aile;
            }
        }
        if(change==32){
            sp.play(midmusic, 1, 1, 0, 0, 1); //这里就是开始播放音乐了
        }else {
            sp.play(normusic, 1, 1, 0, 0, 1); //这里就是开始播放音乐了
        }
        position();
    }



    /**
     * Shows the signed offset: 45 is shown as "13" and 20 as "-12".
     */
    private void position(){
        slidertext.setText(""+(change-32));
    }
    /**
     * All three channels are reset, not just the selected one, and then reloaded in the current
     * mode.
     */
    public void refresh(){
        userInfocount.edit().putInt("elev",32).commit();
        userInfocount.edit().putInt("rudd",32).commit();
        userInfocount.edit().putInt("aile",32).commit();
        initView(setmode);
    }

    public Seekbar_package(Context context) {
        super(context);
    }
}
