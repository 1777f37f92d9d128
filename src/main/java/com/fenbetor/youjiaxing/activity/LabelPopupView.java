/*
 * Popup that shows every label as a checkable chip in a FlowLayout; a chip starts checked when its
 * label is in ownLabels. Tapping a chip flips its check state and text colour, and adds or removes
 * that label in the caller's ownLabels list. The OK button passes that same list to the listener
 * and slides the popup away.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.MenuAdapter;
import com.fenbetor.youjiaxing.listener.OnLabelMenuClickListener;
import com.fenbetor.youjiaxing.widget.FlowLayout;

import java.util.List;

public class LabelPopupView extends BasePopupView implements View.OnClickListener {
	/**
	 * This is the caller's own list, stored by reference, so every toggle changes the caller's
	 * data even before OK is pressed.
	 */
	private List<String> mOwnLabels;
	private Context mContext;
	private MenuAdapter mAdapter;
	private OnLabelMenuClickListener mMenuClickListener;
	
	private FlowLayout mFlowLayout;

	public LabelPopupView(Context context, List<String> allLabels, List<String> ownLabels,OnLabelMenuClickListener menuClickListener) {
		super(context);
		mContext = context ;
		mMenuClickListener = menuClickListener;
		mOwnLabels = ownLabels;

		View popupRoot = LayoutInflater.from(context).inflate(R.layout.popup_view_label, null);
		mFlowLayout = (FlowLayout)popupRoot.findViewById(R.id.flowlayout);
		mFlowLayout.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_horizontal));
		mFlowLayout.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_vertical));
		
		for (int i = 0; i < allLabels.size(); i++) {
			View item = LayoutInflater.from(context).inflate(R.layout.grid_bbs_label, null);
			CheckedTextView checkedTextView = (CheckedTextView) item.findViewById(R.id.tv_item);
			checkedTextView.setText(allLabels.get(i));
			// The initial check state comes from membership in ownLabels. Text colour is set only
			// on a tap, so a chip's first colour comes from its layout.
			checkedTextView.setChecked(ownLabels.contains(allLabels.get(i)));
			checkedTextView.setTag(allLabels.get(i));
			checkedTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is read before it flips. Checked true means the chip becomes
					// unchecked and gets color_text_2; false means it becomes checked and gets
					// color_text_5.
					boolean checked = ((CheckedTextView)v).isChecked();
					((CheckedTextView)v).setChecked(!checked);
					((CheckedTextView)v).setTextColor(mContext.getResources().getColor(checked ? R.color.color_text_2 : R.color.color_text_5));
					// The tag holds the label text, set above, so the listener knows which label
					// was tapped.
					onSelect(!checked, (String)v.getTag());
				}
			});
			mFlowLayout.addView(checkedTextView);
		}
		TextView tvOk = (TextView)popupRoot.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(this);
		addChildView(popupRoot);
	}

	/**
	 * Adds the label on select and removes it on deselect. Each tap flips the state, so a label is
	 * added only while it is unchecked.
	 */
	public void onSelect(boolean isSelect, String item) {
		if(isSelect) {
			mOwnLabels.add(item);
		}else {
			mOwnLabels.remove(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps on layout_popup fall through to the base popup's handling; tv_ok reports the list
		// to the listener.
		if(v.getId() == R.id.layout_popup) {
			super.onClick(v);
		}else if(v.getId() == R.id.tv_ok) {
			mMenuClickListener.onLabelOk(mOwnLabels);
			slideHideMenu();
		}
	}
}
