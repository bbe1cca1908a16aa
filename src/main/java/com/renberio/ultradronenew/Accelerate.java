/*
 * Turns accelerometer tilt into stick values for whichever of NewlibStartActivity's two sliders is
 * in mode 1 or 3. startGravity registers for game-rate updates. Each event maps values[0] to
 * elevation and a vertical ball position, and values[1] to aileron or rudder and a horizontal one.
 * refreshUi then writes the AirSld statics and moves the ball. endGravity unregisters and
 * recentres everything at 128. NewlibStartActivity.show1 and show2 must be set before
 * construction, because show1.airsize is read here.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class Accelerate implements SensorEventListener{
	private SensorManager mSensorManager;
	private Sensor asensor;
	private AirSld show1, show2;
	/**
	 * Checked in onSensorChanged; once endGravity sets it, further events change nothing.
	 */
	private boolean endacc;

	/**
	 * Readings beyond ±MAX_ANGLE saturate; readings between -1 and 1 are a dead zone.
	 */
	private int MAX_ANGLE;
	private float x,y;
	/**
	 * Ball offset that centres it, matching AirSld's start position; 0 and 2*middle are the two
	 * edges.
	 */
	private float middle;
	private int left_right, forward_back;
	public Accelerate(Context context){
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (asensor == null) {                            
			Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
		}
		
		show1 = NewlibStartActivity.show1;
		show2 = NewlibStartActivity.show2;
		MAX_ANGLE = 7;
		left_right = 128;
		forward_back = 128;
		middle = (show1.airsize - show1.radius)/ 2;
		
	}
	
	
	public void startGravity(){
		endacc = false;
		mSensorManager.registerListener(this,asensor , SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void endGravity(){
		endacc=true;
		mSensorManager.unregisterListener(this);
		// Puts the ball back at middle and both channels at 128.
		refreshUi(middle, middle, 128,128);
	}
	
	@Override
	public void onSensorChanged(SensorEvent e) {
		final float[] values = e.values;
		if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER && !endacc) {
			accY(values[0]);
			accX(values[1]);
			refreshUi(x, y, forward_back, left_right);
		}
	}
	
	private void refreshUi(float x,float y, int iElev,int iAile){
		AirSld.elev = iElev;
		// elev is written on every call; the second value goes to aile for mode 1 or rudd for mode
		// 3, and a slider in any other mode is left untouched.
		if (show1.mode == 1) {
			AirSld.aile = iAile;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		} else if (show1.mode == 3) {
			AirSld.rudd = iAile;
			show1.currentX = x;
			show1.currentY = y;
			show1.postInvalidate();
		}
		
		if (show2.mode == 1) {
			AirSld.aile = iAile;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		} else if (show2.mode == 3) {
			AirSld.rudd = iAile;
			show2.currentX = x;
			show2.currentY = y;
			show2.postInvalidate();
		}
	}
	
	private void accY(float v){
		if (v < -MAX_ANGLE) { //数值限定在±MAX_ANGLE之内，±1之间为中位128
			y = 0;
			forward_back = 255;
		} else if (v <= -1 && v >= -MAX_ANGLE) {
			// Linear on each side of the dead zone, with MAX_ANGLE 7: v=-4 gives y=middle/2 and
			// forward_back (int)191.5=191, while v=4 gives y=1.5*middle and 64. Both v=-1 and v=1
			// land on middle and 128, so the ranges join without a jump.
			y = middle * (MAX_ANGLE + v) / (MAX_ANGLE - 1);
			forward_back = (int) ((v + 1) * 127 / (1 - MAX_ANGLE) + 128);
		} else if (-1 < v && v < 1) {
			y = middle;
			forward_back = 128;
		} else if (v >= 1 && v <= MAX_ANGLE) {
			y = middle + middle * (v - 1) / (MAX_ANGLE - 1);
			forward_back = (int) (128 * (1 - v) / (MAX_ANGLE - 1) + 128);
		} else if (v > MAX_ANGLE) {
			y = middle * 2;
			forward_back = 0;
		}
	}
	
	private void accX(float v){
		if (v < -MAX_ANGLE) { //数值限定在±MAX_ANGLE之内，±1之间为中位128，左侧0，右侧255
			x = 0;
			left_right = 0;
		} else if (v <= -1 && v >= -MAX_ANGLE) {
			// Same shape as accY but not inverted: v=-4 gives x=middle/2 and left_right 64, while
			// v=4 gives x=1.5*middle and (int)191.5=191.
			x = middle * (MAX_ANGLE + v) / (MAX_ANGLE - 1);
			left_right = (int) (128 * (MAX_ANGLE + v) / (MAX_ANGLE - 1));
		} else if (-1 < v && v < 1) {
			x = middle;
			left_right = 128;
		} else if (v >= 1 && v <= MAX_ANGLE) {
			x = middle + middle * (v - 1) / (MAX_ANGLE - 1);
			left_right = (int) (128 + 127 * (v - 1) / (MAX_ANGLE - 1));
		} else if (v > MAX_ANGLE) {
			x = middle * 2;
			left_right = 255;
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
