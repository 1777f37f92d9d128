/*
 * Stores the hp and logo strings; getCarNum and getCarEngineNum return the first and second
 * colon-separated pieces of hp.
 */
package cn.com.renvetra.net.model;

public class CarLicence {
    private String hp;
    private String logo;

    public String getHp() {
        return hp;
    }

    public void setHp(String hp) {
        this.hp = hp;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCarNum() {
        String num = "";
        try {
            num = hp.split(":")[0];
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * For hp "A:B" this returns "B"; for "A", "A:" or null the exception is caught and "" is
     * returned.
     */
    public String getCarEngineNum() {
        String eNum = "";
        try {
            eNum = hp.split(":")[1];
        } catch (Exception e) {
        }
        return eNum;
    }
}
