/*
 * Mutable holder of licence details that implements Serializable, so Java serialization can write
 * it out whole. Every field is a String or a long, and both are serializable. The two dates are
 * epoch milliseconds in primitive longs.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;

/**
 * 驾驶证信息
 */
public class DrivingLicence implements Serializable {
    /**
     * Fixed at 1, so serialized data stays readable across compatible field changes; an
     * incompatible change needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private String xm;  // 姓名
    private String sfzmhm;  // 身份证明号码
    private String sjhm;  // 手机号码
    private String dabh;  // 档案编号
    private String zjcx;  // 准驾车型
    /**
     * Kept as text, so comparing or adding points needs parsing first.
     */
    private String ljjf;  // 累计记分
    private String zt;  // 状态
    private String fzjg;  // 发证机关
    /**
     * Defaults to 0 when unset, the epoch start, rather than null.
     */
    private long syyxqz;  // 有效期至（毫秒）
    private long cclzrq;  // 初次领证日期（毫秒）

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getSfzmhm() {
        return sfzmhm;
    }

    public void setSfzmhm(String sfzmhm) {
        this.sfzmhm = sfzmhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getDabh() {
        return dabh;
    }

    public void setDabh(String dabh) {
        this.dabh = dabh;
    }

    public String getZjcx() {
        return zjcx;
    }

    public void setZjcx(String zjcx) {
        this.zjcx = zjcx;
    }

    public String getLjjf() {
        return ljjf;
    }

    public void setLjjf(String ljjf) {
        this.ljjf = ljjf;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getFzjg() {
        return fzjg;
    }

    public void setFzjg(String fzjg) {
        this.fzjg = fzjg;
    }

    public long getSyyxqz() {
        return syyxqz;
    }

    public void setSyyxqz(long syyxqz) {
        this.syyxqz = syyxqz;
    }

    public long getCclzrq() {
        return cclzrq;
    }

    public void setCclzrq(long cclzrq) {
        this.cclzrq = cclzrq;
    }
}
