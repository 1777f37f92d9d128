/*
 * Loads car types from the server in a background task, sorts them by the first pinyin letter of
 * each name, and shows them in a pinned-header list with an alphabet index bar. A load starts on
 * its own shortly after the screen is created, and again on each pull from the top. Each load
 * builds three parallel lists: row texts with a section letter before each group, icon URLs with
 * an empty string for each section row, and the positions of the section rows. Tapping a model row
 * returns its name and picture URL to the caller and closes the screen.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.com.renvetra.net.api.ApiCarType;
import cn.com.renvetra.net.model.CarType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.CarModelListAdapter;
import com.fenbetor.youjiaxing.view.sortlist.CharacterParser;
import com.fenbetor.youjiaxing.view.sortlist.PinyinComparator;
import com.fenbetor.youjiaxing.view.sortlist.SortModel;
import com.fenbetor.youjiaxing.widget.listviewfilter.IndexBarView;
import com.fenbetor.youjiaxing.widget.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CarModelActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    public static final String TAG = "CarModelActivity";
    /**
     * Parallel lists read by the adapter and the index bar. mListItemNames mixes section letters
     * with model names, mListItemIcons holds an empty string at each section row, and
     * mListSectionPos stores the indices of the section rows. After each load they are replaced,
     * not changed in place.
     */
    ArrayList<String> mListItemNames;
    ArrayList<String> mListItemIcons;
    ArrayList<Integer> mListSectionPos;
    PinnedHeaderListView mListView;

    private CarModelListAdapter mAdapter;
    private DisplayImageOptions mOptions;
    private SwipyRefreshLayout mPullRefreshLayout;
    private List<SortModel> mSourceList;
    private List<CarType> mListCarType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model);
        setupView();

        initData();
        initOption();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mListSectionPos = new ArrayList<>();
        mListItemNames = new ArrayList<>();
        mListItemIcons = new ArrayList<>();
        mSourceList = new ArrayList<>();
        mListCarType = new ArrayList<>();
    }

    private void initOption() {
        // The same placeholder image is shown for empty, loading and failed picture URLs.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_topic)
                .showImageOnLoading(R.mipmap.bg_default_topic)
                .showImageOnFail(R.mipmap.bg_default_topic)
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    private void setupView() {
        mPullRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
        mPullRefreshLayout.setOnRefreshListener(this);

        mListView = (PinnedHeaderListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        // Posted 100 ms later; it turns on the refresh indicator and then takes the same path as a
        // pull from the top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshLayout.setRefreshing(true);
                onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        }, 100);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads. The task starts after a further 500 ms, and each pull
        // starts a new task.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Poplulate().execute();
                }
            }, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarModelListAdapter adapter = (CarModelListAdapter) parent.getAdapter();
        // Only model rows react; header rows ignore clicks. Positions index straight into the
        // parallel lists.
        if (adapter.getItemViewType(position) == CarModelListAdapter.TYPE_ITEM) {
            String carModelName = mListItemNames.get(position);
            String carModelPic = mListItemIcons.get(position);

            // These extra keys match the ones CarAddActivity.onActivityResult reads.
            Intent intent = new Intent();
            intent.putExtra("carModelName", carModelName);
            intent.putExtra("carModelPic", carModelPic);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setListAdaptor() {
        // Each load builds a new adapter and index bar from the current lists; the adapter is also
        // set as the list's scroll listener.
        mAdapter = new CarModelListAdapter(this, mOptions, mListItemNames, mListItemIcons, mListSectionPos);
        mListView.setAdapter(mAdapter);
        //初始化索引
        LayoutInflater inflater = LayoutInflater.from(this);
        IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.listviewfilter_index_bar_view, mListView, false);
        indexBarView.setData(mListView, mListItemNames, mListSectionPos);
        mListView.setIndexBarView(indexBarView);
        //预览视图
        View previewTextView = inflater.inflate(R.layout.listviewfilter_preview_view, mListView, false);
        mListView.setPreviewView(previewTextView);

        mListView.setOnScrollListener(mAdapter);

    }

    private List<SortModel> filledData(List<CarType> data) {
        List<SortModel> sortList = new ArrayList<>();
        // Maps each CarType to a SortModel with its name, icon URL and group letter. The group
        // letter is the uppercased first letter of the name's spelling from CharacterParser, or
        // "#" when that letter is not A–Z.
        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data.get(i).getName());
            sortModel.setIcon(data.get(i).getUrl());

            String pinyin = CharacterParser.getInstance().getSpelling(data.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            sortList.add(sortModel);
        }
        return sortList;
    }

    @Override
    public void onPause() {
        // Stops and hides the refresh indicator when the screen is paused.
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }

    private class Poplulate extends AsyncTask<String, Void, Void> {
        /**
         * The lists of this load. The screen's lists are the shown adapter's data, so they are
         * replaced by these only in onPostExecute, on the main thread.
         */
        private final ArrayList<String> itemNames = new ArrayList<>();
        private final ArrayList<String> itemIcons = new ArrayList<>();
        private final ArrayList<Integer> sectionPos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the blocking car-type request off the main thread and builds this load's lists; the
         * shown list keeps its own until the load ends.
         */
        @Override
        protected Void doInBackground(String... params) {
            mSourceList.clear();
            mListCarType.clear();

            // If the response is null or has no types, this load's lists stay empty and
            // onPostExecute still installs an empty list.
            ApiCarType.CarTypeResponse carTypeResponse = new ApiCarType().carType(CarModelActivity.this);
            if (carTypeResponse != null) {
                mListCarType = carTypeResponse.getmListType();
                if (mListCarType.size() > 0) {
                    mSourceList = filledData(mListCarType);
                    Collections.sort(mSourceList, new PinyinComparator());

                    // Walks the sorted models and adds a section row whenever the group letter
                    // changes. For example, letters A, A, B give names [A, a1, a2, B, b1], icons
                    // ["", i1, i2, "", i3] and section positions [0, 3]; indexOf returns the first
                    // row equal to the letter.
                    String prev_section = "";
                    for (SortModel item : mSourceList) {
                        String current_section = item.getSortLetters().substring(0, 1).toUpperCase(Locale.getDefault());
                        if (!prev_section.equals(current_section)) {
                            itemNames.add(current_section);
                            itemIcons.add("");

                            itemNames.add(item.getName());
                            itemIcons.add(item.getIcon());

                            sectionPos.add(itemNames.indexOf(current_section));
                            prev_section = current_section;
                        }
                        else {
                            itemNames.add(item.getName());
                            itemIcons.add(item.getIcon());
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Swaps in this load's lists on the main thread, rebuilds the adapter and index bar,
            // then ends the refresh animation.
            mListItemNames = itemNames;
            mListItemIcons = itemIcons;
            mListSectionPos = sectionPos;
            setListAdaptor();
            mPullRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

}
