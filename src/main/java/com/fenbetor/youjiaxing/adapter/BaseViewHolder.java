/*
 * Base for list-row holders. A holder keeps its row view and is stored as that view's tag, so a
 * recycled view gives the same holder back. getOrCreateViewHolder inflates a new row and runs init
 * when there is no convertView; otherwise it reads the tag.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder {
    private View view;

    /**
     * 实例化布局
     */
    public void init(View view) {
        this.view = view;
        // The tag link is what getOrCreateViewHolder reads back for recycled rows.
        this.view.setTag(this);
    }

    /**
     * 获取布局
     */
    public final View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseViewHolder> T getOrCreateViewHolder(Class<T> clazz, int resID, View view, ViewGroup parent) {
        T holder;
        if (view == null) {
            Context context = parent.getContext();
            try {
                // The holder class needs an accessible no-argument constructor; any failure is
                // wrapped in a RuntimeException.
                holder = clazz.newInstance();
                holder.init(LayoutInflater.from(context).inflate(resID, parent, false));
            } catch (Throwable ex) {
                throw new RuntimeException("ViewHolder creation failed", ex);
            }
        } else {
            // Assumes the recycled view was created through the same holder class, because the
            // cast is unchecked.
            holder = (T) view.getTag();
        }

        return holder;
    }
}
