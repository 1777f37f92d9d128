/*
 * Mutable record of one car's violation summary for one user, with a getter and setter for every
 * field. The three tallies are kept as strings, so they hold whatever text was stored, and any
 * arithmetic on them must parse them first.
 */
package cn.com.renvetra.net.model;

/**
 * 某用户某辆车的违章汇总（本地数据库保存，首页显示）
 */
public class CarViolation {
    /**
     * A primitive long, so a record whose user was never set reads 0 rather than null.
     */
    private long userId;
    private String carNumber;  // 号牌号码
    private String carEngineNumber;  // 发动机号
    private String wfts;  // 违法条数
    private String wfjf;  // 违法记分
    private String fkje;  // 罚款金额

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarEngineNumber() {
        return carEngineNumber;
    }

    public void setCarEngineNumber(String carEngineNumber) {
        this.carEngineNumber = carEngineNumber;
    }

    public String getWfts() {
        return wfts;
    }

    public void setWfts(String wfts) {
        this.wfts = wfts;
    }

    public String getWfjf() {
        return wfjf;
    }

    public void setWfjf(String wfjf) {
        this.wfjf = wfjf;
    }

    public String getFkje() {
        return fkje;
    }

    public void setFkje(String fkje) {
        this.fkje = fkje;
    }
}
