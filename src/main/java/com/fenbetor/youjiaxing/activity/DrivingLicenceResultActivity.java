/*
 * Shows one driving licence record that DrivingLicenceActivity hands over in the "drivingLicence"
 * extra, filling a fixed set of text views from its fields. The ID number and DABH pass through
 * ServerDataMatcher, the validity date through TimeUtils.millisToString, and the score through a
 * format string. A query-again button opens a new DrivingLicenceActivity and closes this screen.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renvetra.net.model.DrivingLicence;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.TimeUtils;

/**
 * 功能：驾驶证信息查询结果主界面
 */

public class DrivingLicenceResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_licence_result);

        //设置标题
        TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.title_driving_licence);

        //再次查询
        TextView tvDrivingLicence = (TextView) findViewById(R.id.tv_driving_licence);
        tvDrivingLicence.setOnClickListener(this);

        // The extra is used without a null check, so this screen must only be started with a
        // DrivingLicence under this exact key.
        DrivingLicence drivingLicence = (DrivingLicence) getIntent().getSerializableExtra("drivingLicence");

        //显示基本信息
        TextView tvDrivingLicenceName = (TextView) findViewById(R.id.tv_driving_licence_name);
        tvDrivingLicenceName.setText(drivingLicence.getXm());

        TextView tvDrivingLicenceNumber = (TextView) findViewById(R.id.tv_driving_licence_number);
        tvDrivingLicenceNumber.setText(ServerDataMatcher.matchDriverLicenceNumber(drivingLicence.getSfzmhm()));

        TextView tvDrivingLicenceArchives = (TextView) findViewById(R.id.tv_driving_licence_archives);
        tvDrivingLicenceArchives.setText(ServerDataMatcher.matchDABH(drivingLicence.getDabh()));

        TextView tvDrivingLicenceType = (TextView) findViewById(R.id.tv_driving_licence_type);
        tvDrivingLicenceType.setText(drivingLicence.getZjcx());

        TextView tvDrivingLicenceDepartment = (TextView) findViewById(R.id.tv_driving_licence_department);
        tvDrivingLicenceDepartment.setText(drivingLicence.getFzjg());

        TextView tvDrivingLicenceValidityPeriod = (TextView) findViewById(R.id.tv_driving_licence_validity_period);
        // getSyyxqz is handed to millisToString, so it is read as a millisecond time value.
        tvDrivingLicenceValidityPeriod.setText(TimeUtils.millisToString(drivingLicence.getSyyxqz()));

        TextView tvDrivingLicenceIntegral = (TextView) findViewById(R.id.tv_driving_licence_integral);
        // getLjjf's value fills the placeholder in the formart_driving_licence_score_total string.
        tvDrivingLicenceIntegral.setText(String.format(getString(R.string.formart_driving_licence_score_total), drivingLicence.getLjjf()));

        TextView tvDrivingLicenceStatus = (TextView) findViewById(R.id.tv_driving_licence_status);
        tvDrivingLicenceStatus.setText(drivingLicence.getZt());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Calling finish after startActivity drops this result from the back stack, so
            // pressing back on the new query screen does not return to the old result.
            case R.id.tv_driving_licence://再次查询
                Intent intent = new Intent(this, DrivingLicenceActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
