/*
 * Read-only single name; no setter, so only reflective parsing fills it.
 */
package cn.com.renvetra.net.model;

/**
 * 群标签
 */
public class BBSLabel {
    private String name;

    public String getName() {
        return name;
    }
}
