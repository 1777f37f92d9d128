/*
 * Shows five notification switches, fills them from values read through ApiNoticeSetting, and
 * writes each toggle back under its own key. The listeners are attached before the saved values
 * are applied. If applying a saved value changes a box's state, onCheckedChanged runs and saves
 * that value again. The master switch also enables or disables the four detail switches without
 * changing their checked states.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiNoticeSetting;

import com.fenbetor.youjiaxing.R;

public class NoticeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "NoticeSettingActivity";

    private CheckBox mCheckBoxTotal;    // 模块总开关
    private CheckBox mCheckBoxIllegal;  // 违章提醒开关
    private CheckBox mCheckBoxLincence; // 证照到期提醒
    private CheckBox mCheckBoxInspection; // 年检提醒
    private CheckBox mCheckBoxSocial; // 社保提醒

    private ApiNoticeSetting mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_setting);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_notice_setting);
        mCheckBoxTotal = (CheckBox) findViewById(R.id.check_total_notice);
        mCheckBoxIllegal = (CheckBox) findViewById(R.id.check_illegal_notice);
        mCheckBoxLincence = (CheckBox) findViewById(R.id.check_lincence_notice);
        mCheckBoxInspection = (CheckBox) findViewById(R.id.check_inspection_notice);
        mCheckBoxSocial = (CheckBox) findViewById(R.id.check_social_notice);
        mCheckBoxTotal.setOnCheckedChangeListener(this);
        mCheckBoxIllegal.setOnCheckedChangeListener(this);
        mCheckBoxLincence.setOnCheckedChangeListener(this);
        mCheckBoxInspection.setOnCheckedChangeListener(this);
        mCheckBoxSocial.setOnCheckedChangeListener(this);
        // Must run after the views are found and the listeners are set; it also creates mApi,
        // which onCheckedChanged needs.
        loadSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * mApi is built before any setChecked call because setChecked fires onCheckedChanged when the
     * state changes, and that handler calls mApi; reversing the order would dereference a null
     * mApi.
     */
    private void loadSetting() {
        mApi = new ApiNoticeSetting();
        boolean total = mApi.getTotalNotice(this);
        boolean illegal = mApi.getIllegalNotice(this);
        boolean lincence = mApi.getLincenceNotice(this);
        boolean inspection = mApi.getInspectionNotice(this);
        boolean social = mApi.getSocialNotice(this);
        mCheckBoxTotal.setChecked(total);
        mCheckBoxIllegal.setChecked(illegal);
        mCheckBoxLincence.setChecked(lincence);
        mCheckBoxInspection.setChecked(inspection);
        mCheckBoxSocial.setChecked(social);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case saves under a fixed key; a view whose id is not listed is ignored.
        switch (buttonView.getId()) {
            case R.id.check_total_notice:
                mApi.saveNoticeSetting(this, "notice_total", isChecked);
                // Disabling only blocks user input: the detail switches keep their checked values,
                // and their saved settings are not touched here.
                if(!isChecked) {
                    mCheckBoxIllegal.setEnabled(false);
                    mCheckBoxLincence.setEnabled(false);
                    mCheckBoxInspection.setEnabled(false);
                    mCheckBoxSocial.setEnabled(false);
                } else {
                    mCheckBoxIllegal.setEnabled(true);
                    mCheckBoxLincence.setEnabled(true);
                    mCheckBoxInspection.setEnabled(true);
                    mCheckBoxSocial.setEnabled(true);
                }
                break;
            case R.id.check_illegal_notice:
                mApi.saveNoticeSetting(this, "notice_illegal", isChecked);
                break;
            case R.id.check_lincence_notice:
                mApi.saveNoticeSetting(this, "notice_lincence", isChecked);
                break;
            case R.id.check_inspection_notice:
                mApi.saveNoticeSetting(this, "notice_inspection", isChecked);
                break;
            case R.id.check_social_notice:
                mApi.saveNoticeSetting(this, "notice_social", isChecked);
                break;
        }
    }
}
