/*
 * Custom view that lets the user draw a path with a finger and then replays it by moving
 * TrackActivity.trackball along the recorded points. Touch-down stops any running replay.
 * Touch-move appends smoothed quadratic segments to the shared static mPath and samples points
 * into positionlist. Touch-up, given at least three points, starts the replay by sending message
 * 291 to the handler. Each message animates one segment and sets AirSld.aile and AirSld.elev from
 * that segment's direction, and the animation's end callback sends the next message until the last
 * segment, after which initballp resets the ball.
 */
package com.renberio.symatrack;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renberio.ultradronenew.AirSld;
import com.renberio.ultradronenew.lgUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawingWithBezier extends View {

	    private int balldp = 16;

	    private Point currentPoint;

	    private final Paint mGesturePaint = new Paint();
	    /**
	     * Static, so the drawn stroke is shared by every instance and is cleared by the static
	     * endAnimer.
	     */
	    public static Path mPath = new Path();

	    private float x = 0;
	    private float y = 0;
	    private float preX = 0.0f;
	    private float preY = 0.0f;
	    /**
	     * Raised each time a point is stored, so it equals positionlist's size and the replay has
	     * count - 1 segments.
	     */
	    public int count;

//-------------Move-----------------------//	    
	    private float ballpx;
	    /**
	     * Full ball size in pixels; initballp parks the ball one ball-width in from the
	     * bottom-right corner.
	     */
	    public static float ballsizepx;
	    private List<Point> positionlist = new ArrayList<Point>();

	    private static final float TOUCH_TOLERANCE = 20;
		static AnimatorSet animatorSet =new AnimatorSet();
		/**
		 * The replay continues only while this is true; endAnimer clears it before ending the set,
		 * so the end callback queues no further segment.
		 */
		public static boolean animend;
		private float distancetime;
	    private static int screenWidth,screenHeight;
	    private int segmentIndex = 0;//线段索引
	    private double Translate_Speed;//平移速度 像素/ms（数值越大，平移越快）

	    /**
	     * 平移总时间 秒
	     */
	    static double Translate_Time =2.3;

	    public DrawingWithBezier(Context context) {
	        super(context);
	    }
	    
	    public DrawingWithBezier(Context context, AttributeSet attributeSet) {
	        super(context, attributeSet);
	        mGesturePaint.setAntiAlias(true);
	        mGesturePaint.setDither(true);//防抖动
	        mGesturePaint.setStyle(Paint.Style.STROKE);
	        mGesturePaint.setColor(Color.BLACK);
	        mGesturePaint.setStrokeWidth(balldp);
	        // These static sizes are written on each construction, so the view constructed last
	        // sets the values initballp uses.
	        this.screenWidth = lgUtil.getW(context);
	        this.screenHeight = lgUtil.getH(context);
	        float density = getResources().getDisplayMetrics().density;  
	        // Converts dp to px with rounding: at density 2, w = 15 gives ballpx 30.5 and
	        // ballsizepx 60.5; ballpx is the half-size offset that centres the ball on a point.
	        // ballsizedp is already 30 here because field initializers run before the constructor
	        // body.
	        int w = ballsizedp/2;  
	        ballpx= w*density+0.5f;
	        ballsizepx = ballsizedp*density+0.5f;
	        Translate_Time =2.3;
	    }

	    private int ballsizedp = 30;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			x = event.getX();
			y = event.getY();
			try {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					endAnimer();
					touchDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(event);
					break;
				case MotionEvent.ACTION_UP:
					touchUp(event);
					break;
				}
				invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true keeps this view receiving the move and up events of the gesture.
			return true;

		}

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas); // Make sure to call the superclass method
	        canvas.drawPath(mPath, mGesturePaint);
	    }

	    private void touchDown(MotionEvent event) {
	        mPath.moveTo(x, y);
	        preX = x;
	        preY = y;
	        count = 1;
	        positionlist.clear();
	        
	        currentPoint = new Point();
	        currentPoint.set((int)x,(int)y);
			positionlist.add(currentPoint);
			
			segmentIndex=0;
			// Speed in px per ms such that crossing the full width takes Translate_Time seconds; a
			// width of 1080 gives 1080 / 2300 ≈ 0.47 px/ms.
			Translate_Speed=screenWidth/(Translate_Time*1000);
	    }

	    private void touchMove(MotionEvent event) {
	        float dx = Math.abs(x - preX);
	        float dy = Math.abs(y - preY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {//移动超过20个像素，那么才添加涂鸦路径
	            // The previous point becomes the control point and the midpoint the end point,
	            // which rounds the corners; moving from (100,100) to (140,100) ends the curve at
	            // (120,100).
	            mPath.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);//贝塞尔曲线
	            preX = x;
	            preY = y;
	            currentPoint = new Point();
	            currentPoint.x=(int)x;
	            currentPoint.y=(int)y;
				positionlist.add(currentPoint);
	            count++;
	        }
	    }

	    public void touchUp(MotionEvent event) {
	        mPath.quadTo(preX, preY, x, y);
	        currentPoint = new Point();
	        currentPoint.set((int)x,(int)y);
			positionlist.add(currentPoint);
	        count++;
	        // A down and an up alone give count 2, so a tap with no sampled move starts no replay.
	        if (count >= 3) {
				TrackActivity.trackball.setVisibility(android.view.View.VISIBLE);
				// Places the ball centred on the first point, where the first segment's animation
				// starts.
				TrackActivity.trackball.setX(positionlist.get(0).x-ballpx);
				TrackActivity.trackball.setY(positionlist.get(0).y-ballpx);
				animend = true;
				handler.sendEmptyMessage(291);
			}
		    System.out.println("count = " + count);
	    }
	   
	    public static void endAnimer(){
	    	animend = false;
	    	// end() fires the current set's end listener at once, but animend is already false, so
	    	// no further segment is queued.
	    	animatorSet.end();
	    	initballp();
	    	mPath.reset();
	    }
	    
		public static void initballp() {
				AirSld.elev =128;
				AirSld.aile = 128;
				TrackActivity.trackball.setVisibility(android.view.View.GONE);
				TrackActivity.trackball.setX(screenWidth-ballsizepx);
				TrackActivity.trackball.setY(screenHeight-ballsizepx);
		}
	    
	    
	    /**
	     * Built with the no-argument constructor, so it uses the Looper of the thread that
	     * constructs the view; each 291 message animates from point segmentIndex to segmentIndex +
	     * 1.
	     */
	    Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					animatorSet =new AnimatorSet();
					if (count >= 3) {
						Point pointStart=positionlist.get(segmentIndex);
				    	Point pointEnd=positionlist.get(segmentIndex+1);						
						float w = pointEnd.x-pointStart.x;
						float h = pointEnd.y-pointStart.y;
						float d=(float) Math.sqrt(w*w+h*h);						
						// Duration is the segment length divided by the speed; a 100 px segment at
						// 0.47 px/ms lasts 212 ms.
						int timex=(int) (d/Translate_Speed);
						distancetime=timex;
						// Horizontal offsets within 6 px keep aile at 128; otherwise aile scales
						// with the horizontal share of the segment, up to 255 for a move straight
						// right and down to 0 straight left. For w = 60, h = 80, d = 100: aile =
						// 60*127/100 + 128 = 204.
						if (w > 6) {
							w = w>d?d:w;
							AirSld.aile = (int)((w*127/d)+128);
						}else if (w<-6) {
							w = w<-d?-d:w;
							AirSld.aile = (int)((w*128/d)+128);
						}else {
							AirSld.aile = 128;
						}
						
						// Screen y grows downward, so a downward segment lowers elev toward 0 and
						// an upward one raises it toward 255; with h = 80 and d = 100, elev = 128
						// - 102.4, cast to 25.
						if (h >6) {
							h = h>d?d:h;
							AirSld.elev = (int)(128 - h*128/d);
						} else if (h<-6) {
							h = h<-d?-d:h;
							AirSld.elev = (int)((h*-127/d)+128);
						}else {
							AirSld.elev = 128;							
						}
												
						ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(TrackActivity.trackball,
								"translationX", pointStart.x - ballpx, pointEnd.x - ballpx);
						ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(TrackActivity.trackball,
								"translationY", pointStart.y - ballpx, pointEnd.y - ballpx);
						animatorSet.playTogether(objectAnimatorx, objectAnimatory);
						animatorSet.setDuration(Math.abs((int)distancetime));
						animatorSet.start();
						animatorSet.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (animend) {										
									// segmentIndex count - 2 is the last segment, the one ending
									// at the final stored point; there the ball and the AirSld
									// values are reset.
									if(segmentIndex == count - 2){								
										initballp();
									}else {
										++segmentIndex;
										handler.sendEmptyMessage(291);
									}
								}
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});

					}
				}
			}
		};

}
