package com.zenvevan.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the system media scanner to scan one file, so the gallery sees it.
 */
public class MediaScannerNotifier implements MediaScannerConnection.OnScanCompletedListener {

    public interface ScanListener {
        void onScanFinish();
    }

    private ScanListener mListener;

    public MediaScannerNotifier(Context context, String path) {
        this(context, path, null);
    }

    /**
     * listener.onScanFinish() is called once the scan of path is done, on the scanner's thread.
     */
    public MediaScannerNotifier(Context context, String path, ScanListener listener) {
        mListener = listener;
        MediaScannerConnection.scanFile(context, new String[]{path}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (mListener != null) {
            mListener.onScanFinish();
        }
    }
}
