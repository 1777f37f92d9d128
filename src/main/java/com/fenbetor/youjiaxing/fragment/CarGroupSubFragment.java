/*
 * Lists car types grouped under their initial letter, with pinned section headers and an index
 * bar, and opens the car's group list when a car row is tapped. onCreateView builds and caches the
 * view once, and setupView posts an automatic top refresh after 100 ms. onRefresh waits another
 * 500 ms and runs Poplulate. In the background, Poplulate fetches the car types, turns them into
 * sorted SortModels, and rebuilds the parallel name and icon lists and the header positions.
 * onPostExecute then wires a new adapter and index bar over those lists and stops the spinner.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.renvetra.net.api.ApiCarType;
import cn.com.renvetra.net.model.CarType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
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

/**
 * 车车界面分组
 */
public class CarGroupSubFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private View rootView;
    /**
     * Parallel to mListItemIcons, one entry per row. A header row holds its section letter with an
     * empty icon, and an item row holds the car name with its icon URL.
     */
    ArrayList<String> mListItemNames;
    ArrayList<String> mListItemIcons;
    /**
     * Indices into mListItemNames where each section header row sits, used by the adapter and the
     * index bar.
     */
    ArrayList<Integer> mListSectionPos;
    private CarModelListAdapter mAdaptor;
    private DisplayImageOptions mOptions;
    private SwipyRefreshLayout mPullRefreshLayout;          //定义下拉刷新
    private List<SortModel> mSourceList;                                //源数据（排序后加名字等）
    /**
     * Raw car types from the last response, replaced by the response's own list on each load.
     */
    private List<CarType> mListCarType;

    PinnedHeaderListView mGroupListView;
	
	 /**
	  * Stores the label under "label" in the arguments; nothing in this class reads it back.
	  */
	 public static CarGroupSubFragment newInstance(CharSequence label) {
        CarGroupSubFragment f = new CarGroupSubFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);

        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, lists and auto refresh are set up only on the first call. Later calls return
        // the same view with its current list and start no new load.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_group_car, container, false);
            setupView(rootView);
            // setupView runs first, but its refresh is posted with a delay, so these lists exist
            // before Poplulate touches them.
            initData();
            initOption();
        }
        removeRootView(rootView);
        return rootView;
    }

      private void initData() {
        mListSectionPos = new ArrayList<>();
        mListItemNames = new ArrayList<>();
        mListItemIcons = new ArrayList<>();
        mSourceList = new ArrayList<>();
        mListCarType = new ArrayList<>();
    }
    /**
     * One placeholder image is used for an empty URL, while loading and on failure, and loaded
     * bitmaps are kept in memory. The options are handed to each adapter built in setListAdaptor.
     */
    private void initOption() {
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_topic)
                .showImageOnLoading(R.mipmap.bg_default_topic)
                .showImageOnFail(R.mipmap.bg_default_topic)
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
		}
    private void setupView(View view) {
        mPullRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
        mPullRefreshLayout.setOnRefreshListener(this);

       mGroupListView=(PinnedHeaderListView)view.findViewById(R.id.listView);
       mGroupListView.setOnItemClickListener(this);

        // Shows the spinner and starts the same load a pull from the top would, 100 ms after the
        // view is built.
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
        // Only a pull from the top reloads; a pull from the bottom starts no load.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left its activity meanwhile.
                    if (getActivity() != null) {
                        new Poplulate().execute();
                    }
                }
            }, 500);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 CarModelListAdapter adapter=(CarModelListAdapter)parent.getAdapter();
        // A car entry, not a section header.
        if (adapter.getItemViewType(position) == CarModelListAdapter.TYPE_ITEM) {
            // The name is read from the adapter, whose lists a reload in progress leaves alone.
            String name = (String) adapter.getItem(position);
               Intent intent=new Intent(getActivity(), GroupListActivity.class);
               intent.putExtra("groupType", BBSHomeAdapter.GROUP_CAR);
               intent.putExtra("name",getString(R.string.text_tab_group_car));
               intent.putExtra("car",name);
                startActivity(intent);
         }

    }
  /**
   * Builds a new adapter over whatever list objects the fields point to now. The index bar is
   * shown only when there is at least one row; an empty or failed load hides it. The adapter also
   * receives the list's scroll events.
   */
  private void setListAdaptor(){
        mAdaptor=new CarModelListAdapter(getActivity(),mOptions,mListItemNames,mListItemIcons,mListSectionPos);
        mGroupListView.setAdapter(mAdaptor);
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        if (mListItemNames!=null&&mListItemIcons.size()!=0) {
            mGroupListView.setIndexBarVisibility(true);
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.listviewfilter_index_bar_view, mGroupListView, false);
            indexBarView.setData(mGroupListView, mListItemNames, mListSectionPos);
            mGroupListView.setIndexBarView(indexBarView);
        }else{
            mGroupListView.setIndexBarVisibility(false);
        }

        View previewTextView=inflater.inflate(R.layout.listviewfilter_preview_view, mGroupListView, false);
        mGroupListView.setPreviewView(previewTextView);
        mGroupListView.setOnScrollListener(mAdaptor);
    }

    /**
     * Runs the fetch and list building off the UI thread, then hands the result to setListAdaptor
     * on the UI thread.
     */
    private class Poplulate extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The shown lists are replaced by new empty ones, not cleared, because the adapter and
            // the index bar still read them until onPostExecute. A null or empty response leaves
            // an empty list rather than stale rows.
            mListItemNames = new ArrayList<>();
            mSourceList.clear();
            mListItemIcons = new ArrayList<>();
            mListSectionPos = new ArrayList<>();
            mListCarType.clear();
            // The request runs synchronously on the background thread. A null response skips
            // everything below and leaves the lists empty.
            ApiCarType.CarTypeResponse response = new ApiCarType().carType(getActivity());
            if (response != null) {
                mListCarType = response.getmListType();
                if (mListCarType.size() > 0) {

                    mSourceList = filledData(mListCarType);
                    //排序（实现了中英文混排）
                    Collections.sort(mSourceList, new PinyinComparator());
                    // Worked example: sorted entries Audi (A), BMW (B), Benz (B) give the names
                    // [A, Audi, B, BMW, Benz], the icons ["", url, "", url, url] and the section
                    // positions [0, 2].
                    String prev_section = "";
                    for (SortModel sortModel : mSourceList) {
                        // Non-letter names carry "#" from filledData, so they form their own "#"
                        // section wherever PinyinComparator places them.
                        String current_section = sortModel.getSortLetters().substring(0, 1).toUpperCase(Locale.getDefault());
                        if (!prev_section.equals(current_section)) {
                            mListItemNames.add(current_section);
                            mListItemIcons.add("");

                            mListItemNames.add(sortModel.getName());
                            mListItemIcons.add(sortModel.getIcon());
                            mListSectionPos.add(mListItemNames.indexOf(current_section));
                            prev_section = current_section;
                        } else {
                            mListItemNames.add(sortModel.getName());
                            mListItemIcons.add(sortModel.getIcon());
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. A new adapter is built after every load, so the index bar
            // reflects the latest lists. Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            setListAdaptor();
            mPullRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Converts each CarType into a SortModel with its name, its icon URL and a sort letter of A to
     * Z, or "#" when the spelling starts with anything else. For example, a spelling starting with
     * "b" gives "B", and one starting with "3" gives "#".
     */
    private List<SortModel> filledData(List<CarType> data) {
        List<SortModel> sortList = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data.get(i).getName());
            sortModel.setIcon(data.get(i).getUrl());
            // Takes the first character of getSpelling(name) in upper case. getSpelling must return
            // at least one character, or substring throws.
            String sortString = CharacterParser.getInstance().getSpelling(data.get(i).getName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                // 正则表达式，判断首字母是否是英文字母
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            sortList.add(sortModel);
        }
        return sortList;
    }
    @Override
    public void onDestroyView() {
        // Stops the spinner before the view goes away. The running load is not cancelled, and
        // onPostExecute still runs if the activity is present.
        if (mPullRefreshLayout.isRefreshing()) {
            mPullRefreshLayout.setRefreshing(false);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page only hides the spinner and does not stop a load that is already
        // running.
        if(!isVisibleToUser) {
            if (mPullRefreshLayout != null) {
                mPullRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the spinner and hides its circle when the page pauses; a running load still
        // completes.
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }
}
