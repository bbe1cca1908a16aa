/*
 * Exposes a native network player to Java (start with a port and URL, pause, resume, seek, size
 * and time queries) and relays its callbacks to the main thread. The private callback methods post
 * frames or state changes through a main-looper handler, which hands them to the registered
 * AVPlayerInterface. Each instance comes from a plain constructor with no native setup.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class lgAVPlayer{

	public interface AVPlayerInterface{
		void lgAVPlayerStreamCallback(byte[] datab,int Width,int Height);
		void lgAVPlayerSateCallbac(int State);
	}
	
	public AVPlayerInterface Interface = null;
	
	final public int LgWiFi_ITF_AVPlayerStream 			= 0;
	final public int LgWiFi_ITF_AVPlayerSate 			= 1;
	
	public byte Volume = 100;
	
	static {
		Log.e("lgError","Can not load lgAVPlayer.so 0");
		// A load failure is only logged, so the native methods throw UnsatisfiedLinkError when
		// first called.
		try{
			System.loadLibrary( "lgAVPlayer" );
			Log.e("lgError","Can not load lgAVPlayer.so 1");
		}catch (UnsatisfiedLinkError e) {
			Log.e("lgError","Can not load lgAVPlayer.so");
		}
	}

	public lgAVPlayer(){} 

	// Delivers native callbacks on the main thread
	private Handler AvpHandler = new Handler(Looper.getMainLooper()){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		switch (msg.what) {
			case LgWiFi_ITF_AVPlayerSate:{
				if(Interface != null)
					Interface.lgAVPlayerSateCallbac(msg.arg1);
			}
			break;
			case LgWiFi_ITF_AVPlayerStream:{
				if(Interface != null){
					Interface.lgAVPlayerStreamCallback((byte[])msg.obj,msg.arg1,msg.arg2);
				}
			}
			break;	
		}
	}  	
	};	
	
	private void lgAVplayerHandlerSendMessage(int what,int arg1,int arg2,Object obj,byte[] datas){
		Message msg = new Message();  
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj  = obj;
		if(datas != null && datas.length > 0){
			Bundle data = new Bundle();
			data.putByteArray("byte[]", datas); 
			msg.setData(data);
		}
		AvpHandler.sendMessage(msg);	
	}

	/**
	 * Frame size comes from the arguments rather than a native query; it rides in arg1/arg2 with
	 * the frame in obj, and a null frame is skipped.
	 */
	private void lgCallbacAVPlayerStream(byte[] stream,int Width,int Height){
		if(stream != null)
		{
			lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerStream,
					Width,Height,stream,null);
		}
	}	  

	private void lgCallbacAVPlayerSate(int State){
		lgAVplayerHandlerSendMessage(LgWiFi_ITF_AVPlayerSate,
				State,0,null,null);
		
		// After posting, size, position and duration are queried from native code only to log
		// them, so each state change costs four native calls on the calling thread.
		Log.i("ddd", "AVPlayerSate: "+ State 
				+ "   W:" + GetWidth() 
				+ "   H:" + GetHeight() 
				+ "  Time:" + GetCurTimeMs() 
				+ "   dur:" + GetDurTimeMs()
				
				+ "   Volume:" + Volume);
	}	

	public native int  StartPlay(int port,String Url);
	public native void StopPlay();
	public native void PausePlay();
	public native void ContinuePlay();
	public native int  PlayState();
	public native long GetCurTimeMs();
	public native long GetDurTimeMs();
	public native void SeekTimeMs(double TimeMs);
	public native int  GetWidth();
	public native int  GetHeight();
	
}
