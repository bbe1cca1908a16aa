/*
 * Builds the track-mode screen. It places the slider, labels, stop, Wi‑Fi and back controls using
 * pixel values computed from X and Y, then sets its AirSld to mode 2 so touch drives throttle and
 * rudder. onTrackClick receives clicked views: it moves a 0–2 rate that sets
 * DrawingWithBezier.Translate_Time, pulses NewlibStartActivity.Data8_4onestop for one second, or
 * finishes. onDestroy tears down the Wi‑Fi receiver registered in onCreate, the Bezier animation
 * and the slider's handler thread.
 */
package com.renberio.symatrack;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberio.ultradronenew.AirSld;
import com.renberio.ultradronenew.BaseActivity;
import com.renberio.ultradronenew.NewlibStartActivity;
import com.renberio.ultradronenew.R;
import com.renberio.ultradronenew.WifiStateReceiver;
import com.renberio.ultradronenew.lgUtil;

public class TrackActivity extends BaseActivity {
	private AirSld trackslider;
	private ImageView trackback;
	/**
	 * Static, so each onCreate overwrites it with the newest activity's view.
	 */
	public static ImageView trackball;
	private LinearLayout trackrate_layout;
	private ImageView tra_mid;
	private ImageView track_stop;
	private ImageView track_wifi;
	private TextView tracktextleft;
	private TextView tracktextup;
	
	private int X=0;
	private int Y=0;
	/**
	 * Speed step that onTrackClick keeps between 0 and 2; it is also the image level shown on
	 * tra_mid.
	 */
	private int rate = 0;
	/**
	 * Copied from NewlibStartActivity only when isJHWifi returns false; otherwise they stay 0, so
	 * the slider gets zero margins and the labels get text size 0.
	 */
	private double textsize, sldmarginleft, sldmargintop;
	private IntentFilter filter;
	private WifiStateReceiver wifistateReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		trackslider = findViewById(R.id.trackslider);
		tracktextleft = findViewById(R.id.tracktextleft);
		tracktextup = findViewById(R.id.tracktextup);
		trackball =  findViewById(R.id.trackball);
		trackback =  findViewById(R.id.trackback);
		trackrate_layout = findViewById(R.id.trackrate_layout);
		tra_mid = findViewById(R.id.tra_mid);
		track_stop = findViewById(R.id.track_stop);
		track_wifi = findViewById(R.id.track_wifi);
		// X and Y come from lgUtil and scale every margin and size set below.
		X = lgUtil.getW(this);
		Y = lgUtil.getH(this);
		double airsize =trackslider.airsize;
		
		// The receiver is handed track_wifi and gets RSSI and Wi‑Fi state broadcasts until
		// onDestroy unregisters it.
		wifistateReceiver = new WifiStateReceiver(TrackActivity.this, track_wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		this.registerReceiver(wifistateReceiver, filter);
		
		boolean wifistate = WifiStateReceiver.isJHWifi(TrackActivity.this);
		if (!wifistate) {
			sldmargintop = NewlibStartActivity.margintop;
			sldmarginleft = NewlibStartActivity.marginleft;
			textsize = NewlibStartActivity.textsize;
			// gravity control is switched off while tracking
			if (AirSld.gravitymode) {
				NewlibStartActivity.acc.endGravity();
			}
		}
		
		
		FrameLayout.LayoutParams back_para  =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		// The width is 1.626 times the height Y*0.07, and the left margin subtracts that width, so
		// the right edge lands at 93.5% of X; the top is at 85% of Y. With Y=1080 the button is
		// 122 by 75 pixels.
		back_para.setMargins((int)(X*0.935-Y*0.07*1.626), (int)(Y-Y*0.15), 0, 0); 
		back_para.width = (int) (Y*0.07*1.626);
		back_para.height = (int) (Y*0.07);
		trackback.setLayoutParams(back_para);
		
		FrameLayout.LayoutParams wifi_para = setlayout(X*.4, Y*.02, Y*.15, Y*.1);
		track_wifi.setLayoutParams(wifi_para);
		
		FrameLayout.LayoutParams sliderpara = setlayout(sldmarginleft, sldmargintop, airsize, airsize);
		trackslider.setLayoutParams(sliderpara);


		// Half the slider, used to centre the two labels on its top and left edges.
		double middle = airsize / 2;
		
		// Places the throttle label above the slider's midpoint: one text size plus 3 pixels up,
		// and one text size plus 5 pixels left.
		FrameLayout.LayoutParams textup = setlayout(
				sldmarginleft + middle - textsize-5, 
				sldmargintop - textsize-3, 0, 0);
		tracktextup.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
		tracktextup.setText(R.string.throttle);
		tracktextup.setLayoutParams(textup);
		
		// The side label sits 1.5 text sizes plus 5 pixels left of the slider and is raised half a
		// text size so it centres on middle.
		FrameLayout.LayoutParams textleft = setlayout(
				sldmarginleft - textsize -(textsize/2) -5,
				sldmargintop + middle -textsize/2, 0, 0);
		tracktextleft.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)textsize);
		tracktextleft.setText(R.string.lrside);
		
		tracktextleft.setLayoutParams(textleft);	
		// In AirSld, mode 2 makes move update thro and rudd, and makes up reset only those two.
		trackslider.mode = 2;
		
		FrameLayout.LayoutParams stop_para  =  new FrameLayout.LayoutParams((int)(Y*.15), (int)(Y*.1)); 
		// The stop button is Y*.15 by Y*.1 and starts at the horizontal centre of the screen.
		stop_para.setMargins(X/2, (int)(Y*.02), 0, 0); 
		track_stop.setLayoutParams(stop_para);
		
		FrameLayout.LayoutParams trackrate_para  =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		trackrate_para.setMargins(0, (int)(Y-Y*0.15), 0, 0); 
		// The rate bar is 1.5 slider widths wide and 15% of that tall, on the same row as the back
		// button.
		trackrate_para.width = (int) (airsize*1.5);
		trackrate_para.height = (int) (airsize*1.5*0.15);
		trackrate_layout.setLayoutParams(trackrate_para);
		
		// Each new screen starts at the lowest rate and calls DrawingWithBezier.initballp before
		// any tap.
		rate = 0;
		DrawingWithBezier.initballp();
	}
	
	/**
	 * Acts on four view ids; any other id does nothing.
	 */
	public void onTrackClick(View v){
		switch (v.getId()) {
		case R.id.tra_add:
			// Pre-increment then clamp keeps rate at most 2. Translate_Time becomes 2.3*(rate+2),
			// so rates 0, 1 and 2 give 4.6, 6.9 and 9.2.
			if(++rate>=2)
				rate=2;
			tra_mid.setImageLevel(rate);
			DrawingWithBezier.Translate_Time = 2.3*(rate+2);
			break;
			
		case R.id.tra_sub:
			// Mirrors tra_add, so rate never drops below 0.
			if(--rate<=0)
				rate=0;
			tra_mid.setImageLevel(rate);
			DrawingWithBezier.Translate_Time = 2.3*(rate+2);
			break;
			
		case R.id.track_stop:
			Runnable runStop = new Runnable() {
				@Override
				public void run() {
					NewlibStartActivity.Data8_4onestop = 0;
					track_stop.setEnabled(true);
				}
			};
			// Sets the value to 16 and disables the button; runStop restores 0 and re-enables the
			// button after 1000 ms, so taps within that second are blocked.
			NewlibStartActivity.Data8_4onestop = 16;
			track_stop.setEnabled(false);
			new Handler().postDelayed(runStop, 1000);
			new Handler().postDelayed(runStop, 1000);
			break;
			
		case R.id.trackback:			
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Builds absolute-position params from doubles, truncating each to int; a width or height of 0
	 * keeps WRAP_CONTENT.
	 */
	private FrameLayout.LayoutParams setlayout(double x,double y,double width,double height){
		FrameLayout.LayoutParams params  =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		params.setMargins((int)(x), (int)(y),0,0); 
		if(width!=0)
			params.width = (int) width;
		if(height!=0)
			params.height = (int)height;
		return params;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the track animation and the slider's thread, and releases the receiver registered
		// in onCreate.
		DrawingWithBezier.endAnimer();
		trackslider.exitSld();
		unregisterReceiver(wifistateReceiver);
	}
}
