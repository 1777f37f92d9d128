/*
 * Read-only city name; no setter, so only reflective parsing sets it.
 */
package cn.com.renvetra.net.model;

/**
 * 城市
 */
public class City {
    private String name;

    public String getName() {
        return name;
    }
}
