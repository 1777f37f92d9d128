/*
 * Manages the photo grid of TopicPublishActivity: a four-column grid whose last cell is the add
 * button while fewer than IMGS_MAX_SIZE images are chosen. A tap on that last cell asks the
 * activity to add an image, and a long press starts the adapter's shake animation. Removals come
 * back from the adapter through itemRemove. Image counts are read from the activity, so the host
 * must be a TopicPublishActivity.
 */
package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicPublishActivity;
import com.fenbetor.youjiaxing.adapter.PhotoSelectAdapter;
import com.fenbetor.youjiaxing.widget.NoSlideGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的Fragment
 */
public class PhotoSelectFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, PhotoSelectAdapter.OnItemRemoveListener{

    /**
     * GRID_ITEM_MAX_COUNT is not referenced. The full-state checks below compare the activity's
     * image count with TopicPublishActivity.IMGS_MAX_SIZE.
     */
    public static final int GRID_ITEM_MAX_COUNT = 4;

    final int GRID_NUM_COLUMNS = 4;
    private PhotoSelectAdapter mAdapter;
    private NoSlideGridView mGridView;

    public static PhotoSelectFragment newInstance(ArrayList<String> photos) {

        PhotoSelectFragment fragment = new PhotoSelectFragment();

        Bundle bundle = new Bundle();
        // With null photos the key is absent, so onCreateView hands the adapter a null list.
        if(photos != null) {
            bundle.putStringArrayList("photos", photos);
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_photo, null);

        List<String> photos = getArguments().getStringArrayList("photos");

        mAdapter = new PhotoSelectAdapter(getActivity(), this, photos);
        mGridView = (NoSlideGridView) view.findViewById(R.id.grid_parking_space_photo);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(GRID_NUM_COLUMNS);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        int imgCount = ((TopicPublishActivity) getActivity()).getImageCount();
        // can't remove uploading button
        if (position != mAdapter.getPhotos().size()-1 || imgCount == TopicPublishActivity.IMGS_MAX_SIZE) {
            startItemShake();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int imgCount = ((TopicPublishActivity) getActivity()).getImageCount();

        // Only the last cell of a grid that isn't full is the add button. With IMGS_MAX_SIZE
        // images the last cell is a photo, and tapping it does nothing here.
        if (position == mAdapter.getPhotos().size() - 1 && imgCount != TopicPublishActivity.IMGS_MAX_SIZE) {
            addPhoto(position);
        }
    }

    public View getItemView(int position){
        // Returns null for positions past the end and whenever the adapter holds one item or none.
        if (position < mAdapter.getCount() && mAdapter.getCount() > 1){
            return mGridView.getChildAt(position);
        }

        return null;
    }

    private void addPhoto(int position) {

        ((TopicPublishActivity) getActivity()).addImg(position);
    }

    private void removePhoto(int position) {

        // The count is checked before removeImg: a full grid has no add cell, so one is restored
        // because removing an image frees a slot.
        if(((TopicPublishActivity) getActivity()).getImageCount() == TopicPublishActivity.IMGS_MAX_SIZE) {
            mAdapter.addUpload();
        }

        ((TopicPublishActivity) getActivity()).removeImg(position);
    }

    public void updatePhoto(int position, String photo) {

        mAdapter.addPhoto(position, photo);

        // Once this photo fills the last slot, the trailing add cell at getCount()-1 is dropped.
        if(((TopicPublishActivity) getActivity()).getImageCount() == TopicPublishActivity.IMGS_MAX_SIZE)
            mAdapter.removeUpload(mAdapter.getCount()-1);
    }

    public String getPhoto(int position){
        if (position < mAdapter.getCount()){
            // String.valueOf turns a null item into the text "null", not a null return.
            return String.valueOf(mAdapter.getItem(position));
        }
        return null;
    }

    public void startItemShake() {
        mAdapter.setItemShakeAnim(true);
    }

    public void endItemShake() {
        mAdapter.setItemShakeAnim(false);
    }

    public boolean isShaking() {
        return mAdapter.isShaking();
    }

    @Override
    public void itemRemove(int position) {
        removePhoto(position);
    }

}
