/*
 * Uploads one image off the main thread and reports the result on it through UploadListener.
 * doInBackground chooses its source: a JPEG written to the temp file by compress, or the original
 * content Uri. It sends that stream with put to mServerUrl, using the WebDAV name and password
 * from UrlConstant, and returns null or an UploadError. onPostExecute turns that return value into
 * onSuccess or onError. The two phases share mTempLocalUrl, which doInBackground clears when no
 * compressed copy was made.
 */
package cn.com.renvetra.net.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;

import de.ralrenor.sardine.SardineFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片上传：需要压缩且给出临时文件时，先把图片缩小压缩成 JPEG 写入临时文件，再通过 WebDAV PUT 到 serverUrl。
 */
public class UploadTask extends AsyncTask<UploadParam, Void, UploadError> {
    private static final String TAG = "UploadTask";
    /** 压缩后图片长边的上限（像素） */
    private static final int MAX_SIDE = 1280;
    /**
     * Passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 80;

    private Context mContext;
    private String mServerUrl;
    private String mTempLocalUrl;
    private UploadListener mListener;

    public UploadTask(Context context, String serverUrl, String tempLocalUrl, UploadListener listener) {
        // Keeps the application context, not the one passed in, so a running task holds no
        // short-lived Activity.
        mContext = context.getApplicationContext();
        mServerUrl = serverUrl;
        mTempLocalUrl = tempLocalUrl;
        mListener = listener;
    }

    @Override
    protected UploadError doInBackground(UploadParam... params) {
        // Only the first parameter is read, so execute must be given at least one.
        UploadParam param = params[0];
        Uri localUri = Uri.parse(param.getLocalUri());
        InputStream is = null;
        try {
            // Compression needs both the flag and a temp path; if either is missing, the original
            // is uploaded unchanged.
            if (param.isNeedCompress() && mTempLocalUrl != null) {
                compress(localUri, mTempLocalUrl);
                is = new FileInputStream(mTempLocalUrl);
            } else {
                // no temp file to write: the original is sent and the caller gets no local copy
                mTempLocalUrl = null;
                is = mContext.getContentResolver().openInputStream(localUri);
            }
            // Any failure in opening, compressing or sending ends in the catch below.
            SardineFactory.begin(UrlConstant.WEBDAV_NAME, UrlConstant.WEBDAV_PWD).put(mServerUrl, is);
            return null;
        } catch (Exception e) {
            Log.d(TAG, "upload failed: " + e);
            // Every exception, runtime ones included, is returned instead of thrown, so the caller
            // always gets a callback on the main thread.
            return new UploadError(e);
        } finally {
            // The stream stays null if opening failed, so only a stream that was opened is closed,
            // whether the upload succeeded or failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(UploadError error) {
        // With no listener the result is silently dropped.
        if (mListener == null) {
            return;
        }
        if (error == null) {
            // Passes the temp path as doInBackground left it: null when the original was sent.
            mListener.onSuccess(mServerUrl, mTempLocalUrl);
        } else {
            mListener.onError(error);
        }
    }

    /**
     * Decodes the image at a power-of-two sample size that brings its longer side down to about
     * MAX_SIDE, and writes it as JPEG to the target file.
     */
    private void compress(Uri source, String target) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = mContext.getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // If the bounds cannot be read, both are -1, so sampleSize stays 1 and the second decode
        // returns null.
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles until one more halving would go below MAX_SIDE. Example: a long side of 4000
        // gives 4000/2 = 2000, which is at least 1280, so 2; then 4000/4 = 1000, so it stops at 2
        // and decodes about 2000 px. Sources shorter than 2560 px keep size 1.
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options so inJustDecodeBounds is off and real pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = mContext.getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // The error reaches doInBackground's catch and is reported as an UploadError.
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // Closes the file and frees the bitmap's pixels even if compress throws.
            out.close();
            bitmap.recycle();
        }
    }
}
