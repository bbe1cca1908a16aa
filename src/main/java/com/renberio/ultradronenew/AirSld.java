/*
 * A square touch stick view that draws a ball bitmap at currentX/currentY and turns its position
 * into 0–255 channel values held in static fields shared by every instance. Touch events only
 * store x and y and post a code to a private HandlerThread. That thread runs firstmode, move or
 * up, which read the latest x and y, update the ball and the channels chosen by mode, and request
 * a redraw. In gravity mode, modes 1 and 3 ignore touch and Accelerate drives them instead.
 * exitSld quits the thread.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AirSld extends View{
	public static boolean gravitymode=false; //重力模式默认为false
	public int mode;//摇杆模式 1:elev+aile,2:thro+rudd,3:elev+rudd,4:thro+aile
	/**
	 * Channel values run 0–255 with 128 as centre; they are static, so all sliders write the same
	 * four.
	 */
	public static int elev = 128;
	public static int aile = 128;
	public static int rudd = 128;
	public static int thro = 128;
	public float airsize;//定义的摇杆整体大小（小圆和外边线）
	public float currentX,currentY; //实时更新的小圆位置
	public int radius; //小圆的球体大小
	private float x,y;//定义触摸的x,y值
	private boolean stopX,stopY,straightX,straightY,top,bottom,leftmax,rightmax,throtop,throbottom,thromidle;
	private float A,B,C,D,TT,TB,TW;//B,C是摇杆小圆的矩形边界,A,D是摇杆边界圆的矩形边界,TT,TB,TW是油门的边界
	
	private Bitmap bubble,circleBitmap;

	public AirSld(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.sliderbg);//设置摇杆背景
		int h = lgUtil.getH(context);
		Y=h;
		// Sizes follow h: with h=800, radius is 100 and airsize 400, so the ball starts at
		// 150,150, and A=50, B=150, C=250, D=350, TT=50, TB=350 and TW=300.
		radius = h / 8;//该摇杆大小
		airsize = h / 2;//该摇杆内外圆大小
		currentX = (airsize - radius)/ 2;
		currentY = (airsize - radius)/ 2;
		A = radius / 2;//摇杆边界圆
		B = (airsize / 2) - radius / 2;//小圆球坐标
		C = (airsize / 2) + radius / 2;//小圆球坐标
		D = airsize - (radius / 2);//摇杆边界圆
		TT=radius/2;
		TB=airsize-radius/2;
		TW=airsize-radius;
		bubble=BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		// Bubble bitmap scaled to a radius-sized square, which onDraw draws.
		circleBitmap=ThumbnailUtils.extractThumbnail(bubble, radius, radius);
		// Each view gets its own thread, named by the current time; its looper runs until message
		// 4 arrives.
		HandlerThread handlerThread=new HandlerThread(System.currentTimeMillis()+"");
		handlerThread.start();
		Looper looper=handlerThread.getLooper();
		SldLoop=new Handler(looper){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					firstmode(x,y); //只要点击摇杆，瞬间变到点击位置
					break;
				case 2:
					move();//AirSld绑定移动的小圆
					break;
				case 3: //小圆回中
					up();
					break;
				case 4:
					getLooper().quit();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		c.drawBitmap(circleBitmap, currentX,currentY, null); //Bitmap绑定实时更新的小圆位置
	}
	
	private int Y=0;
    private Handler SldLoop=null;
    //绑定摇杆的触摸事件，重力模式下elev/rudd摇杆不响应触摸
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		y = event.getY();//系统自带回调函数
		x = event.getX();
		// In gravity mode, modes 1 and 3 post nothing, although x and y are still stored.
		if ((mode != 1 && mode != 3) || !gravitymode) {
			try {
				int action=event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: 
					SldLoop.sendEmptyMessage(1);
					System.out.println("------down-------");
					break;
				case MotionEvent.ACTION_MOVE: 
					SldLoop.sendEmptyMessage(2);
					break;
				case MotionEvent.ACTION_UP:
					SldLoop.sendEmptyMessage(3);
					System.out.println("up");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning true keeps MOVE and UP events coming after DOWN.
		return true;
	}
	//点击Ａｉｒslider 后立刻变到点击（触摸）的位置
	public void firstmode(float x, float y) {
		float a = airsize / 2;
		float b = airsize / 2;
		float r = (airsize - radius) / 2; //小圆可移动的最大半径
		// The ball follows the touch while it is within r of the centre; beyond that the touch is
		// projected onto the circle. With airsize 400 and radius 100, r is 150, so a touch at
		// (400,200) has length 200 and gives currentX=300 and currentY=150.
		double length = Math.sqrt((x - a) * (x - a) + (y - b) * (y - b));
		if (length < r) {
			currentX = x - radius / 2;
			currentY = y - radius / 2;
		} else {
			currentX = (float) ((x - a) * r / length) + a - radius / 2;
			currentY =b-(float)((b-y)*r/length)-radius/2;
		}
		postInvalidate();
	}
	
	//触摸移动时，判断小圆范围
	private void move() {
		firstmode(x, y);//实时更新小圆位置

		// The flags use the raw touch point, not the clamped ball, so a touch outside the circle
		// still reads as full deflection.
		top = y <= A;
        straightY = y >= A && y <= D;
		bottom = y >= D;
		stopY = y >= B && y <= C;
		
		leftmax = x <= A;
		straightX = x >= A && x <= D;
		rightmax = x >= D;
		stopX = x >= B && x <= C;
		
		// throbottom starts at TW, which is before TB, so the lowest radius/2 of the thromidle
		// band still gives throttle 0.
		throtop=y<=TT;
		thromidle=y>=TT&&y<=TB;
		throbottom=y>=TW;
		
		if (mode == 1) {
			ELEV();
			AILE();
		} else if (mode == 2) {
			THRO();
			RUDD();
		} else if (mode == 3) {
			ELEV();
			RUDD();
		} else if (mode == 4) {
			THRO();
			AILE();
		}
	}
	
	//小圆回中
	private void up() {
		// Only the two channels of the current mode return to 128, and that includes throttle in
		// modes 2 and 4.
		if (mode == 1) {
			elev = 128;
			aile = 128;
		} else if (mode == 2) {
			rudd = 128;
			thro = 128;
		} else if (mode == 3) {
			elev = 128;
			rudd = 128;
		} else if (mode == 4) {
			thro = 128;
			aile = 128;
		}
		currentX = (airsize - radius) / 2;
		currentY = (airsize - radius) / 2;
		postInvalidate();
	}
	
	public void ELEV() {
		// The checks run in order and later ones win, so the B–C dead band overrides the linear
		// value. With A=50 and D=350, y=100 gives round(255*250/300)=213 and y=200 gives 128, so
		// higher on screen means larger values.
		if (top)
			elev = 255;
		if (straightY)
			elev = Math.round(255 * (y - D) / (A - D));
		if(stopY)
			elev = 128;
		if (bottom)
			elev = 0;
	}
	
	public void AILE() {
		if (leftmax)
			aile = 0;
		// Follows the ELEV pattern but rises from left to right: x=300 gives
		// round(255*250/300)=213.
		if (straightX)
			aile = Math.round(255 * (x - A) / (D - A));
		if (stopX)
			aile = 128;
		if (rightmax)
			aile = 255;
	}
	
	public void THRO() {
		if (throtop)
			thro = 255;
		// Linear from 255 at TT down to 0 at TB, with no dead band: y=200 gives round(127.5)=128.
		if (thromidle)
			thro = Math.round(255 * (TB -y) / (TB- TT));
		if (throbottom)
			thro = 0;
		
	}
	
	public void RUDD() {
		if (leftmax)
			rudd = 0;
		if (straightX)
			rudd = Math.round(255 * (x - A) / (D - A));
		// The rudder uses a band on the computed value instead of stopX, so any result from 65 to
		// 191 snaps to 128.
		if (rudd > 64&&rudd<192)
			rudd = 128;
		if (rightmax)
			rudd = 255;
	}
	
	public void exitSld(){
		// Code 4 makes the handler quit its looper, which ends the thread.
		SldLoop.sendEmptyMessage(4);
	}
}
