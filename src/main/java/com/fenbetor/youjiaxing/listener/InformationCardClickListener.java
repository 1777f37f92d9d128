/*
 * Callback an owner implements to open the information card screen.
 */
package com.fenbetor.youjiaxing.listener;

public interface InformationCardClickListener {

    /**
     * 跳转到信息卡界面
     */
    void gotoInformationCard();
}
