/*
 * Keeps the exception from the failed step as its cause.
 */
package cn.com.renvetra.net.upload;

/**
 * 上传失败的原因（读取、压缩或上传时的异常）。
 */
public class UploadError extends Exception {
    public UploadError(Throwable cause) {
        super(cause);
    }
}
