/*
 * Reusable bottom slide-up popup shell: it inflates a frame with a tappable outer area and a slide
 * panel, which callers fill through addChildView. slideShowMenu shows the window and animates the
 * panel in, and its two-argument form also stores a Bundle in mBundle for subclasses.
 * slideHideMenu animates the panel out and dismisses afterwards. Tapping the outer area hides the
 * popup, and the constructor flag decides whether the left, bottom and right spacer views stay
 * visible.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.fenbetor.youjiaxing.R;

public class BasePopupView extends PopupWindow implements View.OnClickListener {

	private Context mContext;

	private RelativeLayout mLayoutPopup;

	private LinearLayout mLayoutSlide;

	// 是否显示左、下、右三个方向的边界
	private boolean bShowBound;
	private View mLeftBoundView;
	private View mRightBoundView;
	private View mBottomBoundView;

	/**
	 * Set only by the two-argument slideShowMenu and kept after hiding; null until that first
	 * call.
	 */
	protected Bundle mBundle;

	/**
	 * This constructor always shows the boundary spacers.
	 */
	public BasePopupView(Context context) {
		super(context);
		this.mContext = context;
		bShowBound = true;

		initView();
	}

	public BasePopupView(Context context, boolean showBound) {
		super(context);
		this.mContext = context;
		bShowBound = showBound;

		initView();
	}

	public void initView() {

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_view_base, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);

		mLayoutPopup = (RelativeLayout) contentView.findViewById(R.id.layout_popup);
		mLayoutSlide = (LinearLayout) contentView.findViewById(R.id.layout_slide);

		mLayoutPopup.setOnClickListener(this);
		// Registering the panel consumes taps inside it, and onClick ignores its id, so those taps
		// never trigger the hide.
		mLayoutSlide.setOnClickListener(this);
		
		mLeftBoundView = contentView.findViewById(R.id.view_space_left);
		mBottomBoundView = contentView.findViewById(R.id.view_space_bottom);
		mRightBoundView = contentView.findViewById(R.id.view_space_right);

		// GONE also removes the spacers' space from the layout, and nothing in this class makes
		// them visible again.
		if (!bShowBound) {
			mLeftBoundView.setVisibility(View.GONE);
			mBottomBoundView.setVisibility(View.GONE);
			mRightBoundView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加子视图
	 * 
	 * @param childView
	 */
	public void addChildView(View childView) {
		// Children are appended in call order inside the slide panel; the null check skips the add
		// when the panel field is unset.
		if (mLayoutSlide != null) {
			mLayoutSlide.addView(childView);
		}
	}

	/**
	 * 滑入菜单，无bundle数据传递（覆盖该方法，实现新的接口）
	 * 
	 * @param window
	 */
	public void slideShowMenu(Window window) {
		// Repeated calls while open are ignored, so the slide-in does not restart.
		if (!isShowing()) {

			this.showAtLocation(window.getDecorView().getRootView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.popup_bottom_slide_in);
			mLayoutSlide.startAnimation(animation);
			mLayoutSlide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 滑入菜单并传递bundle数据（覆盖该方法，实现新的接口）
	 * 
	 * @param window
	 * @param bundle
	 */
	public void slideShowMenu(Window window, Bundle bundle) {
		if (!isShowing()) {

			this.showAtLocation(window.getDecorView().getRootView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.popup_bottom_slide_in);
			mLayoutSlide.startAnimation(animation);
			mLayoutSlide.setVisibility(View.VISIBLE);

			// A bundle passed while the popup is already open is dropped, because this line sits
			// inside the isShowing guard.
			mBundle = bundle;
		}
	}

	/**
	 * 滑出菜单
	 */
	public void slideHideMenu() {
		// Does nothing when already dismissed; otherwise the window stays up until the slide-out
		// ends.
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
					// window is removed after the animation callback returns.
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

		// Only the outer layout hides the popup; clicks on the panel or on added children do
		// nothing here.
		if (v.getId() == R.id.layout_popup) {
			Log.d("zzz", "zzzzzzzzzzzzz");
			slideHideMenu();
		}
	}
}
