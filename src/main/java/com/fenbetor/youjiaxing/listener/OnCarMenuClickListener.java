/*
 * Callbacks for the car menu: open add-car screen, refresh after saving, delete.
 */
package com.fenbetor.youjiaxing.listener;

public interface OnCarMenuClickListener {

    /**
     * 转到添加车辆选界面
     */
    void onClickCarAdd();

    /**
     * 车辆添加或更新成功后更新界面
     */
    void onClickCarUpdate();

    /**
     * 删除车辆
     */
    void onClickCarDelete();
}
