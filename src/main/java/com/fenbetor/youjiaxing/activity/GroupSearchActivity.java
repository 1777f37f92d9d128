/*
 * Runs a search screen for a community section with three panels: saved-history and hot-keyword
 * chips, a list of search prompts shown while typing, and a result list whose footer shows four
 * recommended groups. Typing drives updateSearchType, which switches the panels. A prompt row
 * reports back through onItemClick(tag, type), and that type picks a topic, group-name or
 * group-tag search. Each search lists up to four hits; a non-empty result also saves the query to
 * history and redraws the chips. groupChange pages through recommended groups using mPageNum, and
 * every request carries TAG so that onDestroy can cancel them all together.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ApiHistory;
import cn.com.renvetra.net.api.ApiTopic;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.BBSLabel;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
import com.fenbetor.youjiaxing.adapter.GroupsAdapter;
import com.fenbetor.youjiaxing.adapter.PromptItem;
import com.fenbetor.youjiaxing.adapter.SearchPromptAdapter;
import com.fenbetor.youjiaxing.adapter.SpacesItemDecoration;
import com.fenbetor.youjiaxing.adapter.TopicAdapter;
import com.fenbetor.youjiaxing.listener.OnSearchItemListener;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.FlowLayout;
import com.fenbetor.youjiaxing.widget.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区-群组-搜索
 */
public class GroupSearchActivity extends BaseActivity implements OnSearchItemListener, View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * These three values are the view states that updateSearchType switches between.
     * TYPE_SEARCH_TAG shows the history and hot panel, TYPE_SEARCH_CATEGORY shows the prompt list
     * in the RecyclerView, and TYPE_SEARCH_RESULT shows the result ListView.
     */
    public final static int TYPE_SEARCH_TAG = 0;
    public final static int TYPE_SEARCH_CATEGORY = 1;
    public final static int TYPE_SEARCH_RESULT = 2;
    public static final String TAG = "GroupSearchActivity";
    private LinearLayout mLayoutSearch;
    private FlowLayout mFlowLayoutHistory;
    private FlowLayout mFlowLayoutHot;
    private ApiTopic mApiTopic;
    private ApiGroup mApiGroup;
    private RecyclerView mRecyclerView;
    private ListView mResultView;
    private View mFooterView;
    private EditText mEditText;
    private ImageView mDelIcon;
    private SearchPromptAdapter mPromptAdapter;
    private TextView mTvMore;
    private ApiHistory mApiHistory;
    private TextView mTextClearHistory;
    private TextView mTextHistoryNull;
    private TextView mTextLoadingFailed;
    private DisplayImageOptions mOptions;
    /**
     * The prompt rows are built once from resource arrays in setupView. On every non-empty edit
     * each row gets the current query, and the same list is handed to the adapter again whenever
     * the prompt state is entered.
     */
    private List<PromptItem> mItems = new ArrayList<PromptItem>();
    /**
     * Holds the groups now shown in the footer slots, in slot order, because onClick looks a group
     * up by slot index. changeRecommndGroup rebuilds it together with the slot views so the two
     * stay aligned.
     */
    private List<Group> mRecommndGroups = new ArrayList<>();
    /**
     * These three arrays each have four entries, one per footer slot, and index i of each array
     * refers to the same slot.
     */
    private View[] mGroupsView;
    private ImageView[] mGroupsImgView;
    private TextView[] mGroupsNameView;
    /**
     * Holds the recommended-group page the change link will request next. It starts at 0 and is
     * written only in groupChange's success path.
     */
    private int mPageNum;
    /**
     * Records the last state passed to updateSearchType.
     */
    private int mSearchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        // setupView also fires the hot-word request. mOptions is read only in network callbacks,
        // which are delivered on this same thread after onCreate returns, so initOptions still
        // runs before any of them.
        setupView();
        initOptions();
    }

    private void setupView() {
        mLayoutSearch = (LinearLayout) findViewById(R.id.layout_group_search);
        mFlowLayoutHistory = (FlowLayout) findViewById(R.id.flowlayout_search_history);
        mFlowLayoutHistory.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_horizontal));
        mFlowLayoutHistory.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_vertical));

        mFlowLayoutHot = (FlowLayout) findViewById(R.id.flowlayout_search_hot);
        mFlowLayoutHot.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_horizontal));
        mFlowLayoutHot.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_vertical));

        mTextClearHistory = (TextView) findViewById(R.id.tv_history_clear);
        mTextClearHistory.setOnClickListener(this);

        mTextHistoryNull = (TextView) findViewById(R.id.tv_null);
        mTextLoadingFailed = (TextView) findViewById(R.id.tv_loading_failed);
        mTextLoadingFailed.setOnClickListener(this);

        // The footer is built first so that mTvMore and the slot arrays exist before any search
        // method or recommendation callback touches them.
        mFooterView = initResultFooterView();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_layout);
        // The RecyclerView starts as a four-row horizontal staggered grid. updateSearchType swaps
        // in a vertical LinearLayoutManager when the prompt state is entered.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                4, StaggeredGridLayoutManager.HORIZONTAL));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(0));

        mResultView = (ListView) findViewById(R.id.listView);
        // The footer is added before any adapter is set. Each search then replaces the adapter,
        // and the footer stays under every result list.
        mResultView.addFooterView(mFooterView);
        mResultView.setOnItemClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit_search);

        mPromptAdapter = new SearchPromptAdapter(this, this);

        // Prompt names and icons are paired by index, so the icon array needs at least as many
        // entries as the name array.
        String[] prompts = getResources().getStringArray(R.array.text_search_rule_name);
        TypedArray images = getResources().obtainTypedArray(R.array.icon_search_rule_icon);

        for (int i = 0; i < prompts.length; i++) {
            PromptItem item = new PromptItem(images.getDrawable(i), prompts[i]);
            mItems.add(item);
        }
        // The TypedArray is returned to the system once every drawable has been pulled out of it.
        images.recycle();

        mPromptAdapter.addItems(mItems);

        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        mDelIcon = (ImageView) findViewById(R.id.iv_edit_delete);
        mDelIcon.setOnClickListener(this);

        // This watcher enforces a 60-byte limit on the query and moves the screen between the
        // panel and prompt states as the text changes.
        mEditText.addTextChangedListener(new TextWatcherAdapter() {

            private int selectionStart, selectionEnd;

            private int bytes;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This measures the whole new text in the platform default charset, which is UTF-8
                // on Android. A Chinese character therefore counts 3 bytes: 20 of them make 60 and
                // are allowed, while a 21st makes 63 and is trimmed.
                bytes = s.toString().getBytes().length;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The selection is read after the edit, so the caret sits just past the inserted
                // text.
                selectionStart = mEditText.getSelectionStart();
                selectionEnd = mEditText.getSelectionEnd();

                if (bytes > 60) {
                    // This removes the character before the caret, and any selected range.
                    // Changing the Editable re-enters this watcher, which measures the bytes
                    // again, so oversized input keeps being cut until it fits.
                    s.delete(selectionStart - 1, selectionEnd);
                    mEditText.setText(s);
                    // setText resets the caret, so it is put back at the end of the text.
                    mEditText.setSelection(s.length());
                } else {
                    String prompt = s.toString();
                    if (!TextUtils.isEmpty(prompt)) {
                        // A query made of only "." is refused with a dialog and the field is
                        // cleared. Clearing re-enters the watcher with empty text, which returns
                        // the screen to the panel state.
                        if (prompt.equals(".")) {
                            ConfirmDialog dialog = new ConfirmDialog(GroupSearchActivity.this);
                            dialog.show("不支持的内容，请重新输入！", true);
                            mEditText.setText("");
                        } else {
                            // Every prompt row carries the same current query, so whichever row is
                            // tapped searches this text.
                            for (PromptItem item : mItems) {
                                item.setPrompt(prompt);
                            }
                            updateSearchType(TYPE_SEARCH_CATEGORY);

                        }
                    } else {
                        // Empty text, whether from deleting, the clear icon or a refused query,
                        // brings back the history and hot panel.
                        updateSearchType(TYPE_SEARCH_TAG);
                    }
                }
            }

        });
        // initApi must run before the two calls below, because both use the API objects it
        // creates.
        initApi();
        setHistorySearchView();
        loadHotSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request in this screen is sent with TAG. Cancelling by that tag stops any request
        // still in flight from delivering into a destroyed activity.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    private void initApi() {
        mApiHistory = new ApiHistory();
        mApiGroup = new ApiGroup();
        mApiTopic = new ApiTopic();
    }

    private void initOptions() {
        // A default group image is used for empty or failed URIs, and bitmaps are cached in memory
        // and drawn with a rounded corner radius of 150 px.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.bg_default_group)
                .showImageOnFail(R.mipmap.bg_default_group).cacheInMemory(true).
                        displayer(new RoundedBitmapDisplayer(150)).build();
    }

    private void setHistorySearchView() {
        // Old chips are removed first, so rebuilding after a save or a clear does not duplicate
        // them.
        mFlowLayoutHistory.removeAllViews();
        // A null list and an empty list both lead to the "no history" text with the clear button
        // hidden.
        List<String> historys = mApiHistory.getHistory(this);
        if (historys != null && historys.size() > 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            for (int i = 0; i < historys.size(); i++) {
                // Each chip is inflated without a parent. Its tag holds the keyword, and the click
                // handler reads the tag back.
                CheckedTextView checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.grid_bbs_label, null).findViewById(R.id.tv_item);
                checkedTextView.setText(historys.get(i));
                checkedTextView.setTag(historys.get(i));
                checkedTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a chip only fills the search box. The watcher then shows the
                        // prompt list, and the search itself starts from a prompt row.
                        onItemClick((String) v.getTag());

                    }
                });
                mFlowLayoutHistory.addView(checkedTextView);
            }
            mTextHistoryNull.setVisibility(View.GONE);
            mFlowLayoutHistory.setVisibility(View.VISIBLE);
            mTextClearHistory.setVisibility(View.VISIBLE);
        } else {
            mTextHistoryNull.setVisibility(View.VISIBLE);
            mFlowLayoutHistory.setVisibility(View.GONE);
            mTextClearHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one chip per label and hides the failure text. It is called only from a successful
     * hot-word response with a non-empty list.
     */
    private void setHotSearchView(List<BBSLabel> bbsLabels) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < bbsLabels.size(); i++) {
            CheckedTextView checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.grid_bbs_label, null).findViewById(R.id.tv_item);
            checkedTextView.setText(bbsLabels.get(i).getName());
            checkedTextView.setTag(bbsLabels.get(i).getName());
            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick((String) v.getTag());
                }
            });
            mFlowLayoutHot.addView(checkedTextView);
        }
        mFlowLayoutHot.setVisibility(View.VISIBLE);
        mTextLoadingFailed.setVisibility(View.GONE);
    }

    private void loadHotSearch() {
        // The loading dialog is hidden in both the success and the error callback.
        showLoadingDialog(R.string.loading_info, false);
        mApiGroup.getHotWords(this, TAG, new Response.Listener<ApiGroup.LabelResponse>() {
            @Override
            public void onResponse(ApiGroup.LabelResponse response) {
                hideLoadingDialog();
                // A successful response with an empty list leaves the hot panel as it is. Any
                // other code hides the panel and shows the failure text, and tapping that text
                // reruns this request through onClick.
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            if (response.getList() != null && response.getList().size() > 0) {
                                setHotSearchView(response.getList());
                            }
                        }
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        mFlowLayoutHot.setVisibility(View.GONE);
                        mTextLoadingFailed.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                volleyResponseHandle(error);
                mFlowLayoutHot.setVisibility(View.GONE);
                mTextLoadingFailed.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void clearHistory() {
        // History is cleared in storage and the chips are rebuilt. With nothing left, the "no
        // history" text shows and the clear button hides.
        mApiHistory.clearHistory(this);
        setHistorySearchView();
    }

    @Override
    public void onItemClick(String tag) {
        // Setting the text fires the watcher, which moves the screen to the prompt state, and the
        // caret is then placed after the keyword.
        mEditText.setText(tag);
        mEditText.setSelection(tag.length());

    }

    @Override
    public void onItemClick(String tag, int type) {
        showLoadingDialog(R.string.text_searching, false);
        // 0: topic search, 1: group name search, 2: group tag search
        switch (type) {
            case 0:
                topicSearch(tag, type);
                break;
            case 1:
                groupSearchByName(tag, type);
                break;
            case 2:
                groupSearchByTag(tag, type);
                break;

        }
        // Page 0 of the recommended groups is requested alongside the search so the footer fills
        // in. From then on mPageNum advances as responses arrive.
        groupChange(0);
    }


    /**
     * Lists up to four matching topics; the arguments 0 and 4 match the total > 4 check that
     * decides whether the more link shows.
     */
    private void topicSearch(final String tag, int resultType) {
        // The more link is rebound before the request is sent, so it carries this query and type
        // even if the search returns nothing.
        mTvMore.setText(getString(R.string.text_topic_search_more));
        mTvMore.setOnClickListener(new OnMoreClickListener(tag, resultType));
        mApiTopic.topicSearch(this, TAG, tag, 0, 4, new Response.Listener<ApiTopic.TopicSearchResponse>() {
            @Override
            public void onResponse(ApiTopic.TopicSearchResponse response) {
                hideLoadingDialog();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // Only a non-empty list switches the screen to results. STATUS_OK with an
                        // empty list leaves the current panel unchanged and saves no history.
                        if (response.getRetCode() == ResponseCode.STATUS_OK && response.getList() != null && response.getList().size() > 0) {
                            updateSearchType(TYPE_SEARCH_RESULT);
                            // For example, a total of 9 shows the more link, while a total of 3
                            // hides it because all hits are already listed.
                            mTvMore.setVisibility(response.getTotal() > 4 ? View.VISIBLE : View.GONE);
                            TopicAdapter adapter = new TopicAdapter(GroupSearchActivity.this);
                            adapter.addTopics(response.getList());
                            // A fresh adapter is set on each search, so it replaces the previous
                            // results while the footer stays in place.
                            mResultView.setAdapter(adapter);
                            // History is written only after a search that returned hits.
                            updateHistroy(tag);
                        }
                        break;
                    // A no-data code shows a toast and leaves the screen as it was.
                    case ResponseCode.STATUS_NO_DATA:
                        ToastUtils.showToastShort(GroupSearchActivity.this, R.string.error_topic_search_null);
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * Works like topicSearch but lists up to four groups matched by tag, shown through a
     * GroupsAdapter in search mode.
     */
    private void groupSearchByTag(final String tag, int resultType) {
        mTvMore.setText(getString(R.string.text_group_search_more));
        mTvMore.setOnClickListener(new OnMoreClickListener(tag, resultType));
        mApiGroup.tagSearch(this, TAG, tag, 0, 4, new Response.Listener<ApiGroup.GroupSearchResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GroupSearchResponse response) {
                        hideLoadingDialog();
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                if (response.getRetCode() == ResponseCode.STATUS_OK && response.getList() != null && response.getList().size() > 0) {
                                    updateSearchType(TYPE_SEARCH_RESULT);
                                    mTvMore.setVisibility(response.getTotal() > 4 ? View.VISIBLE : View.GONE);
                                    GroupsAdapter adapter = new GroupsAdapter(GroupSearchActivity.this, null,
                                            mOptions, BBSHomeAdapter.GROUP_SEARCH);
                                    adapter.addGroups(response.getList());
                                    mResultView.setAdapter(adapter);
                                    updateHistroy(tag);
                                }
                                break;
                            case ResponseCode.STATUS_NO_DATA:
                                ToastUtils.showToastShort(GroupSearchActivity.this, R.string.error_group_search_null);
                                break;
                            default:
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                }
        );
    }

    /**
     * Works like groupSearchByTag but matches groups by name. The name is also the value saved to
     * history.
     */
    private void groupSearchByName(final String name, int resultType) {
        mTvMore.setText(getString(R.string.text_group_search_more));
        mTvMore.setOnClickListener(new OnMoreClickListener(name, resultType));
        mApiGroup.nameSearch(this, TAG, name, 0, 4, new Response.Listener<ApiGroup.GroupSearchResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GroupSearchResponse response) {
                        hideLoadingDialog();
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                if (response.getRetCode() == ResponseCode.STATUS_OK && response.getList() != null && response.getList().size() > 0) {
                                    updateSearchType(TYPE_SEARCH_RESULT);
                                    mTvMore.setVisibility(response.getTotal() > 4 ? View.VISIBLE : View.GONE);
                                    GroupsAdapter adapter = new GroupsAdapter(GroupSearchActivity.this,
                                            null, mOptions, BBSHomeAdapter.GROUP_SEARCH);
                                    adapter.addGroups(response.getList());
                                    mResultView.setAdapter(adapter);
                                    updateHistroy(name);
                                }
                                break;
                            case ResponseCode.STATUS_NO_DATA:
                                ToastUtils.showToastShort(GroupSearchActivity.this, R.string.error_group_search_null);
                                break;
                            default:
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                }
        );

    }

    /**
     * The query is saved to storage first and the chips are then redrawn from storage, so the new
     * entry shows right away.
     */
    private void updateHistroy(String tag) {
        mApiHistory.saveHistory(this, tag);
        setHistorySearchView();
    }


    /**
     * The footer is built once. Its add-group button is hidden, its four slot views are collected
     * into the arrays by index 0 to 3, and its change link is wired to onClick.
     */
    private View initResultFooterView() {
        LinearLayout footer = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.list_group_footer_my, null);
        footer.findViewById(R.id.btn_add_group).setVisibility(View.GONE);
        mTvMore = (TextView) footer.findViewById(R.id.tv_more);
        mGroupsView = new View[4];
        mGroupsView[0] = footer.findViewById(R.id.group1);
        mGroupsView[1] = footer.findViewById(R.id.group2);
        mGroupsView[2] = footer.findViewById(R.id.group3);
        mGroupsView[3] = footer.findViewById(R.id.group4);
        mGroupsNameView = new TextView[4];
        mGroupsNameView[0] = (TextView) footer.findViewById(R.id.tv_group1);
        mGroupsNameView[1] = (TextView) footer.findViewById(R.id.tv_group2);
        mGroupsNameView[2] = (TextView) footer.findViewById(R.id.tv_group3);
        mGroupsNameView[3] = (TextView) footer.findViewById(R.id.tv_group4);
        mGroupsImgView = new ImageView[4];
        mGroupsImgView[0] = (ImageView) footer.findViewById(R.id.iv_group1);
        mGroupsImgView[1] = (ImageView) footer.findViewById(R.id.iv_group2);
        mGroupsImgView[2] = (ImageView) footer.findViewById(R.id.iv_group3);
        mGroupsImgView[3] = (ImageView) footer.findViewById(R.id.iv_group4);
        TextView tvChangeGroup = (TextView) footer.findViewById(R.id.tv_change_group);
        tvChangeGroup.setOnClickListener(this);
        return footer;
    }


    @Override
    public void onClick(View v) {
        // This single handler serves every view that registered this activity as its click
        // listener, told apart by view id.
        switch (v.getId()) {
            case R.id.tv_loading_failed:
                loadHotSearch();
                break;
            case R.id.tv_change_group:
                // Requests the page stored by the previous successful response. It falls back to 0
                // after the last page.
                groupChange(mPageNum);
                break;
            case R.id.group1:
                // Slot i opens the group at index i. Slots with no group are set invisible in
                // changeRecommndGroup.
                openGroup(mRecommndGroups.get(0));
                break;
            case R.id.group2:
                openGroup(mRecommndGroups.get(1));
                break;
            case R.id.group3:
                openGroup(mRecommndGroups.get(2));
                break;
            case R.id.group4:
                openGroup(mRecommndGroups.get(3));
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_edit_delete:
                mEditText.setText("");
                break;
            case R.id.tv_history_clear:
                clearHistory();
                break;
        }
    }

    private void openGroup(Group group) {
        Intent intent = new Intent(this, TopicActivity.class);
        // The group travels as an Intent extra, so Group must be Serializable or Parcelable.
        intent.putExtra("group", group);
        startActivity(intent);
    }

    /**
     * pageNum is the page requested. When its response arrives, mPageNum is set to the page
     * after it.
     */
    private void groupChange(final int pageNum) {
        // Each page holds PAGE_RECOMMND_COUNT groups.
        mApiGroup.getRecommendGroup(this, TAG, pageNum, ApiGroup.PAGE_RECOMMND_COUNT, new Response.Listener<ApiGroup.GetRecommendGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.GetRecommendGroupResponse response) {
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // For example, with 4 per page and a total of 10: page 0 leaves 1, page 1
                        // leaves 2, and page 2 gives 3, but 12 >= 10 resets it to 0, so the next
                        // tap shows page 0 again.
                        mPageNum = pageNum + 1;
                        if (response != null && response.getList() != null && response.getList().size() > 0) {
                            changeRecommndGroup(response.getList());
                        }
                        // wrap around to the first page once all groups have been shown
                        if (mPageNum * ApiGroup.PAGE_RECOMMND_COUNT >= response.getTotal())
                            mPageNum = 0;
                        break;
                    default:
                        // On failure mPageNum and the shown groups stay as they were, so the next
                        // tap asks for the same page again.
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyResponseHandle(error);
            }
        });

    }

    /**
     * Fills the slots in order from the given list, and groups beyond four are ignored. With two
     * groups, slots 0 and 1 show them, slots 2 and 3 become INVISIBLE but keep their space, and
     * mRecommndGroups then holds two entries.
     */
    private void changeRecommndGroup(List<Group> groups) {
        mRecommndGroups.clear();
        for (int i = 0; i < mGroupsView.length; i++) {
            if (i > groups.size() - 1) {
                mGroupsView[i].setVisibility(View.INVISIBLE);
            } else {
                mRecommndGroups.add(groups.get(i));
                mGroupsView[i].setVisibility(View.VISIBLE);
                mGroupsView[i].setOnClickListener(this);
                mGroupsNameView[i].setText(groups.get(i).getName());
                // The picture loads asynchronously using the rounded, placeholder-backed options.
                ImageLoader.getInstance().displayImage(groups.get(i).getPic(), mGroupsImgView[i], mOptions);
            }
        }

    }

    /**
     * Exactly one of the three panels ends up visible.
     */
    private void updateSearchType(int type) {
        mSearchType = type;
        switch (type) {
            case TYPE_SEARCH_TAG:
                mLayoutSearch.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mResultView.setVisibility(View.GONE);
                // The clear icon is hidden only in the panel state and shown only in the prompt
                // state. The result state leaves it as it was.
                mDelIcon.setVisibility(View.GONE);
                break;
            case TYPE_SEARCH_CATEGORY:
                mLayoutSearch.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mResultView.setVisibility(View.GONE);
                // A new vertical manager replaces the initial staggered grid, and the prompt rows,
                // now carrying the latest query, are handed to the adapter again.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mPromptAdapter);
                mPromptAdapter.addItems(mItems);
                mDelIcon.setVisibility(View.VISIBLE);
                break;
            case TYPE_SEARCH_RESULT:
                mLayoutSearch.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mResultView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter because the footer shifts the ListView's
        // adapter positions. The footer row yields no Group or Topic, so tapping it opens nothing.
        Object o = parent.getAdapter().getItem(position);
        if (o instanceof Group) {
            Intent intent = new Intent(this, TopicActivity.class);
            intent.putExtra("group", (Group) o);
            startActivity(intent);
        } else if (o instanceof Topic) {
            Intent intent = new Intent(this, TopicDetailActivity.class);
            // The topic id is passed as a string.
            intent.putExtra("topicId", String.valueOf(((Topic) o).getId()));
            startActivity(intent);
        }
    }

    /**
     * A listener for the footer's more link, rebuilt for each search. Type 0 opens the full topic
     * list, and any other type (1 for name, 2 for tag) opens the group list along with that type
     * and the query.
     */
    public class OnMoreClickListener implements View.OnClickListener {

        private int resultType;
        private String tag;

        public OnMoreClickListener(String tag, int type) {
            resultType = type;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (resultType == 0) {
                Intent intent = new Intent(GroupSearchActivity.this, TopicListActivity.class);
                intent.putExtra("topicType", 2);
                intent.putExtra("name", getString(R.string.text_group_topic));
                intent.putExtra("tag", tag);
                startActivity(intent);
            } else {
                Intent intent = new Intent(GroupSearchActivity.this, GroupListActivity.class);
                intent.putExtra("groupType", BBSHomeAdapter.GROUP_SEARCH);
                intent.putExtra("name", getString(R.string.text_group_list));
                intent.putExtra("type", resultType);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }

        }
    }

}
