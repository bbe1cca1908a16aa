/*
 * Shows video in a SurfaceView through an EGL window surface. Frames come from two sources: WiFi
 * frame callbacks in I420 plane order, or the phone camera's YV12 preview. A background bitmap is
 * shown when the surface appears. DrawModel selects the source: camerasPlay switches to camera
 * frames and camerasClose switches back to WiFi frames. The two byte-frame doFrame methods drop
 * frames from the other source. Each frame is copied into three direct plane buffers, drawn once
 * more into an lgHwEncoder input surface while encoding, then drawn to the window, twice when
 * EnableVR is set. Drawing needs surfaceCreated to have built the window surface and lgRectangle
 * program, and all paths share them under the view's own monitor.
 */
package com.zenvevan.newsurfacelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgProgram.lgRectangle;
import com.renberio.ultradronenew.R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Registers itself as the holder callback in init and as the camera preview callback in
 * camerasPlay, so surface lifecycle events and camera frames both arrive through this one object.
 */
public class lgXxhView extends SurfaceView implements SurfaceHolder.Callback , Camera.PreviewCallback {
    private static final String TAG = "lgXxhView";
    //是否VR眼镜
    public boolean EnableVR = false;
    /**
     * Copied into RectProgram.Mirror before each draw; setMirror also redraws the current content
     * with the new value.
     */
    public int Mirror = 0;  //镜像模式
    /**
     * True only between a successful surfaceCreated and the next surfaceDestroyed; every draw path
     * checks it and returns early when it is false.
     */
    private boolean IsReady = false;
    Context mContext = null;
    /**
     * Background decoded in init. It is drawn right after surfaceCreated, and setEnableVR or
     * setMirror redraw it when the program last drew a bitmap.
     */
    private Bitmap mBitmap = null;
    /**
     * camerasPlay sets 0 only after the preview has started; camerasClose and a failed camera open
     * set 1. The byte-frame doFrame methods test it before taking the lock.
     */
    public int DrawModel = 1;    //绘制模式 0 用手机摄像头 1 用WIFI图传帧
    /************************* buffer数据****/
    private lgSize glYUVSize = new lgSize(); //大小
    /**
     * Holds at most 4,000,000 luma bytes and 1,000,000 bytes per chroma plane, and frameFits
     * rejects anything larger; 1920x1080 needs 2,073,600 and 518,400 and fits. The planes keep the
     * last frame so setEnableVR and setMirror can redraw it.
     */
    private ByteBuffer glYBuffer = ByteBuffer.allocateDirect(4000 * 1000);
    private ByteBuffer glUBuffer = ByteBuffer.allocateDirect(1000 * 1000);
    private ByteBuffer glVBuffer = ByteBuffer.allocateDirect(1000 * 1000);

    /**
     * When eglInit fails, init sets this to null and stops before registering the holder callback;
     * the null checks in the surface callbacks and destroy cover that state.
     */
    private lgEglEnv EglEnv = new lgEglEnv();
    private EGLSurface mWindowSurface = null;
    /**
     * Created in surfaceCreated once the window surface is current and deleted in
     * surfaceDestroyed. Its ScaleFit, lgScaleX, MoveX and Mirror fields persist between calls, so
     * every draw resets them first.
     */
    private lgRectangle RectProgram = null;
    private lgSize WinSize = new lgSize();
    private SurfaceHolder mHolder = null;
    /*****************************************************************************/
    public int CameraIsBusy = 0; //相机是否正在忙
    public Camera mCamera = null;
    SurfaceTexture surfaceTexture = null;
    /*****************************************************************************/
    lgHwEncoder mHwEncoder = null;
    private EGLSurface mHwEncoderSurface = null;
    /**
     * StartRecTimeNs stays 0 until the first frame reaches the encoder; DurRecTimeNs is the
     * nanoseconds elapsed since then.
     */
    private long StartRecTimeNs, DurRecTimeNs;
    /**
     * Viewport for the encoder surface, taken from the W and H of the start call and zeroed on
     * stop.
     */
    private int RecWidth = 0, RecHeight = 0;

    public lgXxhView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        init(_context);
    }

    public lgXxhView(Context _context) {
        super(_context);
        init(_context);

    }

    /**
     * Runs from both constructors. When eglInit fails it returns before registering the callback,
     * decoding the bitmap or setting buffer order, so the view never draws.
     */
    private void init(Context context) {
        if (EglEnv.eglInit() != 0) {
            EglEnv = null;
            return;
        }
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background);
        mContext = context;
        glYBuffer.order(ByteOrder.nativeOrder());
        glUBuffer.order(ByteOrder.nativeOrder());
        glVBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Holds the lock so no frame is drawn halfway through teardown. Recording and the phone camera
     * stop first, the program is deleted while its context is still current, and the window
     * surface is destroyed before the EGL environment that owns it.
     */
    public void destroy() {
        synchronized (lgXxhView.this) {
            // Both start methods share mHwEncoder, so this ends either a plain encode or a file
            // recording.
            stopRecord();
            camerasClose();
            // The plane buffers are dropped before surfaceDestroyed clears IsReady. The lock keeps
            // any draw from running in between, and afterwards every draw path returns on !IsReady
            // or a null RectProgram before reading them.
            mContext = null;
            mBitmap = null;
            glYUVSize = null;
            WinSize = null;
            if (glYBuffer != null) {
                glYBuffer.clear();
                glYBuffer = null;
            }
            if (glUBuffer != null) {
                glUBuffer.clear();
                glUBuffer = null;
            }
            if (glVBuffer != null) {
                glVBuffer.clear();
                glVBuffer = null;
            }
            // The same teardown as a lost window: program, then window surface.
            surfaceDestroyed(mHolder);
            if (EglEnv != null) {
                EglEnv.destroy();
                EglEnv = null;
            }
            Log.i(TAG, "destroy: 释放 lgXxhView !");
        }
    }

    /**
     * Returns 0 once the preview runs, or -1 if a switch is still counting down or the camera
     * cannot be opened or configured.
     */
    public int camerasPlay(int CameraID) {
        if (CameraIsBusy != 0) return -1;
        // Left at 5 on success; onPreviewFrame counts it down, so the next switch waits for five
        // frames from this camera.
        CameraIsBusy = 5;
        synchronized (lgXxhView.this) {
            // Any previous camera and its texture are released first, so switching between camera
            // IDs goes through this same path.
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            try {
                mCamera = Camera.open(CameraID);
            } catch (Exception e) {
                Log.e(TAG, "创建相机失败");
            }
            // If Camera.open failed, drawing falls back to WiFi frames and camera switches are
            // allowed again.
            if (mCamera == null) {
                DrawModel = 1;
                CameraIsBusy = 0;
                return -1;
            }

            Camera.Parameters params = mCamera.getParameters();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
            }
            List<Camera.Size> list = params.getSupportedPreviewSizes();
            Camera.Size size = null;
            if (list.size() > 1) {
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    size = (Camera.Size) iter.next();
                }
            }
            // Preview is forced to 1280x720 YV12, the layout the private doFrame splits. Each
            // preview buffer then holds 921,600 + 2 x 230,400 = 1,382,400 bytes.
            params.setPictureFormat(ImageFormat.JPEG);
            params.setPictureSize(1280, 720);
            params.setPreviewSize(1280, 720);
            params.setPreviewFormat(ImageFormat.YV12);
            try {
                mCamera.setParameters(params); // 将Camera.Parameters设定予Camera
            } catch (RuntimeException e) {
                // A camera without these sizes is released, and WiFi frames draw again.
                Log.e(TAG, "相机参数设置失败");
                camerasClose();
                return -1;
            }
            // Camera needs a preview target before startPreview; frames reach the screen through
            // onPreviewFrame, and this texture is never drawn here.
            surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();

            // From here onPreviewFrame draws, and the WiFi doFrame returns without drawing.
            DrawModel = 0;
            return 0;
        }
    }

    /**
     * Works when no camera is open: it still switches to WiFi frames and clears CameraIsBusy.
     * camerasPlay's parameter-failure path relies on this to return to the WiFi source.
     */
    public void camerasClose() {
        synchronized (lgXxhView.this) {
            DrawModel = 1;
            if (mCamera != null) {
                // The callback is detached first so this view stops receiving frames before the
                // camera is released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            // Reset last, so a new camerasPlay can proceed only after the old camera is fully
            // released.
            CameraIsBusy = 0;
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        synchronized (lgXxhView.this) {
            try {
                if (camera == null || DrawModel != 0) {
                    return;
                }
                if (camera.getParameters() != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    if (size.height > 0 && size.width > 0) {
                        doFrame(size.width, size.height, data);
                    }
                    // Counts down whether or not the frame was drawn, and stops at 0.
                    if (CameraIsBusy > 0) CameraIsBusy--;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Entry point for WiFi frames: W*H luma bytes, then a quarter-size U plane, then a
     * quarter-size V plane. It is ignored unless DrawModel is 1.
     */
    public void doFrame(LogicWiFi.lgFrameInFo InFO, byte[] DAT) {
        if (DrawModel != 1) {
            return;
        }
        synchronized (lgXxhView.this) {
            final int W = InFO.Width;
            final int H = InFO.Height;
            // frameFits guards every put below; a 640x480 frame needs 307,200 + 76,800 + 76,800 =
            // 460,800 bytes in DAT.
            if (InFO == null || DAT == null || !IsReady || this.mWindowSurface == null || this.RectProgram == null || W < 0 || H < 0
                    || !frameFits(W, H, DAT.length)) {
                return;
            }
            this.glYUVSize.set(W, H);
            this.glYBuffer.clear();
            this.glUBuffer.clear();
            this.glVBuffer.clear();
            // For 640x480, Y comes from offset 0, U from 307,200 and V from 384,000 (W*H*5/4),
            // with 76,800 bytes in each chroma plane.
            this.glYBuffer.put(DAT, 0, W * H);
            this.glUBuffer.put(DAT, W * H, W * H / 4);
            this.glVBuffer.put(DAT, W * H * 5 / 4, W * H / 4);
            // The encoder copy always gets a single full view; the VR layout is applied only to
            // the window draw below.
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            RectProgram.Mirror = Mirror;
            if (mHwEncoder != null) {//如果开启了编码
                // A frame goes to the encoder only while EncoderCount is under 4. Each frame sent
                // here adds one, so at most four more frames reach it until lgHwEncoder lowers the
                // count.
                if (mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                    long now = System.nanoTime();
                    // The clock starts at the first encoded frame, not at the start call, so
                    // getRecTimeMs measures time from the first recorded frame.
                    if (StartRecTimeNs == 0) StartRecTimeNs = now;
                    DurRecTimeNs = now - StartRecTimeNs;
                    // If the encoder surface cannot be made current, the whole frame is dropped,
                    // including the window draw.
                    if (EglEnv.makeCurrent(this.mHwEncoderSurface) == false) {//制作当前
                        return;
                    }
                    GLES20.glViewport(0, 0, RecWidth, RecHeight);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    if (RectProgram != null) {
                        RectProgram.drawSelf(this.glYBuffer, this.glUBuffer, this.glVBuffer, W, H);
                    }
                    EglEnv.swapBuffers(this.mHwEncoderSurface);
                    mHwEncoder.EncoderCount++;
                }
            }
            // The window surface must be made current again, because the encoder branch may have
            // left the encoder surface current.
            if (EglEnv.makeCurrent(this.mWindowSurface) == false) {//制作当前
                return;
            }

            // Binds the default framebuffer so the draw lands in the window surface rather than in
            // an offscreen framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            // VR mode draws the same frame twice with lgScaleX 0.5 and ScaleFit 2, first with
            // MoveX -0.25 and then +0.25, before a single swap.
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 0.5f;
                RectProgram.MoveX = -0.25f;
            }
            RectProgram.drawSelf(this.glYBuffer, this.glUBuffer, this.glVBuffer, W, H);
            if (EnableVR) {
                RectProgram.MoveX = 0.25f;
                RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, W, H);
            }
            EglEnv.swapBuffers(this.mWindowSurface);
        }
    }

    /**
     * Camera path with the same steps as the WiFi doFrame, except that the chroma planes are taken
     * in YV12 order.
     */
    private void doFrame(int W, int H, byte[] DAT) {
        if (DrawModel != 0) {
            return;
        }
        synchronized (lgXxhView.this) {
            if (DAT == null || !IsReady || this.mWindowSurface == null || this.RectProgram == null || W < 0 || H < 0
                    || !frameFits(W, H, DAT.length)) {
                return;
            }
            this.glYUVSize.set(W, H);
            this.glYBuffer.clear();
            this.glUBuffer.clear();
            this.glVBuffer.clear();
            this.glYBuffer.put(DAT, 0, W * H);
            // YV12 stores the V plane before U, so the bytes after the luma plane go to glVBuffer.
            // For 1280x720, V starts at 921,600 and U at 1,152,000, with 230,400 bytes each.
            this.glVBuffer.put(DAT, W * H, W * H / 4);
            this.glUBuffer.put(DAT, W * H * 5 / 4, W * H / 4);
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            RectProgram.Mirror = Mirror;
            if (mHwEncoder != null) {//如果开启了编码
                if (mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                    long now = System.nanoTime();
                    if (StartRecTimeNs == 0) StartRecTimeNs = now;
                    DurRecTimeNs = now - StartRecTimeNs;
                    if (EglEnv.makeCurrent(this.mHwEncoderSurface) == false) {//制作当前
                        return;
                    }
                    GLES20.glViewport(0, 0, RecWidth, RecHeight);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    if (RectProgram != null) {
                        RectProgram.drawSelf(this.glYBuffer, this.glUBuffer, this.glVBuffer, W, H);
                    }
                    EglEnv.swapBuffers(this.mHwEncoderSurface);
                    mHwEncoder.EncoderCount++;

                }
            }
            if (EglEnv.makeCurrent(this.mWindowSurface) == false) {//制作当前
                return;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 0.5f;
                RectProgram.MoveX = -0.25f;
            }
            RectProgram.drawSelf(this.glYBuffer, this.glUBuffer, this.glVBuffer, W, H);
            if (EnableVR) {
                RectProgram.MoveX = 0.25f;
                RectProgram.drawSelf(this.glYBuffer, this.glUBuffer, this.glVBuffer, W, H);
            }
            EglEnv.swapBuffers(this.mWindowSurface);
        }
    }

    /**
     * Computes in long so W*H cannot overflow int. ySize*5/4 + uvSize equals 1.5*W*H, the size of
     * a full 4:2:0 frame. For 1280x720, ySize 921,600 and uvSize 230,400 fit the buffers, and DAT
     * must hold at least 1,382,400 bytes. Odd sizes round uvSize down.
     */
    private boolean frameFits(int W, int H, int length) {
        long ySize = (long) W * H;
        long uvSize = ySize / 4;
        return ySize <= glYBuffer.capacity() && uvSize <= glUBuffer.capacity() && uvSize <= glVBuffer.capacity()
                && ySize * 5 / 4 + uvSize <= length;
    }

    /**
     * Ignored, flag included, while no program exists, that is before surfaceCreated or after
     * surfaceDestroyed. Otherwise it redraws the last content at once: getDrawSelfMode 1 redraws
     * the background bitmap and 2 redraws the retained YUV planes at glYUVSize.
     */
    public void setEnableVR(boolean vr) {
        if (RectProgram == null) return;
        EnableVR = vr;
        if (RectProgram.getDrawSelfMode() == 1) {
            doFrame(this.mBitmap);
        } else {
            if (RectProgram.getDrawSelfMode() == 2)
                upDataDrawSelf(glYBuffer, glUBuffer, glVBuffer, glYUVSize.w, glYUVSize.h);
        }
    }

    /**
     * Works like setEnableVR but for the Mirror value, and is likewise dropped while RectProgram
     * is null.
     */
    public void setMirror(int mirror) {
        if (RectProgram == null) return;
        Mirror = mirror;
        if (RectProgram.getDrawSelfMode() == 1) {
            doFrame(this.mBitmap);
        } else {
            if (RectProgram.getDrawSelfMode() == 2)
                upDataDrawSelf(glYBuffer, glUBuffer, glVBuffer, glYUVSize.w, glYUVSize.h);
        }
    }

    /**
     * Redraws to the window only; the encoder never receives this frame. The W or H below 1 check
     * covers the case where no YUV frame has arrived yet and glYUVSize is still 0x0.
     */
    private void upDataDrawSelf(Buffer BufferY, Buffer BufferU, Buffer BufferV, int W, int H) {
        synchronized (lgXxhView.this) {
            if (BufferY == null || BufferU == null || BufferV == null || !IsReady || this.mWindowSurface == null) {
                return;
            }
            if (this.RectProgram == null || W < 1 || H < 1) {
                return;
            }
            if (EglEnv.makeCurrent(this.mWindowSurface) == false) {//制作当前
                return;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 0.5f;
                RectProgram.MoveX = -0.25f;
            }
            RectProgram.Mirror = Mirror;
            RectProgram.drawSelf(BufferY, BufferU, BufferV, W, H);
            if (EnableVR) {
                RectProgram.MoveX = 0.25f;
                RectProgram.drawSelf(BufferY, BufferU, BufferV, W, H);
            }
            EglEnv.swapBuffers(this.mWindowSurface);
        }
    }

    /**
     * Draws a still bitmap to the window only, with the same VR and mirror layout as the YUV
     * paths; unlike them it does not check DrawModel.
     */
    public void doFrame(Bitmap mBitMap) {
        synchronized (lgXxhView.this) {
            if (mBitMap == null || !IsReady || this.mWindowSurface == null || this.RectProgram == null) {
                return;
            }
            if (EglEnv.makeCurrent(this.mWindowSurface) == false) {//制作当前
                return;
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1;
            RectProgram.MoveX = 0;
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 0.5f;
                RectProgram.MoveX = -0.25f;
            }
            RectProgram.Mirror = Mirror;
            RectProgram.drawSelf(mBitMap);
            if (EnableVR) {
                RectProgram.MoveX = 0.25f;
                RectProgram.drawSelf(mBitMap);
            }
            EglEnv.swapBuffers(this.mWindowSurface);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without an EGL environment nothing is created and IsReady stays false.
        if (EglEnv == null) return;
        mWindowSurface = EglEnv.createWindowSurface(holder);
        // If the surface cannot be made current, RectProgram stays null and IsReady false, so
        // every draw returns early until the next surfaceCreated.
        if (EglEnv.makeCurrent(mWindowSurface) == false) {//制作当前
            return;
        }
        this.RectProgram = new lgRectangle(null);
        IsReady = true;
        // Shows the background bitmap until the first video frame arrives.
        doFrame(this.mBitmap);
        Log.i(TAG, "surfaceCreated 创建------");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (EglEnv == null) return;
        Log.i(TAG, "surfaceCreated: 设置窗口:w=" + width + "  h=" + height);
        // Applies to whatever context is current on this thread; each draw sets its own viewport
        // from the window size anyway.
        GLES20.glViewport(0, 0, width, height);
        WinSize.set(width, height);
        // RectProgram is null when makeCurrent failed in surfaceCreated.
        if (RectProgram != null) RectProgram.ViewSizeChanged(width, height);
    }

    /**
     * Nothing draws into the dead window any more. The program is deleted while its context is
     * current, then the window surface is destroyed; surfaceCreated builds both again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lgXxhView.this) {
            // Cleared first so draws already waiting for the lock return instead of using the
            // surface being removed.
            IsReady = false;
            if (EglEnv == null) return;
            if (RectProgram != null && EglEnv.makeCurrent(mWindowSurface)) RectProgram.destroy();
            RectProgram = null;
            EglEnv.destroySurface(mWindowSurface);
            mWindowSurface = null;
        }
    }



    /**
     * -1 marks a missing object; destroyFramebuffer resets each field to -1 after deleting it.
     */
    private int mOffscreenTid = -1;
    private int mFramebuffer = -1, mDepthBuffer = -1;

    /**
     * Builds a W x H offscreen target from an RGBA texture as color attachment and a 16-bit depth
     * renderbuffer, reusing arr for each generated name. It needs a current GL context. If the
     * framebuffer is incomplete it throws, leaving the generated names in the fields so
     * destroyFramebuffer can still delete them.
     */
    private void createdFramebuffer(int W, int H) {
        int arr[] = new int[1];
        GLES20.glGenTextures(1, arr, 0);//创建一个纹理对象
        mOffscreenTid = arr[0];
        //激活  生成的纹理对象与目标纹理对象绑定在一起
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOffscreenTid);
        //为绑定在GL_TEXTURE_2D的目标纹理填充图片像素数据
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, W, H, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        //纹理缩小
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        //纹理放大
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //s轴，水平轴，平铺模式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //t轴，垂直轴，平铺模式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        /****************************创建FBO*********************************************************/
        //据此函数来创建一个帧缓冲对象（FBO）framebuffers的对象名称  int n,int[] framebuffersId,int offset
        GLES20.glGenFramebuffers(1, arr, 0);
        //离屏FBO
        mFramebuffer = arr[0];
        //绑定此FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        /****************************创建RBO*********************************************************/
        //根据此函数来创建一个渲染缓冲区（RBO） renderbuffers : 渲染缓冲区的对象名称
        GLES20.glGenRenderbuffers(1, arr, 0);
        //深度缓冲
        mDepthBuffer = arr[0];
        //为一个已命名的渲染缓冲区创建并且初始化储存信息  分配渲染中所需的内存空间
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, W, H);
        //将一个渲染缓冲区与帧缓冲区对象（FBO）已关联的GL_DEPTH_ATTACHMENT附件关联在一起
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthBuffer);
        /****************************创建FBO 关联纹理*********************************************************/
        //将一个纹理缓冲区与帧缓冲区对象（FBO）已关联的GL_COLOR_ATTACHMENT0附件关联在一起,使得OpenGL ES服务器能够即时的整合颜色信息
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mOffscreenTid, 0);
        // Checked while the FBO is still bound; otherwise an incomplete framebuffer would only
        // show up as missing output.
        int fboStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (fboStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + fboStatus);
        }
        //解除绑定状态，避免之后对FBO进行操作照成影响
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes only names above 0, since glGen never returns 0, and resets them to -1. Calling it
     * twice or before createdFramebuffer therefore does nothing. The context that created the
     * objects must be current.
     */
    private void destroyFramebuffer() {
        int arr[] = new int[1];
        if (mOffscreenTid > 0) {
            arr[0] = mOffscreenTid;
            GLES20.glDeleteTextures(1, arr, 0);
            mOffscreenTid = -1;
        }
        if (mFramebuffer > 0) {
            arr[0] = mFramebuffer;
            GLES20.glDeleteFramebuffers(1, arr, 0);
            mFramebuffer = -1;
        }
        if (mDepthBuffer > 0) {
            arr[0] = mDepthBuffer;
            GLES20.glDeleteRenderbuffers(1, arr, 0);
            mDepthBuffer = -1;
        }
    }

    /*****------------------------------------------------------*************************************************/
    public void setHwEncoderInterface(lgHwEncoder.lgHwEncoderInterface InterFace) {
        if (mHwEncoder != null) mHwEncoder.Interface = InterFace;
    }

    /**
     * Synchronized on the view, the same monitor the draw blocks use. It returns -1 when an
     * encoder is already active or no window surface is ready, -2 when lgHwEncoder throws, and 0
     * otherwise. Frames reach the encoder from the next doFrame.
     */
    public synchronized int startHwEncoder(int W, int H, lgHwEncoder.lgHwEncoderInterface _Interface) {
        if (mHwEncoder != null) return -1;
        if (IsReady == false) return -1;
        StartRecTimeNs = 0;
        DurRecTimeNs = 0;
        try {
            this.mHwEncoder = new lgHwEncoder(W, H, null);
        } catch (IOException e2) {
            e2.printStackTrace();
            this.mHwEncoder = null;
            return -2;
        }
        RecWidth = W;
        RecHeight = H;
        this.mHwEncoder.Interface = _Interface;
        // EGL window surface over the encoder's input surface; doFrame renders into it at RecWidth
        // x RecHeight.
        mHwEncoderSurface = EglEnv.createWindowSurface(mHwEncoder.getInputSurface());
        Log.i("FboSurfaceCreated", "开始编码");
        return 0;
    }

    /**
     * Destroys the EGL surface before the encoder that supplies its input surface. Unlike
     * stopRecord it keeps DurRecTimeNs, so getRecTimeMs reports the last duration until the next
     * start.
     */
    public void stopHwEncoder() {
        synchronized (lgXxhView.this) {
            if (mHwEncoder == null) return;
            EglEnv.destroySurface(mHwEncoderSurface);
            mHwEncoder.destroy();
            mHwEncoder = null;
            mHwEncoderSurface = null;
            RecWidth = 0;
            RecHeight = 0;
            Log.e(TAG, "停止编码!");
        }
    }

    /**
     * Not synchronized, and the value changes only when a frame goes to the encoder; 2,500,000,000
     * ns gives 2500 ms.
     */
    public long getRecTimeMs() {
        return DurRecTimeNs / 1000000L;
    }

    /**
     * Same checks and return codes as startHwEncoder, but the encoder receives FilePath and no
     * interface is set.
     */
    public synchronized int startRecord(int W, int H, String FilePath) {
        if (mHwEncoder != null) return -1;
        if (IsReady == false) return -1;
        StartRecTimeNs = 0;
        DurRecTimeNs = 0;
        try {
            this.mHwEncoder = new lgHwEncoder(W, H, FilePath);
        } catch (IOException e2) {
            e2.printStackTrace();
            this.mHwEncoder = null;
            return -2;
        }
        RecWidth = W;
        RecHeight = H;
        mHwEncoderSurface = EglEnv.createWindowSurface(mHwEncoder.getInputSurface());
        Log.i("FboSurfaceCreated", "开始录像 Path: " + FilePath);
        return 0;
    }

    /**
     * Also called by destroy; ends either kind of encoding and zeroes the recording time.
     */
    public void stopRecord() {
        synchronized (lgXxhView.this) {
            if (mHwEncoder == null) return;
            EglEnv.destroySurface(mHwEncoderSurface);
            mHwEncoder.destroy();
            mHwEncoder = null;
            mHwEncoderSurface = null;
            StartRecTimeNs = 0;
            DurRecTimeNs = 0;
            RecWidth = 0;
            RecHeight = 0;
            Log.d(TAG, "停止录像!");
        }
    }
    /*****------------------------------------------------------*************************************************/

    public class lgSize {
        /**
         * Both fields stay 0 until a YUV frame is drawn; glYUVSize keeps the last frame's size,
         * and upDataDrawSelf rejects 0 as W < 1.
         */
        int w = 0;
        int h = 0;

        public void set(int W, int H) {
            this.w = W;
            this.h = H;
        }
    }
}
