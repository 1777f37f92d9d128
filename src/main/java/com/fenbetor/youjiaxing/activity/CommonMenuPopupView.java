/*
 * Popup that lists the given item strings under a header text, with a cancel button. It reports
 * either the chosen item index or a cancel to an OnMenuClickListener, then slides itself hidden.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.MenuAdapter;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;

public class CommonMenuPopupView extends BasePopupView implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Context mContext;
    private ListView mListView;
    private MenuAdapter mAdapter;
    private OnMenuClickListener mMenuClickListener;

    private TextView mHeaderView;

    public CommonMenuPopupView(Context context, String menuHeader, String[] menuItems, OnMenuClickListener menuItemClickListener) {
        super(context);

        mContext = context;
        mMenuClickListener = menuItemClickListener;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_view_common_menu, null);
        mListView = (ListView) view.findViewById(R.id.listview);

        View headerView = LayoutInflater.from(context).inflate(R.layout.list_popupview_menu_header, null);
        // The header is added as a non-selectable list header, so it takes list position 0 and
        // moves every menu item down by one.
        mListView.addHeaderView(headerView, null, false);

        mAdapter = new MenuAdapter(context, menuItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mHeaderView = (TextView) headerView.findViewById(R.id.tv_header);
        mHeaderView.setText(menuHeader);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        addChildView(view);
    }

    /**
     * Replaces the header text and the adapter's items, keeping the same popup.
     */
    public void updateMenus(String header, String[] menuItems) {
        mHeaderView.setText(header);
        mAdapter.updateItem(menuItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //补偿header view
        mMenuClickListener.onMenuClick(position - 1, mBundle);
        slideHideMenu();
    }

    @Override
    public void onClick(View v) {
        // Taps on layout_popup go to BasePopupView's handling; cancel notifies the listener before
        // hiding.
        if (v.getId() == R.id.layout_popup) {
            super.onClick(v);
        }
        else if (v.getId() == R.id.tv_cancel) {
            mMenuClickListener.onCancel();
            slideHideMenu();
        }
    }
}
