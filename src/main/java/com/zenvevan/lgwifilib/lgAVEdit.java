/*
 * Wraps a native editing library as one shared instance, and native EditInit runs once when the
 * class is initialized. The private lgCallbac methods pack play state, record state, merge
 * progress or a YUV/H264 frame into a Message. They post it to a handler on the main looper, which
 * forwards it to the registered lgAVEditInterface when one is set. Playback, seek, cut and merge
 * are native calls on that same instance, and each of cut and merge has its own free call.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class lgAVEdit {

	public interface lgAVEditInterface{
		void lgAVEditStreamH264Callback(byte[] datab,int Width,int Height);
		void lgAVEditStreamYUVCallback(byte[] datab,int Width,int Height);
		void lgAVEditSatePlayCallbac(int State);
		void lgAVEditSateRecCallbac(int State);
		void lgAVMergeSateCallbac(lgAVMergeStateInfo StateInfo);
	}
	
	public class lgAVMergeStateInfo{
		public int State;
		public int Event;
		public int IdxCount;
		public int CurIdx;
		public int Percent;
	}
	
	/**
	 * These are instance fields, but literal initializers make them compile-time constants, so
	 * they can serve as switch case labels; they tag each Message's what field.
	 */
	final public int LgWiFi_ITF_AVEditPlaySate 			= 0;
	final public int LgWiFi_ITF_AVEditRecSate 			= 1;
	final public int LgWiFi_ITF_AVEditYUVStream 		= 2;
	final public int LgWiFi_ITF_AVEditH264Stream 		= 3;
	final public int LgWiFi_ITF_AVMergeSate 			= 4;	
	
	public lgAVEditInterface Interface = null;
	
	public byte Volume = 100;
	
	static {
		// A failed load is only logged, so native calls, starting with EditInit in the
		// constructor, then throw UnsatisfiedLinkError.
		try{
			System.loadLibrary( "lgAVEdit" );
		}catch (UnsatisfiedLinkError e) {
			Log.e("lgError","Can not load lgAVEdit.so");
		}
	}

	/**
	 * Static initializers run in text order, so this is built after the load attempt above;
	 * getInstance always returns this one object.
	 */
	private static final lgAVEdit SingleClass = new lgAVEdit();
	private lgAVEdit(){
		EditInit();
	} 

	public static lgAVEdit getInstance(){
		return SingleClass;
	}

	// Delivers native callbacks on the main thread
	private Handler AvpHandler = new Handler(Looper.getMainLooper()){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = msg.getData();
		// Each case takes its payload from obj and its numbers from arg1/arg2; when Interface is
		// null the message is dropped without delivery.
		switch (msg.what) {
			case LgWiFi_ITF_AVEditPlaySate:{
				if(Interface != null)
					Interface.lgAVEditSatePlayCallbac(msg.arg1);
			}
			break;
			case LgWiFi_ITF_AVEditRecSate:{
				if(Interface != null)
					Interface.lgAVEditSateRecCallbac(msg.arg1);
			}
			break;
			case LgWiFi_ITF_AVEditYUVStream:{
				if(Interface != null){
					Interface.lgAVEditStreamYUVCallback((byte[])msg.obj,msg.arg1,msg.arg2);
				}
			}
			break;	
			case LgWiFi_ITF_AVEditH264Stream:{
				if(Interface != null){
					Interface.lgAVEditStreamH264Callback((byte[])msg.obj,msg.arg1,msg.arg2);
				}
			}
			break;
			case LgWiFi_ITF_AVMergeSate:{
				if(Interface != null){
					Interface.lgAVMergeSateCallbac((lgAVMergeStateInfo)msg.obj);
				}
			}
			break;
		}
	}  	
	};	
	
	/**
	 * Builds a Message and queues it on the main-thread handler; a Bundle is attached only for a
	 * non-empty byte array, and every caller here passes null, so payloads travel in obj.
	 */
	private void lgAVEditHandlerSendMessage(int what,int arg1,int arg2,Object obj,byte[] datas){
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
	 * Width and height are read from native GetWidth/GetHeight at posting time and carried in
	 * arg1/arg2; a null frame posts nothing.
	 */
	private void lgCallbacAVEditYUVStream(byte[] stream){
		if(stream != null)
		{
			lgAVEditHandlerSendMessage(LgWiFi_ITF_AVEditYUVStream,
					GetWidth(),GetHeight(),stream,null);
		}
	}	

	private void lgCallbacAVEditH264Stream(byte[] stream){
		if(stream != null)
		{
			lgAVEditHandlerSendMessage(LgWiFi_ITF_AVEditH264Stream,
					GetWidth(),GetHeight(),stream,null);
		}
	}	  

	private void lgCallbacAVEditPlaySate(int State){
		lgAVEditHandlerSendMessage(LgWiFi_ITF_AVEditPlaySate,
				State,0,null,null);
	}

	private void lgCallbacAVEditRecSate(int State){
		lgAVEditHandlerSendMessage(LgWiFi_ITF_AVEditRecSate,
				State,0,null,null);
	}

	/**
	 * A null merge state is dropped; otherwise the object itself goes in obj, so the listener
	 * receives the same instance that was passed in.
	 */
	private void lgCallbacAVMergeSate(lgAVMergeStateInfo StateInfo){
		if(StateInfo == null) return;
			lgAVEditHandlerSendMessage(LgWiFi_ITF_AVMergeSate,
				0,0,StateInfo,null);
	}

	public native long GetPlayDurTimeMs();
	public native long GetPlayCurTimeMs();
	public native void SeekTimeMs(long TimeMs);
	public native void SetPlayState(int State);
	public native int  GetPlayState();
	public native int  GetWidth();
	public native int  GetHeight();
	private native int  EditInit();
	public native void EditFree();
	public native int  EditImport(String Path);
	public native long GetRecDurTimeMs();
	public native long GetRecCurTimeMs();
	public native int  EditCutInit(String InputPath,String OputPath,long OputBMS,long OputEMS,
			int OputW);
    public native void EditCutFree();
	public native int  MergeOutPut(String[] InputPath,String OputPath);
	public native void MergeFree();
}
