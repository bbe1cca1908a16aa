/*
 * A splash screen. It shows a background image and stores two static values for later screens: the
 * saved "mode" and whether the current Wi-Fi address is in one of the subnets
 * WifiStateReceiver.isJHWifi checks. After a fixed delay it opens MainActivity and finishes
 * itself.
 */
package com.renberio.ultradronenew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity.this";

    private static final int SHOW_TIME_MIN = 2000;

    private long mStartTime;
    private final int LIBLOAD_SUCCESS = 1;
    // 遥控类型
    public static int preboardtype;
    public static boolean mWifiID;
    private SharedPreferences intoState;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        setContentView(layout);
        layout.setBackgroundResource(R.drawable.startimg);

        mStartTime = System.currentTimeMillis();
        intoState= PreferenceManager.getDefaultSharedPreferences(this);
        preboardtype = intoState.getInt("mode", 2);
        // 获取wifi状态
        mWifiID = WifiStateReceiver.isJHWifi(this);
        // Called last, so both static values are set before MainActivity can start.
        loadlib();
    }

    private  void loadlib(){
        //进入APP主页面
        Intent goMainActivity = new Intent(this, MainActivity.class);
        // The Handler is bound to the main thread's looper. The delay is a flat 1000 ms and is not
        // measured from mStartTime.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                /* Create an intent that will start the main activity. */

                startActivity(goMainActivity);
                /* Finish splash activity so user cant go back to it. */
                WelcomeActivity.this.finish();

            }
        }, 1000);
    }


}
