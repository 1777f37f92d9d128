/*
 * Bottom slide-up popup for picking a city within one fixed province, built from a caller-supplied
 * city list and reporting the choice through OnAddressSelectListener. The constructor stores the
 * list and listener and builds the view. slideShowMenu then shows the window and animates the
 * panel in, and slideHideMenu animates it out before dismissing. Tapping the finish text reads the
 * city picker's index into the same array it displays, calls the listener and hides; tapping the
 * outer area only hides.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.OnAddressSelectListener;
import com.fenbetor.youjiaxing.widget.NumberPicker;

public class AddressPopupView extends PopupWindow implements View.OnClickListener {

	private Context mContext;

	private RelativeLayout mLayoutPopup;

	private LinearLayout mLayoutSlide;

	private NumberPicker mNumberPickerProvince;

	private NumberPicker mNumberPickerCity;

	private TextView mTextFinish;

	private String[] mProvinces;

	private String[] mCitys;

	private OnAddressSelectListener mAddressSelectListener;

	/**
	 * citys must be non-null and hold at least one name, because it backs both the picker labels
	 * and the lookup in select().
	 */
	public AddressPopupView(Context context, String[] citys, OnAddressSelectListener addressSelectListener) {
		super();
		this.mContext = context;
		mCitys = citys;
		mAddressSelectListener = addressSelectListener;
		initView();
	}

	public void initView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_view_address, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A set background drawable together with outside-touchable lets touches outside the
		// window dismiss it; focusable lets the popup take key events such as back.
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);

		mLayoutPopup = (RelativeLayout) contentView.findViewById(R.id.layout_popup);
		mLayoutSlide = (LinearLayout) contentView.findViewById(R.id.layout_slide);
		mTextFinish = (TextView) contentView.findViewById(R.id.tv_finish);

		mLayoutPopup.setOnClickListener(this);
		// The panel gets a listener that onClick ignores, so taps inside the panel are consumed
		// and never reach the outer layout's hide handler.
		mLayoutSlide.setOnClickListener(this);
		mTextFinish.setOnClickListener(this);

		mNumberPickerProvince = (NumberPicker) contentView.findViewById(R.id.numberpicker_province);
		mNumberPickerCity = (NumberPicker) contentView.findViewById(R.id.numberpicker_city);

		// The province wheel holds a single fixed entry with min and max both 0, so it cannot move
		// and select() always reports that same string.
		mNumberPickerProvince.setDisplayedValues(new String[] { mContext.getString(R.string.desc_province_shanxi) });
		mNumberPickerProvince.setMinValue(0);
		mNumberPickerProvince.setMaxValue(0);
		mNumberPickerProvince.setEditable(false);
		mNumberPickerProvince.setFocusable(false);
		mNumberPickerProvince.setFocusableInTouchMode(false);
		mNumberPickerProvince.setWrapSelectorWheel(false);

		mNumberPickerCity.setDisplayedValues(mCitys);
		mNumberPickerCity.setMinValue(0);
		// Picker values map directly to array indexes: with three cities the range is 0 to 2, and
		// value 1 displays and returns mCitys[1]. With wrapping off, the wheel stops at both ends.
		mNumberPickerCity.setMaxValue(mCitys.length - 1);
		mNumberPickerCity.setEditable(false);
		mNumberPickerCity.setFocusable(false);
		mNumberPickerCity.setFocusableInTouchMode(false);
		mNumberPickerCity.setWrapSelectorWheel(false);
	}

	/**
	 * Reads the city index at tap time, hands province and city to the listener, then starts the
	 * hide animation.
	 */
	private void select() {
		mAddressSelectListener.selectAddress(mContext.getString(R.string.desc_province_shanxi),
				mCitys[mNumberPickerCity.getValue()]);
		slideHideMenu();
	}

	/**
	 * 滑入菜单，无bundle数据传递（覆盖该方法，实现新的接口）
	 * 
	 * @param window
	 */
	public void slideShowMenu(Window window) {
		// The isShowing guard means a second call while open neither reshows the window nor
		// restarts the slide-in.
		if (!isShowing()) {

			// Anchored to the decor root at bottom-left with zero offsets; with match-parent width
			// the window spans the bottom edge.
			this.showAtLocation(window.getDecorView().getRootView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.popup_bottom_slide_in);
			mLayoutSlide.startAnimation(animation);
			mLayoutSlide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 滑入菜单，bundle数据未使用（覆盖该方法，实现新的接口）
	 * 
	 * @param window
	 * @param bundle
	 */
	public void slideShowMenu(Window window, Bundle bundle) {
		// Behaves exactly like the one-argument form; the bundle is neither stored nor read.
		if (!isShowing()) {

			this.showAtLocation(window.getDecorView().getRootView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.popup_bottom_slide_in);
			mLayoutSlide.startAnimation(animation);
			mLayoutSlide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 滑出菜单
	 */
	public void slideHideMenu() {
		// Does nothing when already dismissed; otherwise the window stays up until the slide-out
		// animation ends.
		if (isShowing()) {
			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.popup_bottom_slide_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Posting defers dismiss() to a later turn of this thread's looper, so the
					// window is removed after the animation callback returns rather than inside
					// it.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			});
			mLayoutSlide.startAnimation(animation);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		// Only the outer layout and the finish text act here; clicks from the slide panel match
		// neither branch.
		if (v.getId() == R.id.layout_popup) {
			slideHideMenu();
		} else if (v.getId() == R.id.tv_finish) {
			select();
		}
	}
}
