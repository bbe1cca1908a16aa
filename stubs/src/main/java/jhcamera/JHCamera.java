/*
 * Stands in for the JH Wi-Fi camera and its library, which cannot be had: instead of the camera's
 * video it streams computed pictures (a gradient that moves each frame) and records them.
 */
package jhcamera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

public class JHCamera {

    /** Gets each picture of the stream, on the main thread. */
    public interface OnFrameListener {
        void onFrame(Bitmap frame);
    }

    private static final int WIDTH = 320, HEIGHT = 180;
    private static final long FRAME_MS = 66; // about 15 pictures a second

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFrameListener listener;
    private FileOutputStream record;
    private int frameNo;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = makeFrame(frameNo++);
            if (record != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, record);
            }
            listener.onFrame(frame);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public void start(OnFrameListener l) {
        listener = l;
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }

    /**
     * Records the streamed pictures into path as JPEGs one after another (not a real video) until
     * stopRecord. Returns false when the file cannot be opened.
     */
    public boolean startRecord(String path) {
        try {
            record = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopRecord() {
        try {
            record.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        record = null;
    }

    // A diagonal colour gradient that slides 8 pixels to the right each frame.
    private static Bitmap makeFrame(int n) {
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int r = (x - n * 8) & 0xFF;
                int g = y * 255 / HEIGHT;
                pixels[y * WIDTH + x] = 0xFF000000 | (r << 16) | (g << 8) | (255 - r);
            }
        }
        return Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }
}
