/*
 * Plays the path or URL passed in the VIDEO_URL extra through a Vitamio VideoView stretched to
 * fill the view, keeping the screen on. It closes with a slide-down animation on completion and on
 * back.
 */
package com.renberio.ultradronenew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class MyVideoPlayer extends Activity {

	private VideoView mVideoView;
	/**
	 * Intent extra key that callers must set; getStringExtra yields null when it is absent.
	 */
	public static String VIDEO_URL = "VIDEO_URL" ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Vitamio.isInitialized(getApplicationContext());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		setContentView(R.layout.vitamio_videoview);
		mVideoView = findViewById(R.id.surface_view);
		//读取程序中视频地址
		Intent intent = getIntent();
		String url = intent.getStringExtra(VIDEO_URL);
		mVideoView.setVideoPath(url);
		mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);   
		// Sets playback quality to 16, the value the Vitamio call is given here.
		mVideoView.setVideoQuality(16);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			//播完之后关闭播放界面
			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				MyVideoPlayer.this.finish();
				// Called after finish so the slide animation replaces the default exit transition.
				MyVideoPlayer.this.overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_down);

			}
		});
	}
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		// Same exit animation as on completion, applied after the default back handling finishes
		// the activity.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

}
