/*
 * Read-only name and logo address; without setters, only reflective parsing can fill them.
 */
package cn.com.renvetra.net.model;

/**
 * 车型
 */
public class CarType {
    private String name;  // 车型名称
    private String url;  // 车标图片地址

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
