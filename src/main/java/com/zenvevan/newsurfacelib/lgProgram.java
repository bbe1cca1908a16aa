package com.zenvevan.newsurfacelib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2.0 programs used by lgXxhView. All calls need a current EGL context.
 */
public class lgProgram {
    private static final String TAG = "lgProgram";

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "loadShader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createProgram(String vertex, String fragment) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // The linked program keeps what it needs, the shaders themselves can go.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "createProgram: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * A quad that shows a YUV 4:2:0 frame (three planes) or a Bitmap. The quad covers the viewport,
     * scaled by lgScaleX and shifted by MoveX (both in viewport widths, so 0.5 and -0.25 give the
     * left half). ScaleFit 0 stretches the picture over that area, any other value keeps the
     * picture's aspect ratio inside it. Mirror != 0 flips the picture horizontally.
     */
    public static class lgRectangle {
        private static final String VERTEX_SHADER =
                "attribute vec2 aPos;\n" +
                "attribute vec2 aTex;\n" +
                "uniform vec2 uScale;\n" +
                "uniform vec2 uMove;\n" +
                "varying vec2 vTex;\n" +
                "void main() {\n" +
                "  gl_Position = vec4(aPos * uScale + uMove, 0.0, 1.0);\n" +
                "  vTex = aTex;\n" +
                "}\n";
        // BT.601 video range. With uYuv 0 the Bitmap texture sits on unit 0.
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n" +
                "varying vec2 vTex;\n" +
                "uniform sampler2D sTexY;\n" +
                "uniform sampler2D sTexU;\n" +
                "uniform sampler2D sTexV;\n" +
                "uniform int uYuv;\n" +
                "void main() {\n" +
                "  if (uYuv == 0) {\n" +
                "    gl_FragColor = texture2D(sTexY, vTex);\n" +
                "    return;\n" +
                "  }\n" +
                "  float y = 1.164 * (texture2D(sTexY, vTex).r - 0.0625);\n" +
                "  float u = texture2D(sTexU, vTex).r - 0.5;\n" +
                "  float v = texture2D(sTexV, vTex).r - 0.5;\n" +
                "  gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n" +
                "}\n";
        // Triangle strip, x y s t. The first row of a texture is the top of the picture.
        private static final float[] QUAD = {
                -1f, -1f, 0f, 1f,
                1f, -1f, 1f, 1f,
                -1f, 1f, 0f, 0f,
                1f, 1f, 1f, 0f};

        public int ScaleFit = 0;
        public float lgScaleX = 1;
        public float MoveX = 0;
        public int Mirror = 0;

        private int mProgram;
        private int aPos, aTex, uScale, uMove, uYuv;
        private int[] mTextures = new int[4]; // Y, U, V, Bitmap
        private FloatBuffer mQuad;
        private int mViewW = 0, mViewH = 0;
        private int mDrawSelfMode = 0;

        /** FragmentShader null uses the built-in YUV / Bitmap shader. */
        public lgRectangle(String FragmentShader) {
            mProgram = createProgram(VERTEX_SHADER, FragmentShader == null ? FRAGMENT_SHADER : FragmentShader);
            aPos = GLES20.glGetAttribLocation(mProgram, "aPos");
            aTex = GLES20.glGetAttribLocation(mProgram, "aTex");
            uScale = GLES20.glGetUniformLocation(mProgram, "uScale");
            uMove = GLES20.glGetUniformLocation(mProgram, "uMove");
            uYuv = GLES20.glGetUniformLocation(mProgram, "uYuv");
            GLES20.glUseProgram(mProgram);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexY"), 0);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexU"), 1);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexV"), 2);
            mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mQuad.put(QUAD).position(0);
            GLES20.glGenTextures(4, mTextures, 0);
            for (int tex : mTextures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
        }

        public void ViewSizeChanged(int w, int h) {
            mViewW = w;
            mViewH = h;
        }

        /** 0 before any draw, 1 after a Bitmap, 2 after YUV planes. */
        public int getDrawSelfMode() {
            return mDrawSelfMode;
        }

        /** The planes are read from position 0: Y is W x H, U and V are W/2 x H/2. */
        public void drawSelf(Buffer y, Buffer u, Buffer v, int W, int H) {
            GLES20.glUseProgram(mProgram);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            loadPlane(0, mTextures[0], y, W, H);
            loadPlane(1, mTextures[1], u, W / 2, H / 2);
            loadPlane(2, mTextures[2], v, W / 2, H / 2);
            GLES20.glUniform1i(uYuv, 1);
            draw(W, H);
            mDrawSelfMode = 2;
        }

        public void drawSelf(Bitmap bitmap) {
            GLES20.glUseProgram(mProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[3]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glUniform1i(uYuv, 0);
            draw(bitmap.getWidth(), bitmap.getHeight());
            mDrawSelfMode = 1;
        }

        private void loadPlane(int unit, int texture, Buffer plane, int w, int h) {
            plane.position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        }

        /** W x H is the picture size, used only when ScaleFit keeps the aspect ratio. */
        private void draw(int W, int H) {
            float sx = lgScaleX, sy = 1;
            if (ScaleFit != 0 && mViewW > 0 && mViewH > 0 && W > 0 && H > 0) {
                float areaW = lgScaleX * mViewW;
                float picW = (float) W * mViewH / H; // picture width at full view height
                if (picW <= areaW) {
                    sx = lgScaleX * picW / areaW;
                } else {
                    sy = areaW * H / W / mViewH;
                }
            }
            if (Mirror != 0) sx = -sx;
            GLES20.glUniform2f(uScale, sx, sy);
            GLES20.glUniform2f(uMove, MoveX * 2, 0);
            mQuad.position(0);
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aPos);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aTex);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPos);
            GLES20.glDisableVertexAttribArray(aTex);
        }

        public void destroy() {
            GLES20.glDeleteTextures(4, mTextures, 0);
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
