/*
 * Feeds H.264 frames to an Android MediaCodec decoder that renders straight to the given Surface.
 * The decoder is created lazily. Each onFrameDecod call made while none exists tries VPrepare,
 * which scans the frame for SPS and PPS units and configures the codec with them. Frames that come
 * before one carrying both units are therefore dropped. release stops and discards the codec, and
 * after that the next frame with SPS and PPS starts a new one.
 */
package com.zenvevan.lgwifilib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class lgHardwareDecod {
    private static final String TAG = "lgHardwareDecod";
    /**
     * NAL unit types, compared with the low 5 bits of the byte after a start code.
     */
    private static final int TYPE_I = 0x05;
    private static final int TYPE_P = 0x01;
    private static final int TYPE_SPS = 0x07;
    private static final int TYPE_PPS = 0x08;
    private Surface mSurface = null;
    private MediaCodec mDecoder = null;

    private byte[] mSPS=null;
    private byte[] mPPS=null;

    private int mWidth = 0;		
    private int mHeight = 0;	

    public lgHardwareDecod(Surface surface) {
        mSurface = surface;
    }

    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public void onFrameDecod(LogicWiFi.lgH264StreamInFo info,byte[] stream) {

        // Frames of 5 bytes or fewer are ignored, since they cannot hold a 4-byte start code plus
        // a NAL header.
        if (info == null || stream == null || stream.length <= 5) return ;
        if (mDecoder == null) VPrepare(stream, info.Width, info.Height);

        if(mDecoder == null) return;

        {
            // A timeout of 0 means no waiting: if no input buffer is free, this frame is dropped.
            int index = mDecoder.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer inputBuffer = mDecoder.getInputBuffers()[index];
                inputBuffer.clear();
                inputBuffer.put(stream, 0, stream.length);
                // The presentation time comes from the stream info, and flags 0 mark an ordinary
                // frame.
                mDecoder.queueInputBuffer(index, 0,stream.length,info.Pts,0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 0);
            // Drains every ready output buffer without waiting, releasing each with render=true so
            // that it is drawn to the Surface.
            while (outIndex >= 0) {
                mDecoder.releaseOutputBuffer(outIndex, true);
                outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        }

    }

    // Extracts SPS/PPS from the first frame and starts the decoder with them
    private boolean VPrepare(byte[] stream,int Width,int Height) {
        if(stream == null || stream.length <= 5) return false;
        if(Width < 1 || Height < 1) return false;

        byte[] csd0 = null;
        byte[] csd1 = null;

        {
            int StartPos = 0;
            int PostPos = 0;
            int FrameType = 0;

            // Looks only for 4-byte start codes 00 00 00 01; the bound keeps StartPos+4 inside the
            // array.
            for(; StartPos<(stream.length-5); StartPos++){
                if(stream[StartPos+0] == 0x0&&stream[StartPos+1] == 0x0&&
                        stream[StartPos+2] == 0x0&&stream[StartPos+3] == 0x1)
                {
                    // At each new start code, the unit that began at PostPos ends, and it is kept,
                    // start code included, if its type was SPS or PPS; so a parameter set is
                    // stored only when another start code follows it. Example: with SPS at 0, PPS
                    // at 12 and IDR at 20, csd0 gets bytes 0..11 and csd1 gets bytes 12..19.
                    switch(FrameType){
                        case TYPE_PPS:{
                            csd1 = new byte[StartPos - PostPos];
                            System.arraycopy(stream, PostPos, csd1, 0, StartPos - PostPos);
                        }

                        break;
                        case TYPE_SPS:{
                            csd0 = new byte[StartPos - PostPos];
                            System.arraycopy(stream, PostPos, csd0, 0, StartPos - PostPos);
                        }

                        break;
                    }

                    FrameType = stream[StartPos+4]&0x1f;

                    if(FrameType == TYPE_I||FrameType == TYPE_P||(csd1 != null &&csd0 != null)) {
                        break;
                    }

                    PostPos = StartPos;
                }
            }

            // Without both sets no codec is created and false is returned, and onFrameDecod tries
            // again with the next frame.
            if(csd1 == null || csd0 == null) return false;

            {
                mWidth = Width; mHeight = Height;
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", Width, Height);
                // Asks for input buffers of width*height bytes, e.g. 1280*720 = 921600.
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth*mHeight);
                format.setInteger(MediaFormat.KEY_MAX_WIDTH, mWidth);
                format.setInteger(MediaFormat.KEY_MAX_HEIGHT, mHeight);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
                try {
                    mDecoder = MediaCodec.createDecoderByType("video/avc");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If creation threw IOException, mDecoder is still null and false is returned.
                if (mDecoder == null){return false;}
                mDecoder.configure(format, mSurface, null, 0);
                mDecoder.start();
            }

        }

        return true;
    }

    public void release()
    {
        // Setting the field to null lets the next onFrameDecod prepare a new decoder.
        if(mDecoder != null){
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
    }
}
