/*
 * Hosts a native video-processing pipeline inside an OpenGL ES 2.0 view. When the GL surface is
 * created, native code returns a handle, which is stored and passed to the later native calls.
 * Surface size changes set the native viewport, and each draw uploads a texture. Callbacks either
 * request a redraw, call the interface directly (decoded YUV), or post state, RGBA and YUV frames
 * to a main-looper handler that forwards them to lgAVProcessInterface. AVProcessInit,
 * AVProcessFree and onDrawFrame lock the view itself, so none of them overlap.
 */
package com.zenvevan.lgwifilib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class lgAVProcess extends GLSurfaceView {
	
	public interface lgAVProcessInterface{
		void CallbacklgAVProcessState(lgAVProcessInFo State);
		void CallbacklgAVProcessaDecodeYuv(byte[] datab,int Width,int Height,float Zoom);
		void CallbacklgAVProcessaPRgba(int[] datai,int Width,int Height);
		void CallbacklgAVProcessaPYuv(byte[] datab,int Width,int Height);
	}

    public class lgAVProcessInFo{
    	public int  IputW;
    	public int  IputH;	
    	public int  OputW;
    	public int  OputH;	    	
    	public int  ViewW;
    	public int  ViewH;
    	public int  State;
    	public long CurTimeMs;
    	public long DurTimeMs;
    }
	
    private static final int LgAVProcessITF_State 		= 1;

    private static final int LgAVProcessITF_DecodeYuv	= 2;  
    
    private static final int LgAVProcessITF_aPRgba	= 3; 
    private static final int LgAVProcessITF_aPYuv	= 4; 
	
	static {
	   // There is no catch here, so a missing library makes class initialization fail.
	   System.loadLibrary("lgAVProcess");
	}
	
	/**
	 * Bit set of frame callbacks, here 1|4 = 5, selecting decoded YUV and YUV output but not RGBA;
	 * it can use the static flags declared below because static fields are initialized before
	 * instance fields.
	 */
	public int CallbackFlag = 0 
			| lgAVPCBFL_DYUV
			| lgAVPCBFL_TYUV;
	
	/**
	 * Starts on the roll axis, value 1 in the lgAVPGYOFL set.
	 */
	public int GyoXYZFlag = lgAVPGYOFL_Roll;
	public float RollZoom = 0.0f;
	public int BgColor = 255;
	
	static private final int lgAVPCBFL_NULL		= 0;
	static private final int lgAVPCBFL_DYUV		= 1<<0;                //callback decode yuv frame
	static private final int lgAVPCBFL_TRGB		= 1<<1;                //callback rgba frame data 
	static private final int lgAVPCBFL_TYUV		= 1<<2;	               //callback yuv frame data

	static private final int lgAVPGYOFL_NULL	= 0;
	static private final int lgAVPGYOFL_Roll	= 1;	
	static private final int lgAVPGYOFL_Pitch	= 2;
	static private final int lgAVPGYOFL_Yaw		= 3;
	
	public lgAVProcessInterface Interface = null;
	/**
	 * Stays 0 until onSurfaceCreated stores the value from lgAVProcessGlInit; any native call made
	 * before that passes 0.
	 */
	private long AVProcessHandle = 0;

    public lgAVProcess(Context context){  
        super(context);
        lgAVPInit(context); 
    } 
  
    public lgAVProcess(Context context, AttributeSet attrs){  
        super(context, attrs);
        lgAVPInit(context);
    }  
	
    // Sets up the renderer only when OpenGL ES 2.0 is supported
    private void lgAVPInit(Context context){  
         ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
         ConfigurationInfo info = am.getDeviceConfigurationInfo(); 
         // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0; on
         // older devices no renderer is set and nothing is drawn.
         if(info.reqGlEsVersion >= 0x20000) {
             setEGLContextClientVersion(2);  
             setRenderer(new AVpSceneRenderer());  
             // Frames are drawn only when requestRender is called, which lgAVCallbackDrawFrame
             // triggers through lgRequestRander.
             setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
         } 
    }	  
    
    @SuppressLint("HandlerLeak")
	private Handler lgHandler = new Handler(Looper.getMainLooper()){
    @Override
	public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	@SuppressWarnings("unused")
		Bundle data = msg.getData();
    	// Each case forwards obj, with sizes from arg1/arg2, to Interface when one is set; any
    	// other what value is ignored.
    	switch(msg.what){
	    	case LgAVProcessITF_State:{
	    		if(Interface != null){
	    			Interface.CallbacklgAVProcessState((lgAVProcessInFo)msg.obj);
	    		}
	    	}
	    	break;	
	    	case LgAVProcessITF_aPRgba:{
	    		if(Interface != null){
	    			Interface.CallbacklgAVProcessaPRgba((int[])msg.obj,msg.arg1,msg.arg2);
	    		}
	    	}
	    	break;	  
	    	case LgAVProcessITF_aPYuv:{
	    		if(Interface != null){
	    			Interface.CallbacklgAVProcessaPYuv((byte[])msg.obj,msg.arg1,msg.arg2);
	    		}
	    	}
	    	break;	
    	}
    }
    };
        
    private void lgHandlerSendMessage(int what,int arg1,int arg2,Object obj,byte[] datas){
    	Message msg = new Message();  
    	msg.what 	= what;
    	msg.arg1 	= arg1;
    	msg.arg2	= arg2;
    	msg.obj  	= obj;

    	if(datas != null && datas.length > 0){
    		Bundle data = new Bundle();
    		data.putByteArray("byte[]", datas); 
    		msg.setData(data);
    	}
    	
    	lgHandler.sendMessage(msg);	
    }
    
    /**
     * Requests a draw only in dirty mode; in continuous mode onDrawFrame already runs repeatedly.
     */
    private void lgRequestRander(){
    	if(getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) requestRender();
    }	    

    private class AVpSceneRenderer implements GLSurfaceView.Renderer {  
        public void onDrawFrame(GL10 gl) {
        	// Locks the same monitor as AVProcessInit and AVProcessFree, so a texture upload never
        	// overlaps setup or teardown from another thread.
        	synchronized(lgAVProcess.this){ 
        		lgAVProcessUpTexture(AVProcessHandle);
        	}
        }  
        
    	@Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
    		// Gives native code a viewport that covers the whole new surface.
    		lgAVProcessChanged(AVProcessHandle,0,0,width,height);		
         }  
         
    	@Override
         public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    		// Runs on the GL thread each time a surface is created, replacing any earlier handle
    		// with the new one.
    		AVProcessHandle = lgAVProcessGlInit();
         }
    }    
	
	/**
	 * Reads the handle set on the GL thread, so init works on a real handle only once the surface
	 * has been created.
	 */
	public int AVProcessInit(String filepath,String OputUrl){
		synchronized(this){
			return lgAVProcessInit(AVProcessHandle,filepath,OputUrl);
		}
	}

	public void AVProcessFree(){
		synchronized(this){
			lgAVProcessFree(AVProcessHandle);	
		}
	}
	
	public int AVProcessState(){
		return lgAVProcessGetState(AVProcessHandle);
	}
	
	/**
	 * Builds a fresh lgAVProcessSize on each call, with width and height as given.
	 */
	private lgAVProcessSize lgAVCallbackSizeInit(int Width,int Height){
		return new lgAVProcessSize(Width,Height);
	}
	
	private void lgAVCallbackState(lgAVProcessInFo State){
		if(State == null) return;
		lgHandlerSendMessage(LgAVProcessITF_State,0,0,State,null);		
	}
	
	private void lgAVCallbackDrawFrame(){
		lgRequestRander();
	}	
	
	/**
	 * Calls the interface directly instead of posting to the handler, so the listener runs on
	 * whichever thread invoked this method, not necessarily the main thread.
	 */
	private void lgAVCallbackDecodeYuv(byte[] datab,int Width,int Height,float Zoom){
		if(datab == null){ return;}
		if(Interface != null){
			Interface.CallbacklgAVProcessaDecodeYuv(datab,Width,Height,Zoom);
		}
	}	
	
	/**
	 * Null frames are skipped; the pixel array goes in obj and the size in arg1/arg2.
	 */
	private void lgAVCallbackRgba(int[] datai,int Width,int Height){
		if(datai == null){ return;}
		lgHandlerSendMessage(LgAVProcessITF_aPRgba,Width,Height,datai,null);
	}
	
	private void lgAVCallbackYuv(byte[] datab,int Width,int Height){
		if(datab == null){ return;}
		lgHandlerSendMessage(LgAVProcessITF_aPYuv,Width,Height,datab,null);
	}
	
    private native int lgAVProcessInit(long Vspherehandle,String File,String OputFile);
    private native void lgAVProcessFree(long Vspherehandle);
    private native int lgAVProcessGetState(long Vspherehandle);
    private native void lgAVProcessUpTexture(long Vspherehandle);
    private native long lgAVProcessGlInit();
    private native long lgAVProcessGlFree();
    private native int lgAVProcessChanged(long Vspherehandle, int x, int y, int width, int height);
    private native void lgAVProcessSetZoom(long Vspherehandle,float VZoom, float PZoom, float IZoom); 	
	
	public class lgAVProcessSize {  
		public int Width = 0;
		public int Height = 0;
		public lgAVProcessSize(){}
		public lgAVProcessSize(int Width,int Height){
			this.Width = Width;
			this.Height = Height;
		}
	}    
}
