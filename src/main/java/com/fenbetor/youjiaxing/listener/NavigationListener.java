package com.fenbetor.youjiaxing.listener;

/**
 * 地图导航接口
 */
public interface NavigationListener {

    /**
     * 导航
     *
     * @param latitude
     * @param longitude
     * @param address
     */
    void navigation(double latitude, double longitude, String address);
}
