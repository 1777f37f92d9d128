/*
 * Bottom share menu. The constructor inflates the share layout, sets the given title, and adds the
 * view as the popup's content. Taps on QQ or Sina report positions 0 and 1 to the listener
 * together with mBundle. Cancel notifies the listener and hides the menu, and a tap on the outer
 * layout goes to the base class.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.MenuAdapter;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;

/**
 * 分享菜单
 */
public class SharePopupView extends BasePopupView implements
		View.OnClickListener {

	private Context mContext;
	private OnMenuClickListener mMenuClickListener;

	private MenuAdapter mAdapter;

	public SharePopupView(Context context, String title,
			OnMenuClickListener menuClickListener) {
		super(context);
		mContext = context;
		mMenuClickListener = menuClickListener;

		View view = LayoutInflater.from(context).inflate(R.layout.popup_view_share, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_header);
		tvTitle.setText(title);
		TextView tvShareQQ = (TextView) view.findViewById(R.id.tv_share_qq);
		tvShareQQ.setOnClickListener(this);
		TextView tvShareSina = (TextView) view.findViewById(R.id.tv_share_sina);
		tvShareSina.setOnClickListener(this);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);

		addChildView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_popup) {
			// touch off outside
			super.onClick(v);
		} else if (v.getId() == R.id.tv_share_qq) {
			// This branch does not hide the menu; SettingActivity's onMenuClick does that.
			mMenuClickListener.onMenuClick(0, mBundle);
		} else if (v.getId() == R.id.tv_share_sina) {
			mMenuClickListener.onMenuClick(1, mBundle);
		} else if (v.getId() == R.id.tv_cancel) {
			mMenuClickListener.onCancel();
			slideHideMenu();
		}
	}
}
