/*
 * Shows one violation passed in the launching intent, together with the driver's licence, and lets
 * the user pay it when it is a ViolationUnPaid. The type of the "violationInfo" extra picks the
 * layout. A ViolationUnPaid gets the agreement link and the confirm button; any other value is
 * cast to ViolationUnPaidRuled and the payment controls are hidden. Paying needs the agreement
 * checkbox ticked, either by hand or by RESULT_OK from the agreement screen. violationPay then
 * reads the getWfbh value stored in the button's tag, calls ApiViolation.violationPay and opens
 * WebViewActivity with the returned info; RESULT_OK from that screen is passed back to the caller.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiViolation;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.DrivingLicence;
import cn.com.renvetra.net.model.ViolationUnPaid;
import cn.com.renvetra.net.model.ViolationUnPaidRuled;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class ViolationInfoConfirmActivity extends BaseActivity {
	
	/**
	 * Tag set on every request this screen sends, so onDestroy can cancel them as a group.
	 */
	public static final String TAG = "ViolationInfoConfirmActivity";
	
	/**
	 * Request codes let onActivityResult tell the agreement screen's result apart from the payment
	 * screen's result.
	 */
	private static final int REQUEST_CODE_CAR_VIOLATION = 1;
	private static final int REQUEST_CODE_PAID = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_violation_info_confirm);
		
		TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
		tvTitleContent.setText(R.string.title_violation_info_confirm);
		
		// The extra's runtime type decides between the payable layout and the read-only layout for
		// a violation that is already handled.
		if (getIntent().getSerializableExtra("violationInfo") instanceof ViolationUnPaid) {
			// 有数据可供交罚款和没有数据可供交罚款的设计样式不一样
			ViolationUnPaid violationInfo = (ViolationUnPaid) getIntent().getSerializableExtra("violationInfo");
			// The licence extra is used right away, so the caller must supply it; its getXm,
			// getSfzmhm and getLjjf fill the driver rows.
			DrivingLicence drivingLicence = (DrivingLicence) getIntent().getSerializableExtra("drivingLicence");
			((TextView) findViewById(R.id.tv_violation_driver_name)).setText(drivingLicence.getXm());
			((TextView) findViewById(R.id.tv_violation_driver_license_number)).setText(
					ServerDataMatcher.matchDriverLicenceNumber(drivingLicence.getSfzmhm()));
			((TextView) findViewById(R.id.tv_violation_driver_license_score)).setText(drivingLicence.getLjjf());
			((TextView) findViewById(R.id.tv_violation_action)).setText(violationInfo.getWfxwstr());
			((TextView) findViewById(R.id.tv_violation_address)).setText(violationInfo.getWfdz());
			((TextView) findViewById(R.id.tv_violation_minus_score)).setText(
					String.format(getString(R.string.format_violation_score1), Integer.valueOf(violationInfo.getWfjfs())));
			((TextView) findViewById(R.id.tv_violation_pay_money)).setText(
					String.format(getString(R.string.format_violation_pay_money1), violationInfo.getFkje()));
			((TextView) findViewById(R.id.tv_violation_nonpayment_money)).setText(
					String.format(getString(R.string.format_violation_nopayment_money1), "0"));
			
			// Opens the agreement with type "car_violation"; on RESULT_OK, onActivityResult ticks
			// check_agreement for the user.
			findViewById(R.id.tv_car_violation_agreement).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViolationInfoConfirmActivity.this, AgreementDescriptionActivity.class);
					intent.putExtra("type", "car_violation");
					startActivityForResult(intent, REQUEST_CODE_CAR_VIOLATION);
				}
			});
			
			// 有可支付的罚款
			findViewById(R.id.btn_violation_info_confirm).setTag(violationInfo.getWfbh());
			// The getWfbh value is kept in the button's tag on the line above, and violationPay
			// reads it back from there rather than from a field.
			findViewById(R.id.btn_violation_info_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					violationPay();
				}
			});
		} else {
			// In the handled branch the late-fee row shows getZnj, while the payable branch always
			// shows "0".
			ViolationUnPaidRuled violationInfo = (ViolationUnPaidRuled) getIntent().getSerializableExtra("violationInfo");
			DrivingLicence drivingLicence = (DrivingLicence) getIntent().getSerializableExtra("drivingLicence");
			((TextView) findViewById(R.id.tv_violation_driver_name)).setText(drivingLicence.getXm());
			((TextView) findViewById(R.id.tv_violation_driver_license_number)).setText(
					ServerDataMatcher.matchDriverLicenceNumber(drivingLicence.getSfzmhm()));
			((TextView) findViewById(R.id.tv_violation_driver_license_score)).setText(drivingLicence.getLjjf());
			((TextView) findViewById(R.id.tv_violation_action)).setText(violationInfo.getWfxwstr());
			((TextView) findViewById(R.id.tv_violation_address)).setText(violationInfo.getWfdz());
			((TextView) findViewById(R.id.tv_violation_minus_score)).setText(
					String.format(getString(R.string.format_violation_score1), Integer.valueOf(violationInfo.getWfjfs())));
			((TextView) findViewById(R.id.tv_violation_pay_money)).setText(
					String.format(getString(R.string.format_violation_pay_money1), violationInfo.getFkje()));
			((TextView) findViewById(R.id.tv_violation_nonpayment_money)).setText(
					String.format(getString(R.string.format_violation_nopayment_money1), violationInfo.getZnj()));
			
			// Hiding the agreement row and the confirm button means violationPay cannot be reached
			// for a ViolationUnPaidRuled.
			findViewById(R.id.layout_agreement).setVisibility(View.GONE);
			findViewById(R.id.btn_violation_info_confirm).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling every queued request tagged TAG through Volley stops its listeners from
		// running against this finished activity.
		YJXApplication.getRequestQueue().cancelAll(TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK ticks the box; a cancelled agreement screen leaves the checkbox as it
		// was.
		if (REQUEST_CODE_CAR_VIOLATION == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				((CheckBox) findViewById(R.id.check_agreement)).setChecked(true);
			}
		} else if (REQUEST_CODE_PAID == requestCode) {
			// A finished payment returns RESULT_OK to the caller, which reloads its list, and
			// closes this screen; any other result keeps it open.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * 处理交罚款按钮点击事件
	 */
	private void violationPay() {
		// Without the ticked agreement no request is sent and only a toast is shown.
		if (((CheckBox) findViewById(R.id.check_agreement)).isChecked()) {
			String wfbh = (String) findViewById(R.id.btn_violation_info_confirm).getTag();
			Log.d("test", wfbh);
			// The dialog stays up until one of the two listeners below hides it.
			showLoadingDialog(R.string.loading_violation_deal, false);
			ApiViolation apiViolation = new ApiViolation();
			apiViolation.violationPay(this, TAG, wfbh,
					new Response.Listener<ApiViolation.ViolationPayResponse>() {
						
						@Override
						public void onResponse(ApiViolation.ViolationPayResponse response) {
							hideLoadingDialog();
							// On STATUS_OK the server's getInfo is handed to WebViewActivity as
							// "data", and its result comes back under REQUEST_CODE_PAID.
							if (response.getRetCode() == ResponseCode.STATUS_OK) {
								Intent intent = new Intent(ViolationInfoConfirmActivity.this, WebViewActivity.class);
								intent.putExtra("data", response.getInfo());
								startActivityForResult(intent, REQUEST_CODE_PAID);
							} else {
								// Other status codes are handled by the shared BaseActivity
								// handler, using the server's code and message.
								serviceResponseHandle(response.getRetCode(), response.getRetInfo());
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoadingDialog();
							// Network or parse failures go to the shared Volley error handler once
							// the dialog is hidden.
							volleyResponseHandle(error);
						}
					});
		} else {
			ToastUtils.showToastShort(this, R.string.error_agree_violation_agreement);
		}
	}
}
