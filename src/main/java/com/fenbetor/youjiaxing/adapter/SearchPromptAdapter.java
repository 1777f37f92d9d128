/*
 * Shows search prompts in a RecyclerView, each row with an icon, prompt text and name taken from a
 * PromptItem. addItems replaces the whole list and redraws it. onCreateViewHolder inflates
 * list_search_prompt, and onBindViewHolder fills the row and attaches a click listener. That
 * listener forwards the row's prompt and position to the OnSearchItemListener given at
 * construction.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.OnSearchItemListener;

import java.util.ArrayList;
import java.util.List;

public class SearchPromptAdapter extends RecyclerView.Adapter<SearchPromptAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter's own list, which addItems clears and refills, so later additions to the
     * caller's list do not appear here.
     */
    private List<PromptItem> mPrompts = new ArrayList<PromptItem>();
    private OnSearchItemListener mListener;

    public SearchPromptAdapter(Context context, OnSearchItemListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }


    /**
     * Replaces rather than appends: an empty list leaves the adapter with no rows, and
     * notifyDataSetChanged redraws every row.
     */
    public void addItems(List<PromptItem> items) {
        mPrompts.clear();
        mPrompts.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_search_prompt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PromptItem item = mPrompts.get(position);
        holder.ivIcon.setImageDrawable(item.getIcon());
        holder.tvPrompt.setText(item.getPrompt());
        holder.tvName.setText(item.getName());
        // A new listener is built on every bind so a recycled row reports its current item's
        // prompt and position, not those of the item it showed before.
        holder.rlayout.setOnClickListener(new OnItemSelectListener(item.getPrompt(), position));
    }

    @Override
    public int getItemCount() {
        return mPrompts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivIcon;
        private TextView tvPrompt;
        private View rlayout;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
            rlayout = view.findViewById(R.id.rl_layout);
        }
    }

    /**
     * Carries the prompt as tag and the row position as type; onClick forwards them only when the
     * clicked view has the rl_layout id, which is the view it is attached to in onBindViewHolder.
     */
    public class OnItemSelectListener implements View.OnClickListener {
        private String mTag;
        private int mType;

        public OnItemSelectListener(String tag, int type) {
            this.mTag = tag;
            this.mType = type;
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_layout: {
                    mListener.onItemClick(mTag, mType);
                }
                break;
            }
        }
    }

}
