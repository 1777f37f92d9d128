package cn.com.renvetra.net.upload;

/**
 * 上传结果回调，在主线程调用。
 */
public interface UploadListener {
    /**
     * @param url 上传后的服务器地址
     * @param tempLocalUrl 压缩后的本地临时文件；未压缩时为 null
     */
    void onSuccess(String url, String tempLocalUrl);

    /**
     * Called instead of onSuccess, so no temporary file is reported.
     */
    void onError(UploadError error);
}
