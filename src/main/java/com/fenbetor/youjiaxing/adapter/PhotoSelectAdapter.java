/*
 * Backs a grid of chosen photos followed by an add cell, with a shake mode in which photos wobble
 * and show a delete button. mPhotos holds image URIs, and an empty string in the last slot marks
 * the add cell, which getItemViewType detects and getView draws with its own layout. The add
 * methods switch shake mode off and setItemShakeAnim turns it on or off. A tap on a delete button
 * goes through removePhoto, which tells the OnItemRemoveListener which position was removed.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Type codes 0 and 1, within the range set by getViewTypeCount.
     */
    private static final int TYPE_ADD_ICON = 0, TYPE_PHOTO = 1;
    private List<String> mPhotos = new ArrayList<>();
    private OnItemRemoveListener mOnItemRemoveListener;
    private DisplayImageOptions options;
    private Animation mShakeAnimation;
    /**
     * True while photo cells show delete buttons and shake.
     */
    private boolean bShaking = false;

    /**
     * Returns the live internal list, which includes the trailing empty add-cell entry when one is
     * present.
     */
    public List<String> getPhotos() {
        return mPhotos;
    }

    public interface OnItemRemoveListener {
        void itemRemove(int position);
    }

    /**
     * setFillAfter(true) keeps the shake animation's end state after it finishes. A non-empty list
     * is copied in and followed by an empty add entry, so a and b become a, b and an empty string,
     * giving three cells. A null or empty list gives just the add cell.
     */
    public PhotoSelectAdapter(Context context, OnItemRemoveListener listener, List<String> list) {
        mShakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        mShakeAnimation.setFillAfter(true);
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        if (list != null && list.size() != 0) {
            addPhotos(0, list);
            addPhoto("");
        } else {
            addPhoto(0, "");
        }
        mOnItemRemoveListener = listener;
    }

    /**
     * Inserts at the given index, which must be between 0 and the current size; any insert ends
     * shake mode.
     */
    public void addPhotos(int position, List<String> list) {
        bShaking = false;
        mPhotos.addAll(position, list);
        notifyDataSetChanged();
    }

    public void addPhoto(int position, String url) {
        bShaking = false;
        mPhotos.add(position, url);
        notifyDataSetChanged();
    }

    public void addPhoto(String url) {
        bShaking = false;
        mPhotos.add(url);
        notifyDataSetChanged();
    }

    /**
     * Ends shake mode once one entry remains, which with a trailing add entry means no photos are
     * left. The listener is called after the refresh with the removed index, so the constructor
     * must have been given one.
     */
    public void removePhoto(int position) {
        mPhotos.remove(position);
        if (mPhotos.size() == 1)
            bShaking = false;
        notifyDataSetChanged();
        mOnItemRemoveListener.itemRemove(position);
    }

    /**
     * Unlike removePhoto, this neither touches shake mode nor calls the listener.
     */
    public void removeUpload(int position) {
        mPhotos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends an empty entry, which is drawn as the add cell while it stays last; shake mode is
     * left as it is.
     */
    public void addUpload() {
        mPhotos.add("");
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when the state really changes, so repeated calls with the same value do
     * nothing.
     */
    public void setItemShakeAnim(boolean status) {
        if (mShakeAnimation != null) {
            if (bShaking != status) {
                bShaking = status;
                notifyDataSetChanged();
            }
        }
    }

    public boolean isShaking() {
        return bShaking;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty string counts as the add cell only in the last slot; an empty string anywhere
        // else is drawn as a photo. Example: with a and an empty string, position 1 gives
        // TYPE_ADD_ICON and position 0 gives TYPE_PHOTO.
        return ((position == mPhotos.size() - 1) && (TextUtils.isEmpty(mPhotos.get(position))))
                ? TYPE_ADD_ICON : TYPE_PHOTO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return mPhotos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both types share one holder class but inflate different layouts, so fields missing from
        // a layout come back null from findViewById. Having two view types keeps a recycled add
        // cell from being handed in for a photo.
        if (getItemViewType(position) == TYPE_ADD_ICON) {
            ViewHolder addViewHolder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.grid_add_item, convertView, parent);
            addViewHolder.ivPhotoAdd.setImageResource(R.mipmap.bg_add_photo);
            return addViewHolder.getView();
        } else {
            ViewHolder photoViewHolder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.grid_photo_item, convertView, parent);
            // Every shaking cell starts the same Animation instance, and the delete tag carries
            // this position for onClick. When not shaking, clearAnimation stops a shake that a
            // recycled cell may still carry.
            if (bShaking) {
                photoViewHolder.ivDelete.setVisibility(View.VISIBLE);
                photoViewHolder.ivDelete.setTag(position);
                photoViewHolder.ivDelete.setOnClickListener(this);
                photoViewHolder.getView().startAnimation(mShakeAnimation);
            } else {
                photoViewHolder.ivDelete.setVisibility(View.INVISIBLE);
                photoViewHolder.getView().clearAnimation();
            }
            ImageLoader.getInstance().displayImage(mPhotos.get(position),
                    photoViewHolder.ivPhoto, options);
            return photoViewHolder.getView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo_delete:
                // The tag set in getView is the index that removePhoto deletes.
                int position = (int) view.getTag();
                removePhoto(position);
                break;
        }
    }

    static class ViewHolder extends BaseViewHolder {
        ImageView ivDelete;
        ImageView ivPhoto;
        ImageView ivPhotoAdd;

        @Override
        public void init(View view) {
            super.init(view);
            ivDelete = (ImageView) view.findViewById(R.id.iv_photo_delete);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            ivPhotoAdd = (ImageView) view.findViewById(R.id.iv_photo_add);
        }
    }
}
