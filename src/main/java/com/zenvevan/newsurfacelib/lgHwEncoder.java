package com.zenvevan.newsurfacelib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface. A drain thread writes the output into an MP4 at
 * the given path, or hands it to Interface when the path is null.
 */
public class lgHwEncoder {
    private static final String TAG = "lgHwEncoder";
    private static final String MIME = "video/avc";

    public interface lgHwEncoderInterface {
        /** One encoded H.264 buffer; flags are MediaCodec.BUFFER_FLAG_* values. */
        void lgHwEncoderStream(byte[] data, int flags, long ptsUs);
    }

    public lgHwEncoderInterface Interface = null;
    /** Frames rendered into the input surface and not yet drained. The caller raises it. */
    public volatile int EncoderCount = 0;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer = null;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;
    private volatile int RecordState = 0;
    private volatile boolean mStopDrain = false;
    private Thread mDrainThread;

    public lgHwEncoder(int W, int H, String path) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, W, H);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, W * H * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if (path != null) mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoder = MediaCodec.createEncoderByType(MIME);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        RecordState = 1;
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, TAG);
        mDrainThread.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** 1 while recording, 0 once destroy has started. */
    public int getRecordState() {
        return RecordState;
    }

    /** Runs until the end of stream comes out, or destroy gives up waiting for it. */
    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!mStopDrain) {
            int index = mEncoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format carries SPS/PPS, so the muxer can start only now.
                if (mMuxer != null) {
                    mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && info.size > 0) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    if (mMuxer != null) {
                        if (mMuxerStarted && !config) mMuxer.writeSampleData(mTrackIndex, data, info);
                    } else if (Interface != null) {
                        byte[] buf = new byte[info.size];
                        data.get(buf);
                        Interface.lgHwEncoderStream(buf, info.flags, info.presentationTimeUs);
                    }
                }
                mEncoder.releaseOutputBuffer(index, false);
                if (!config && EncoderCount > 0) EncoderCount--;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    /** Ends the stream, waits up to a second for the rest of the output, then closes the MP4. */
    public void destroy() {
        if (RecordState == 0) return;
        RecordState = 0;
        mEncoder.signalEndOfInputStream();
        try {
            mDrainThread.join(1000);
            mStopDrain = true;
            mDrainThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEncoder.stop();
        mEncoder.release();
        if (mInputSurface != null) mInputSurface.release();
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) mMuxer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "destroy: muxer stop failed", e);
            }
            mMuxer.release();
        }
        Interface = null;
        EncoderCount = 0;
        Log.i(TAG, "destroy: 编码结束");
    }
}
