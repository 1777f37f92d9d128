/*
 * Input for one UploadTask run. Both values are set in the constructor, have no setters and are
 * only read afterwards.
 */
package cn.com.renvetra.net.upload;

/**
 * 上传参数：本地图片地址（Uri 字符串），以及上传前是否压缩。
 */
public class UploadParam {
    private boolean needCompress;
    private String localUri;

    public UploadParam(boolean needCompress, String localUri) {
        this.needCompress = needCompress;
        this.localUri = localUri;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public String getLocalUri() {
        return localUri;
    }
}
