/*
 * Mutable set of five boolean switches plus a read-only id. Each flag defaults to false, so a
 * freshly built object has every switch off.
 */
package cn.com.renvetra.net.model;

/**
 * 推送开关：s1 全部，s2 社交，s3 违章，s4 年检，s5 驾照
 */
public class NoticeType {
    /**
     * No setter, so only reflective parsing fills the id, and it stays 0 on objects built in code.
     */
    private long id;
    private boolean s1;
    private boolean s2;
    private boolean s3;
    private boolean s4;
    private boolean s5;

    public long getId() {
        return id;
    }

    public boolean isS1() {
        return s1;
    }

    public void setS1(boolean s1) {
        this.s1 = s1;
    }

    public boolean isS2() {
        return s2;
    }

    public void setS2(boolean s2) {
        this.s2 = s2;
    }

    public boolean isS3() {
        return s3;
    }

    public void setS3(boolean s3) {
        this.s3 = s3;
    }

    public boolean isS4() {
        return s4;
    }

    public void setS4(boolean s4) {
        this.s4 = s4;
    }

    public boolean isS5() {
        return s5;
    }

    public void setS5(boolean s5) {
        this.s5 = s5;
    }
}
