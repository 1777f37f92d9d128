/*
 * Shows an array of strings as a list, one row per string, each row built from the list_menu_item
 * layout. updateItem swaps in a new array and notifies the list, so the list asks getCount and
 * getView again. The nested ViewHolder finds the row's text view once, in init, and getView sets
 * that view's text from the item at the row's position.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

/**
 * One text row per menu item of a slide-up menu.
 */
public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * May be null, which getCount reports as zero rows.
     */
    private String[] mItems;

    public MenuAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Replaces all items and redraws the rows.
     */
    public void updateItem(String[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current array and change when
        // updateItem replaces it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_menu_item, view, parent);
        holder.tvItem.setText(mItems[position]);
        return holder.getView();
    }

    static class ViewHolder extends BaseViewHolder {
        TextView tvItem;

        @Override
        public void init(View view) {
            super.init(view);
            tvItem = (TextView) view.findViewById(R.id.tv_menu_item);
        }
    }
}
