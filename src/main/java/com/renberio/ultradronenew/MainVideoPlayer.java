/*
 * Builds an android.resource URI from the package name and the raw resource id. It attaches a
 * MediaController that is linked in both directions and starts playback at once.
 */
package com.renberio.ultradronenew;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the intro video (raw resource introduce) and closes itself when playback finishes.
 */
public class MainVideoPlayer extends BaseActivity {
    VideoView mVideoView;
    MediaController mController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce);
        mVideoView = this.findViewById(R.id.introduce_view);
        mController  = new MediaController(this);
        String rootPath = "android.resource://"
                + getPackageName() +"/" + R.raw.introduce;
        Uri uri = Uri.parse(rootPath);
        mVideoView.setVideoURI(uri);
        mVideoView.setMediaController(mController);
        // The controller needs the player reference so its play, pause and seek controls act on
        // this view.
        mController.setMediaPlayer(mVideoView);
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MainVideoPlayer.this.finish();
            }
        });
    }
}
