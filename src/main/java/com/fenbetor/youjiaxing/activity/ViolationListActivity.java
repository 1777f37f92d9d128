/*
 * Lists the unpaid and the already-handled violations of one car, given by the "carNumber" and
 * "carEngineNumber" extras, under a header of totals. A logged-in user can also delete the car.
 * Loading is a chain of requests. getViolationUnPaid stores its response; when an information card
 * is bound, queryCar stores carInfo and getDriverLicenseBundle stores drivingLicence before
 * setViolationList renders, and otherwise it renders at once. One loading dialog spans the whole
 * chain, and every failing step hides it and shows the retry text. Tapping a row runs login, card
 * and row-type checks, then checkPayTime, then opens ViolationInfoConfirmActivity; RESULT_OK from
 * that screen or from the card screen reloads the list.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiCar;
import cn.com.renvetra.net.api.ApiDrivingLicence;
import cn.com.renvetra.net.api.ApiViolation;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.CarViolation;
import cn.com.renvetra.net.model.DrivingLicence;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.model.ViolationUnPaid;
import cn.com.renvetra.net.model.ViolationUnPaidRuled;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.ViolationListAdapter;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.CarViolationDao;
import com.fenbetor.youjiaxing.listener.InformationCardClickListener;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViolationListActivity extends BaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, InformationCardClickListener,
	OnMenuClickListener {
	
	public static final String TAG = "ViolationListActivity";
	
	/**
	 * Request codes for the card-binding screen and the confirm/pay screen; a RESULT_OK from
	 * either one triggers a reload.
	 */
	private static final int REQUEST_CODE_INFORMATION_CARD = 1;
	private static final int REQUEST_CODE_VIOLATION_CONFIRM = 2;
	
	/**
	 * Read once in onCreate and used for loads, reloads and the saved CarViolation record.
	 */
	private String mCarNumber;
	private String mCarEngineNumber;

	private TextView mTvViolationTotalCount;
	private TextView mTvViolationTotalScore;
	private TextView mTvViolationTotalPayMoney;
	private ListView mListView;
	private TextView mTvViolationNull;		// 没有车辆违章记录
	private TextView mTvLoadingFailed;		// 加载数据失败
	/**
	 * Holds the last successful list response and stays null until one arrives; setViolationList
	 * shows the failure view while it is null.
	 */
	private ApiViolation.GetViolationUnPaidResponse violationUnPaidResponse = null;
	private ViolationListAdapter mAdapter;
	/**
	 * Mixed list backing the adapter: the ViolationUnPaid entries come first, then the
	 * ViolationUnPaidRuled ones. Row handling tells them apart with instanceof.
	 */
	private List<Object> mCarViolationList;
	/**
	 * Filled only on the card-bound load path, and then passed to the adapter and to the confirm
	 * screen.
	 */
	private ApiCar.CarInfo carInfo;
	private DrivingLicence drivingLicence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_violation_list);
		mCarNumber = getIntent().getStringExtra("carNumber");
		mCarEngineNumber = getIntent().getStringExtra("carEngineNumber");
		
		// 标题栏
		TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
		tvTitleContent.setText(mCarNumber);
		
		// The delete icon is active only for a logged-in user; INVISIBLE keeps its space in the
		// title bar.
		if (UserManager.getInstance().isLogin(this)) { 
			findViewById(R.id.iv_car_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_car_delete).setOnClickListener(this);
		} else {
			findViewById(R.id.iv_car_delete).setVisibility(View.INVISIBLE);
		}
		
		// 添加header
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_violation_header, null);
		mTvViolationTotalCount = (TextView) headerView.findViewById(R.id.tv_violation_total_count);
		mTvViolationTotalScore = (TextView) headerView.findViewById(R.id.tv_violation_total_score);
		mTvViolationTotalPayMoney = (TextView) headerView.findViewById(R.id.tv_violation_total_pay_money);
		// 先设置默认数据
		mTvViolationTotalCount.setText(String.format(getString(R.string.format_violation_count3), "0"));
		mTvViolationTotalScore.setText(String.format(getString(R.string.format_violation_score3), "0"));
		mTvViolationTotalPayMoney.setText(String.format(getString(R.string.format_violation_pay_money3), "0.00"));
		
		mCarViolationList = new ArrayList<Object>();
		mAdapter = new ViolationListAdapter(this, mCarViolationList);
		mListView = (ListView) findViewById(R.id.listview_violation);
		mListView.addHeaderView(headerView, null, false);	// 将header设置进去后再添加adapter才起作用
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mTvViolationNull = (TextView) findViewById(R.id.tv_violation_null);
		mTvLoadingFailed = (TextView) findViewById(R.id.tv_loading_failed);
		mTvLoadingFailed.setOnClickListener(this);
		
		// Starts the load chain with the values from the intent.
		getViolationUnPaid(mCarNumber, mCarEngineNumber);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every pending request of the load chain, the delete or the pay-time check, so no
		// listener touches this finished screen.
		YJXApplication.getRequestQueue().cancelAll(TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry text re-runs the whole load chain with the intent's car values.
		case R.id.tv_loading_failed:
			String carNumber = getIntent().getStringExtra("carNumber");
			String carEngineNumber = getIntent().getStringExtra("carEngineNumber");
			getViolationUnPaid(carNumber, carEngineNumber);
			break;
		case R.id.iv_car_delete:
			// This activity is the menu's listener, so picking an item comes back to onMenuClick.
			CommonMenuPopupView menu = new CommonMenuPopupView(this,
					getString(R.string.desc_car_delete),
					getResources().getStringArray(R.array.text_car_delete_menu), this);
			menu.slideShowMenu(this.getWindow());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count the header, so the header count is subtracted to get the
		// adapter index; with one header, position 1 maps to item 0.
		if (position - mListView.getHeaderViewsCount() < mAdapter.getCount()) {
			// Checks run in order: a user who is not logged in gets a dialog, a user with no card
			// gets the card dialog, and only then is the row itself looked at.
			if (! UserManager.getInstance().isLogin(this)) {
				// 未登录或未绑定车辆
				showConfirmDialog(R.string.error_car_unbundle);
			}  else if (TextUtils.isEmpty(UserManager.getInstance().getUser(this).getCard())) { 
				// 未绑定亲情卡
				new InformationCardDialog(this, this).show();
			} else {
				// 已登录并绑定车辆
				if (mAdapter.getItem(position - mListView.getHeaderViewsCount()) instanceof ViolationUnPaidRuled) {
					// 已处理的违法行为不可支付
					showConfirmDialog(R.string.info_violation_paid_12);
				} else if (mAdapter.isHint(mAdapter.getItem(position - mListView.getHeaderViewsCount()))) {
					// Rows the adapter marks as hints show its hint text instead of starting a
					// payment.
					showConfirmDialog(mAdapter.getHintStr(mAdapter.getItem(position - mListView.getHeaderViewsCount())));
				} else {
					// Only a payable ViolationUnPaid row gets this far, and the server then checks
					// whether payment is open right now.
					checkPayTime(position);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A newly bound card changes the load path, so the list is fetched again to collect
		// carInfo and drivingLicence.
		if (requestCode == REQUEST_CODE_INFORMATION_CARD && resultCode == Activity.RESULT_OK) {
			getViolationUnPaid(mCarNumber, mCarEngineNumber);
		} else if (requestCode == REQUEST_CODE_VIOLATION_CONFIRM && resultCode == Activity.RESULT_OK) {
			// A finished payment changes the unpaid totals, so the list is reloaded.
			getViolationUnPaid(mCarNumber, mCarEngineNumber);
		}
	}

	@Override
	public void onCancel() {	// 不绑定亲情卡
	}

	@Override
	public void gotoInformationCard() {
		// Called from InformationCardDialog; RESULT_OK from the card screen reloads the list.
		Intent intent = new Intent(this, InformationCardAddActivity.class);
		startActivityForResult(intent, REQUEST_CODE_INFORMATION_CARD);
	}
	
	private boolean isInformationCardBundle() {
        // A missing user counts as having no card bound.
        return UserManager.getInstance().getUser(this) != null
                && !TextUtils.isEmpty(UserManager.getInstance().getUser(this).getCard());
    }
	
	/**
	 * 删除车辆
	 */
	private void deleteCar() {
		// Reads the car values from the intent again; they are the same extras onCreate stored.
		final String carNumber = getIntent().getStringExtra("carNumber");
		final String carEngineNumber = getIntent().getStringExtra("carEngineNumber");
		showLoadingDialog(R.string.loading_delete, false);
		ApiCar apiCar = new ApiCar();
		apiCar.carDelete(this, TAG, carNumber, carEngineNumber,
				new Response.Listener<ApiCar.CarDeleteResponse>() {

					@Override
					public void onResponse(ApiCar.CarDeleteResponse response) {
						hideLoadingDialog();
						if (response.getRetCode() == ResponseCode.STATUS_OK) {
							// Only after the server confirms is the car removed locally along with
							// its cached violation record, and then the screen closes.
							CarManager.getInstance().deleteCar(ViolationListActivity.this, carNumber, carEngineNumber);
							CarViolationDao carViolationDao = new CarViolationDao(ViolationListActivity.this);
							carViolationDao.deleteCarViolation(carNumber);
							finish();
						} else {
							ViolationListActivity.this.serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDialog();
						ViolationListActivity.this.volleyResponseHandle(error);
					}

				});
	}
	
	/**
	 * 获取车辆违章信息
     * 
     * @param carNumber
     * @param carEngineNumber
	 */
	private void getViolationUnPaid(final String carNumber, final String carEngineNumber) {
		// This dialog stays up across queryCar and getDriverLicenseBundle, and whichever step ends
		// the chain hides it.
		showLoadingDialog(R.string.loading_query, false);
		ApiViolation apiViolation = new ApiViolation();
		apiViolation.getViolationUnPaid(this, TAG, carNumber, carEngineNumber,
				new Response.Listener<ApiViolation.GetViolationUnPaidResponse>() {
					
					@Override
					public void onResponse(ApiViolation.GetViolationUnPaidResponse response) {
						if (response.getRetCode() == ResponseCode.STATUS_OK) {
							// Stored before branching so setViolationList can read it at the end
							// of either path.
							violationUnPaidResponse = response;
							// With a card bound, two more requests run before rendering; otherwise
							// the list is drawn right away without carInfo or drivingLicence.
							if (isInformationCardBundle()) {
								queryCar(carNumber, carEngineNumber);
							} else {
								hideLoadingDialog();
								setViolationList();
							}
						} else {
							hideLoadingDialog();
							// On failure the retry text is shown and the server's message goes to
							// the shared handler.
							setLoadingFailed();
							serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDialog();
						setLoadingFailed();
						volleyResponseHandle(error);
					}
				});
	}
	
	
	/**
	 * 查询车辆信息
	 */
	private void queryCar(final String carNumber, final String carEngineNumber) {
		ApiCar apiCar = new ApiCar();
		apiCar.carQuery(this, TAG, carNumber, carEngineNumber,
				new Response.Listener<ApiCar.CarQueryResponse>() {

					@Override
					public void onResponse(ApiCar.CarQueryResponse response) {
						if (response.getRetCode() == ResponseCode.STATUS_OK) {
							// carInfo is stored and the chain continues; the dialog is still
							// showing.
							carInfo = response.getCarInfo();
							getDriverLicenseBundle();
						} else {
							hideLoadingDialog();
							setLoadingFailed();
							serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDialog();
						setLoadingFailed();
						volleyResponseHandle(error);
					}
				});
	}
	
	/**
	 * 查询绑定驾驶证
	 * 
	 * 需要处理的结果：
     * 0 成功查询到绑定的驾驶证信息
     * 401 无法找到绑定的亲情卡
	 */
	private void getDriverLicenseBundle() {
		ApiDrivingLicence apiDrivingLicence = new ApiDrivingLicence();
		apiDrivingLicence.getDrivingLicenceBundle(this, TAG,
				new Response.Listener<ApiDrivingLicence.GetDrivingLicenceResponse>() {

					@Override
					public void onResponse(ApiDrivingLicence.GetDrivingLicenceResponse response) {
						if (response.getRetCode() == ResponseCode.STATUS_OK) {
							// Success ends the chain: the licence is stored and the list is drawn.
							hideLoadingDialog();
							drivingLicence = response.getDrivingLicence();
							setViolationList();
						} else if (response.getRetCode() == ResponseCode.STATUS_INFORMATION_CARD_ERROR) {
							// For STATUS_INFORMATION_CARD_ERROR the locally stored card is cleared
							// and the list is still drawn, with drivingLicence left as it was.
							hideLoadingDialog();
							deleteCard();
							setViolationList();
						}
						else {
							// Any other code counts as a failed load.
							hideLoadingDialog();
							setLoadingFailed();
							serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDialog();
						setLoadingFailed();
						volleyResponseHandle(error);
					}
				});
	}
	
	/**
	 * 检测交罚款时间
	 * 
	 * @param position 点击违章记录在列表的位置
	 */
	private void checkPayTime(final int position) {
		// Shows a dialog with no message; the flag differs from the false that the load dialogs
		// pass.
		showLoadingDialog(null, true);
		ApiViolation apiViolation = new ApiViolation();
		apiViolation.checkPayTime(this, TAG,
				new Response.Listener<BaseResponse>() {
					
					@Override
					public void onResponse(BaseResponse response) {
						hideLoadingDialog();
						if (response.getRetCode() == ResponseCode.STATUS_OK) {
							Intent intent = new Intent(ViolationListActivity.this, ViolationInfoConfirmActivity.class);
							// drivingLicence comes from the card-bound load, which any row that
							// passed the card check in onItemClick relies on.
							intent.putExtra("drivingLicence", drivingLicence);
							// The row is looked up again when the response arrives, using the
							// captured position minus the header count.
							intent.putExtra("violationInfo", (Serializable)mAdapter.getItem(position - mListView.getHeaderViewsCount()));
							startActivityForResult(intent, REQUEST_CODE_VIOLATION_CONFIRM);
						} else if (response.getRetCode() == ResponseCode.STATUS_PAY_TIME_ERROR) {
							// When payment is not open right now, the server's message is shown in
							// a dialog.
							showConfirmDialog(response.getRetInfo());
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
	
	private void deleteCard() {
		// Clears the card only on the stored local user; no request is sent, and the user is
		// assumed to exist.
		User user = UserManager.getInstance().getUser(this);
		user.setCard(null);
		UserManager.getInstance().updateUser(this, user);
	}
	
	private void setViolationList() {
		// Without a stored response there is nothing to render, so the failure view is shown.
		// Otherwise the header and list are filled and the totals are saved.
		if (violationUnPaidResponse != null) {
			setViolationList(
					String.format(getString(R.string.format_violation_count3), violationUnPaidResponse.getTotalCount()),
					String.format(getString(R.string.format_violation_score3), violationUnPaidResponse.getTotalScore()),
					String.format(getString(R.string.format_violation_pay_money3), violationUnPaidResponse.getTotalFine()),
					violationUnPaidResponse.getList1(),
					violationUnPaidResponse.getList2());
			
			// 存储车辆违法信息
			saveViolations(violationUnPaidResponse.getTotalCount(),
					violationUnPaidResponse.getTotalScore(), violationUnPaidResponse.getTotalFine());
		} else {
			setLoadingFailed();
		}
	}
	
	private void setViolationList(String carViolationTotalCount, String carViolationTotalScore,
			String carViolationTotalFine, final List<ViolationUnPaid> carViolationUnPaidList,
			final List<ViolationUnPaidRuled> carViolationUnPaidRuledList) {		
		// Both status texts are hidden before drawing; the empty case below shows one of them
		// again.
		mTvViolationNull.setVisibility(View.GONE);
		mTvLoadingFailed.setVisibility(View.GONE);
		
		mTvViolationTotalCount.setText(carViolationTotalCount);
		mTvViolationTotalScore.setText(carViolationTotalScore);
		mTvViolationTotalPayMoney.setText(carViolationTotalFine);
		// When both lists are empty the backing list is cleared and the empty text is shown; the
		// header totals are still updated.
		if (carViolationUnPaidList.size() == 0 && carViolationUnPaidRuledList.size() == 0) {
			mCarViolationList.clear();
			setViolationNull();
		} else {
			// Clearing first replaces the previous load's rows rather than adding to them; unpaid
			// entries go before handled ones.
			mCarViolationList.clear();
			mCarViolationList.addAll(carViolationUnPaidList);
			mCarViolationList.addAll(carViolationUnPaidRuledList);
		}
		// The adapter gets the card flag, carInfo and drivingLicence before notifyDataSetChanged
		// so the rows are redrawn with the current values.
		mAdapter.setInformationCardBundle(isInformationCardBundle());
		mAdapter.setCarInfo(carInfo);
		mAdapter.setDrivingLicence(drivingLicence);
		mAdapter.notifyDataSetChanged();
	}
	
	private void saveViolations(String carViolationTotalCount, String carViolationTotalScore,
			String carViolationTotalFine) {
		// Only a logged-in user's totals are saved, under their user id together with the car
		// number and engine number.
		if (UserManager.getInstance().isLogin(this)) {
			CarViolation carViolation = new CarViolation();
			carViolation.setUserId(UserManager.getInstance().getUserId(this));
			carViolation.setCarNumber(mCarNumber);
			carViolation.setCarEngineNumber(mCarEngineNumber);
			carViolation.setWfts(carViolationTotalCount);
			carViolation.setWfjf(carViolationTotalScore);
			carViolation.setFkje(carViolationTotalFine);
			
			CarViolationDao carViolationDao = new CarViolationDao(this);
			carViolationDao.addCarViolation(carViolation);
			
			// After the record is added through CarViolationDao, CarManager is told to update its
			// cars.
			CarManager.getInstance().updateCar();
		}
	}
	
	private void setViolationNull() {
		mTvViolationNull.setVisibility(View.VISIBLE);
	}
	
	private void setLoadingFailed() {
		// The empty text is hidden so it does not show together with the retry text.
		mTvViolationNull.setVisibility(View.GONE);
		mTvLoadingFailed.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMenuClick(int pos, Bundle bundle) {
		// Menu position 0 is the delete entry; other positions do nothing.
		if (pos == 0) {	// 删除车辆
			deleteCar();
		}
	}
}
