/*
 * Starts an image upload. It builds the server URL from the file name and chooses a temporary
 * local path only when compression is wanted and an SD card exists. It then hands both paths, with
 * the image URI, to an UploadTask.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.com.renvetra.net.upload.UploadListener;
import cn.com.renvetra.net.upload.UploadParam;
import cn.com.renvetra.net.upload.UploadTask;

import com.fenbetor.youjiaxing.util.Constant;
import com.fenbetor.youjiaxing.util.Utils;

import java.io.File;

/**
 * 文件上传
 * 
 */
public class ApiUpload {
  
    /**
     * 上传图片；需要压缩且有SD卡时先写入临时文件
     */
    public void uploadPic(boolean needCompress, Context context, Uri imgUri, String fileName, UploadListener listener) {
        String serverUrl = "http://203.0.113.10:800/caricon/" + fileName;
        // Stays null without compression or an SD card, so UploadTask then receives no temporary
        // path.
        String tempLocalUrl = null;
        if (needCompress && Utils.existSDCard()) {
            if (!Constant.SelectPic.FULL_PIC_DIR.exists()) {
                Constant.SelectPic.FULL_PIC_DIR.mkdirs();
            }
            tempLocalUrl = new File(
                    Constant.SelectPic.FULL_PIC_DIR, Utils.getPicFileName("'temp'_yyyyMMdd_HHmmss.'jpg'")).getPath();
        }
        // imgUri must not be null, since toString() is called on it here first.
        Log.d("zzz", "localUrl" + imgUri.toString() + " / tempLocalUrl = " + tempLocalUrl + " / serverUrl = " + serverUrl);
        UploadParam uploadParam = new UploadParam(needCompress, imgUri.toString());
        new UploadTask(context, serverUrl, tempLocalUrl, listener).execute(uploadParam);
    }
    
}
