/*
 * Collects a name, an ID number and a DABH from three fields and checks them in validateInput. It
 * then sends them through ApiDrivingLicence under this screen's TAG while a loading dialog shows.
 * A STATUS_OK reply opens DrivingLicenceResultActivity with the returned DrivingLicence under the
 * "drivingLicence" extra. Any other code, or a Volley error, goes to the handlers inherited from
 * BaseActivity. onDestroy cancels requests tagged TAG, and onNewIntent empties the form for a
 * fresh query.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiDrivingLicence;
import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.regex.Pattern;

/**
 * 功能：驾驶证查询功能主界面
 */

public class DrivingLicenceActivity extends BaseActivity {
    /**
     * Passed with every query and used again in onDestroy to find this screen's pending requests.
     */
    public static final String TAG = "DrivingLicenceActivity";

    private EditText mEditDrivingLicenceName;
    private EditText mEditDrivingLicenceNumber;
    private EditText mEditDrivingLicenceDABH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_licence);
        TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.title_driving_licence);
        mEditDrivingLicenceName = (EditText) findViewById(R.id.edit_driving_licence_name);
        mEditDrivingLicenceNumber = (EditText) findViewById(R.id.edit_driving_licence_number);
        mEditDrivingLicenceDABH = (EditText) findViewById(R.id.edit_driving_licence_dabh);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when this existing instance receives a new intent; the previous inputs are wiped
        // and the cursor goes to the start of the name field.
        mEditDrivingLicenceName.setText("");
        mEditDrivingLicenceNumber.setText("");
        mEditDrivingLicenceDABH.setText("");
        mEditDrivingLicenceName.setSelection(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in the shared queue under TAG, so a reply that arrives after the
        // screen is gone is not delivered to its listeners.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 数据校验
     *
     * @param name 姓名
     * @param number 证件号
     * @param dabh 档案编号
     * @return true 正常， false 不正常
     */
    private boolean validateInput(String name, String number, String dabh) {
        // Stays false unless every check passes. The checks run in the order name, number, DABH
        // and stop at the first failure, which shows one dialog and focuses that field.
        boolean checkFlag = false;

        if (TextUtils.isEmpty(name)) {
            showConfirmDialog(R.string.error_driving_licence_name);
            focusEditText(mEditDrivingLicenceName);
        } else {
            //15位老身份证 或 18位新身份证
            Pattern p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

            // The whole string must match, so 17 digits followed by X passes through the second
            // alternative, while a 16-character entry matches neither alternative and is rejected.
            if (TextUtils.isEmpty(number) || !p.matcher(number).matches()) {
                showConfirmDialog(R.string.error_driving_licence_number);
                focusEditText(mEditDrivingLicenceNumber);
            } else {
                // Only the length is checked, so any 12 characters pass.
                if (TextUtils.isEmpty(dabh) || dabh.length() != 12) {
                    showConfirmDialog(R.string.error_driving_licence_dabh);
                    focusEditText(mEditDrivingLicenceDABH);
                } else {
                    checkFlag = true;
                }
            }
        }

        return checkFlag;
    }

    /**
     * 查看帮助
     *
     * @param view
     */
    public void onEngineHelp(View view) {
        // Both help icons share this handler; a view with any other id does nothing.
        if (view.getId() == R.id.iv_driving_licence_number_help) {
            new HelpDialog(this).show(R.mipmap.ic_sample_driving_license_number);
        } else if (view.getId() == R.id.iv_driving_licence_dabh_help) {
            new HelpDialog(this).show(R.mipmap.ic_sample_driving_license_dabh);
        }
    }

    /**
     * 查看驾驶证信息
     *
     * @param view
     */
    public void onDrivingLicense(View view) {
        drivingLicenseQuery();
    }

    /**
     * 驾驶执照查询
     */
    private void drivingLicenseQuery() {

        // Trimmed before validation and sending, so surrounding spaces neither count toward the
        // DABH length nor reach the server.
        String drivingLicenceName = mEditDrivingLicenceName.getText().toString().trim();
        String drivingLicenceNumber = mEditDrivingLicenceNumber.getText().toString().trim();
        String drivingLicenceDABH = mEditDrivingLicenceDABH.getText().toString().trim();

        if (validateInput(drivingLicenceName, drivingLicenceNumber, drivingLicenceDABH)) {
            // Shown only after validation passes; the success callback and the error callback both
            // hide it first.
            showLoadingDialog(R.string.loading_query, false);
            ApiDrivingLicence apiDrivingLicence = new ApiDrivingLicence();
            apiDrivingLicence.getDrivingLicence(this, TAG, drivingLicenceName, drivingLicenceNumber, drivingLicenceDABH, new Response.Listener<ApiDrivingLicence.GetDrivingLicenceResponse>() {
                @Override
                public void onResponse(ApiDrivingLicence.GetDrivingLicenceResponse response) {
                    hideLoadingDialog();
                    // Only STATUS_OK moves on. The DrivingLicence travels as a serializable extra
                    // under the key the result screen reads.
                    if (response.getRetCode() == ResponseCode.STATUS_OK) {
                        Intent intent = new Intent(DrivingLicenceActivity.this, DrivingLicenceResultActivity.class);
                        intent.putExtra("drivingLicence", response.getDrivingLicence());
                        startActivity(intent);
                    } else {
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoadingDialog();
                    volleyResponseHandle(error);
                }
            });
        }
    }
}
