/*
 * Read-only id and name; no setters, so only reflective parsing fills them.
 */
package cn.com.renvetra.net.model;

/**
 * 省份
 */
public class Province {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
