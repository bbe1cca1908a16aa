/*
 * Callers must run eglInit first and check for 0. The init makes the display, the config and the
 * context. After that they create surfaces from a SurfaceHolder or Surface, bind one with
 * makeCurrent before any GL call, and call swapBuffers to show what was drawn. destroySurface and
 * destroy unbind everything, so another makeCurrent is needed before any further drawing. destroy
 * resets the fields to their empty values, so eglInit can run again afterwards.
 */
package com.zenvevan.newsurfacelib;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL display, config and GLES 2.0 context shared by every surface: the view's window and
 * the encoder's input surface. The config is recordable so MediaCodec accepts its frames.
 * lgXxhView keeps surfaces as javax EGLSurface handles; each handle wraps an EGL14 surface.
 */
public class lgEglEnv {
    private static final String TAG = "lgEglEnv";
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mConfig = null;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;

    /**
     * Every method that takes a handle casts it to this class. A handle must therefore come from
     * createSurface; any other EGLSurface throws ClassCastException.
     */
    private static class lgSurface extends EGLSurface {
        final android.opengl.EGLSurface mSurface;

        lgSurface(android.opengl.EGLSurface surface) {
            mSurface = surface;
        }
    }

    /** Returns 0 on success, a negative value for the step that failed. */
    public int eglInit() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes into version[0] and the minor into version[1]. Neither is checked
        // afterwards.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            return -1;
        }
        // Key/value pairs closed by EGL_NONE: 8 bits per RGBA channel and a 16-bit depth buffer.
        // Only window surfaces are asked for.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // At most one config is requested. A call that succeeds but matches nothing leaves num[0]
        // at 0, which counts as a failure.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] < 1) {
            Log.e(TAG, "eglChooseConfig failed");
            return -2;
        }
        mConfig = configs[0];
        int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT means no context is shared with this one. Client version 2 matches the
        // ES2 renderable bit in the config.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, ctxAttribs, 0);
        if (mContext == null || mContext.equals(EGL14.EGL_NO_CONTEXT)) {
            Log.e(TAG, "eglCreateContext failed");
            return -3;
        }
        return 0;
    }

    public EGLSurface createWindowSurface(SurfaceHolder holder) {
        return createSurface(holder);
    }

    public EGLSurface createWindowSurface(Surface surface) {
        return createSurface(surface);
    }

    /**
     * The window is the SurfaceHolder or Surface passed in by the two public overloads. On failure
     * this returns null, and the other methods treat a null handle as a no-op.
     */
    private EGLSurface createSurface(Object window) {
        int[] attribs = {EGL14.EGL_NONE};
        android.opengl.EGLSurface surface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, window, attribs, 0);
        if (surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) {
            Log.e(TAG, "eglCreateWindowSurface failed: " + EGL14.eglGetError());
            return null;
        }
        return new lgSurface(surface);
    }

    /** Binds the shared context to the surface for drawing and reading. */
    public boolean makeCurrent(EGLSurface surface) {
        if (surface == null) return false;
        android.opengl.EGLSurface s = ((lgSurface) surface).mSurface;
        // The same surface is used for both drawing and reading.
        return EGL14.eglMakeCurrent(mDisplay, s, s, mContext);
    }

    public void swapBuffers(EGLSurface surface) {
        if (surface == null) return;
        EGL14.eglSwapBuffers(mDisplay, ((lgSurface) surface).mSurface);
    }

    public int getWidth(EGLSurface surface) {
        return query(surface, EGL14.EGL_WIDTH);
    }

    public int getHeight(EGLSurface surface) {
        return query(surface, EGL14.EGL_HEIGHT);
    }

    private int query(EGLSurface surface, int what) {
        int[] value = new int[1];
        // For a null surface, or a failed query, value[0] stays 0, so the width or height reads 0.
        if (surface != null) EGL14.eglQuerySurface(mDisplay, ((lgSurface) surface).mSurface, what, value, 0);
        return value[0];
    }

    public void destroySurface(EGLSurface surface) {
        if (surface == null) return;
        // Nothing is left current, so the surface is no longer bound when it is destroyed.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mDisplay, ((lgSurface) surface).mSurface);
    }

    public void destroy() {
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        // The current context is released before the context and the display are destroyed.
        EGL14.eglDestroyContext(mDisplay, mContext);
        EGL14.eglTerminate(mDisplay);
        mContext = EGL14.EGL_NO_CONTEXT;
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mConfig = null;
    }
}
