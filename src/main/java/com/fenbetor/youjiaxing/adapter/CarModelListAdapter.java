/*
 * Adapts three parallel lists (row text, row icon URL and section-header positions) to a list
 * where the section positions draw letter rows and the rest draw model rows. As the list's scroll
 * listener, it gives a PinnedHeaderListView a header view the first time that list scrolls, then
 * on every scroll asks the list to configure that header for the first visible row.
 * getPinnedHeaderState and configurePinnedHeader decide whether the header shows and which letter
 * it carries.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.widget.listviewfilter.IPinnedHeader;
import com.fenbetor.youjiaxing.widget.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * Car models in sections: the rows at the section positions are letter headers, the others model
 * rows with picture and name. As the list's scroll listener it keeps the pinned header of a
 * PinnedHeaderListView up to date.
 */
public class CarModelListAdapter extends BaseAdapter implements IPinnedHeader, AbsListView.OnScrollListener {

    /**
     * These values double as the view type indexes, so they must stay below getViewTypeCount's 2.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    private Context mContext;
    private DisplayImageOptions mOptions;
    /**
     * The row text, which for section rows is the header letter. mListIcons is read at the same
     * index for model rows, so it must be at least as long.
     */
    private ArrayList<String> mListItems;
    private ArrayList<String> mListIcons;
    /**
     * Row indexes of section headers. configurePinnedHeader takes the last entry not above a
     * position, so the entries are expected in ascending order.
     */
    private ArrayList<Integer> mListSectionPos;
    /**
     * The list that was last given a pinned header view by this adapter.
     */
    private PinnedHeaderListView mPinnedList;

    public CarModelListAdapter(Context context, DisplayImageOptions options, ArrayList<String> listItems,
                               ArrayList<String> listIcons, ArrayList<Integer> listSectionPos) {
        mContext = context;
        mOptions = options;
        mListItems = listItems;
        mListIcons = listIcons;
        mListSectionPos = listSectionPos;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup is a linear contains over the section list for every row drawn.
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SECTION) {
            SectionHolder holder = BaseViewHolder.getOrCreateViewHolder(SectionHolder.class, R.layout.list_car_model_section, view, parent);
            holder.tvSection.setText(mListItems.get(position));
            return holder.getView();
        }
        ItemHolder holder = BaseViewHolder.getOrCreateViewHolder(ItemHolder.class, R.layout.list_car_model_item, view, parent);
        holder.tvName.setText(mListItems.get(position));
        // An icon entry at a section index is never read, because section rows return earlier.
        ImageLoader.getInstance().displayImage(mListIcons.get(position), holder.ivIcon, mOptions);
        return holder.getView();
    }

    /**
     * No header before the first section; the header is pushed up when the next row starts a new
     * section.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // For example, with sections at {0, 5}: position 3 gives VISIBLE, position 4 gives
        // PUSHED_UP because 5 is a section, and any position when the section list is empty gives
        // GONE.
        if (position < 0 || position >= getCount() || mListSectionPos.isEmpty() || position < mListSectionPos.get(0)) {
            return PINNED_HEADER_GONE;
        }
        if (mListSectionPos.contains(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Shows the letter of the section that holds position.
     */
    @Override
    public void configurePinnedHeader(View header, int position) {
        int sectionPos = -1;
        // This keeps the last section position not greater than position in list order. With
        // sections {0, 5, 9} and position 7, it gives 5.
        for (Integer pos : mListSectionPos) {
            if (pos <= position) {
                sectionPos = pos;
            }
        }
        // If no section precedes position, the header keeps its previous text.
        if (sectionPos >= 0) {
            ((TextView) header.findViewById(R.id.tv_section)).setText(mListItems.get(sectionPos));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            PinnedHeaderListView listView = (PinnedHeaderListView) view;
            // The header is inflated only when a different PinnedHeaderListView starts scrolling,
            // not on every scroll event.
            if (mPinnedList != listView) {
                mPinnedList = listView;
                listView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.list_car_model_section, listView, false));
            }
            // Called on each scroll with the first visible row, so the header tracks the section
            // at the top of the list.
            listView.configureHeaderView(firstVisibleItem);
        }
    }

    static class SectionHolder extends BaseViewHolder {
        TextView tvSection;

        @Override
        public void init(View view) {
            super.init(view);
            tvSection = (TextView) view.findViewById(R.id.tv_section);
        }
    }

    static class ItemHolder extends BaseViewHolder {
        ImageView ivIcon;
        TextView tvName;

        @Override
        public void init(View view) {
            super.init(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_car_model_icon);
            tvName = (TextView) view.findViewById(R.id.tv_car_model_name);
        }
    }
}
