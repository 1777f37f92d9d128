/*
 * Callback that receives the province and city picked in an address selector.
 */
package com.fenbetor.youjiaxing.listener;

/**
 * 选择省、市回调
 */
public interface OnAddressSelectListener {

    void selectAddress(String province, String city);
}
