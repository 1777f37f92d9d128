/*
 * Feeds a list view with a mixed feed of Group, Topic and Activity objects, picking one of three
 * row layouts for each item by its runtime class. getItemViewType decides the type and getView
 * fills the matching holder. getViewTypeCount tells the list there are three recycling pools, so a
 * row built for one type is only handed back for that same type. Images load through the shared
 * ImageLoader with placeholder options per type. Group rows carry their position and group id as
 * view tags, and onClick reads these back to call the listener registered through
 * setOnHotRecommendationClickListener.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.model.Activity;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.listener.OnHotRecommendationClickListener;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.List;

public class HotRecommendationListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType; they must stay between 0 and getViewTypeCount()
     * - 1, which is 0 to 2 here.
     */
    private static final int TYPE_RECOMMENDATION_GROUP = 0;
    private static final int TYPE_RECOMMENDATION_TOPIC = 1;
    private static final int TYPE_RECOMMENDATION_ACTIVITY = 2;

    private Context mContext;
    /**
     * Held by reference, not copied. No method here changes it or calls notifyDataSetChanged, so
     * whoever edits the list must also refresh the adapter.
     */
    private List<Object> mHotRecommendations;
    /**
     * onClick uses this without a null check, so it must be set before any group add button can be
     * tapped.
     */
    private OnHotRecommendationClickListener hotRecommendationClickListener;

    public HotRecommendationListAdapter(Context mContext, List<Object> mHotRecommendations) {
        this.mContext = mContext;
        this.mHotRecommendations = mHotRecommendations;
    }

    public void setOnHotRecommendationClickListener(OnHotRecommendationClickListener hotRecommendationClickListener) {
        this.hotRecommendationClickListener = hotRecommendationClickListener;
    }

    @Override
    public int getCount() {
        return mHotRecommendations.size();
    }

    @Override
    public Object getItem(int i) {
        return mHotRecommendations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart; lookups go by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Each branch gets its holder from BaseViewHolder.getOrCreateViewHolder, passing its own
        // layout and the recycled view, then fills it from the item at the same position.
        switch (getItemViewType(position)) {
            case TYPE_RECOMMENDATION_GROUP:
                RecommendationGroupViewHolder recommendationGroupViewHolder = BaseViewHolder.getOrCreateViewHolder(RecommendationGroupViewHolder.class
                        , R.layout.list_recommendation_group_item, view, viewGroup);

                // The cast holds because getItemViewType chose this branch with an instanceof
                // Group check on the same item.
                Group recommendationGroup = (Group) mHotRecommendations.get(position);

                ImageLoader.getInstance().displayImage(recommendationGroup.getPic(),
                        recommendationGroupViewHolder.ivGroupPhoto, getGroupImageOptions());
                recommendationGroupViewHolder.tvGroupName.setText(recommendationGroup.getName());
                // Both counts follow one pattern: the raw count goes through
                // ServerDataMatcher.matchCount and the result fills the placeholder of a localized
                // format string.
                recommendationGroupViewHolder.tvGroupMemberCount.setText(String.format(mContext.getString(R.string.text_member_count)
                        , ServerDataMatcher.matchCount(recommendationGroup.getUserCount())));
                recommendationGroupViewHolder.tvGroupTopicCount.setText(String.format(mContext.getString(R.string.text_topic_count)
                        , ServerDataMatcher.matchCount(recommendationGroup.getPostCount2())));

                // The add button is hidden on every row, yet it still gets its listener and tags,
                // so only its visibility would need to change for taps to reach onClick.
                recommendationGroupViewHolder.ivGroupAdd.setVisibility(View.GONE);
                recommendationGroupViewHolder.ivGroupAdd.setOnClickListener(this);
                // Tags are rewritten on each bind because a recycled row may have shown another
                // position or group before; onClick reads these two keys back as Integer and Long.
                recommendationGroupViewHolder.ivGroupAdd.setTag(R.id.hot_recommendation_position, position);
                recommendationGroupViewHolder.ivGroupAdd.setTag(R.id.hot_recommendation_group_id, recommendationGroup.getId());

                return recommendationGroupViewHolder.getView();
            case TYPE_RECOMMENDATION_TOPIC:
                RecommendationTopicViewHolder recommendationTopicViewHolder = BaseViewHolder.getOrCreateViewHolder(RecommendationTopicViewHolder.class,
                        R.layout.list_recommendation_topic_item, view, viewGroup);

                Topic topic = (Topic) mHotRecommendations.get(position);
                // A topic whose resource URL list is null or empty passes a null URI, so the image
                // loader shows the empty-URI placeholder instead of leaving the previous picture
                // on a recycled row; otherwise only the first URL is shown.
                if (topic.getResourceUrls() == null || topic.getResourceUrls().size() == 0) {
                    ImageLoader.getInstance().displayImage(null, recommendationTopicViewHolder.ivTopicPhoto,
                            getTopicImageOptions());
                } else {
                    ImageLoader.getInstance().displayImage(topic.getResourceUrls().get(0),
                            recommendationTopicViewHolder.ivTopicPhoto, getTopicImageOptions());
                }
                recommendationTopicViewHolder.tvTopicTitle.setText(topic.getTitle());
                recommendationTopicViewHolder.tvTopicGroup.setText(topic.getGroupName());
                recommendationTopicViewHolder.tvTopicTime.setText(TimeUtils.getFromatDurationTime(topic.getAddTime()));
                // String.valueOf turns the count into text; an int passed straight to setText
                // would be taken as a string resource id.
                recommendationTopicViewHolder.tvTopicCommentCount.setText(String.valueOf(topic.getPostCount()));

                return recommendationTopicViewHolder.getView();
            case TYPE_RECOMMENDATION_ACTIVITY:
                RecommendationActivityViewHolder recommendationActivityViewHolder = BaseViewHolder.getOrCreateViewHolder
                        (RecommendationActivityViewHolder.class,
                                R.layout.list_recommendation_activity_item, view, viewGroup);

                Activity activity = (Activity) mHotRecommendations.get(position);

                ImageLoader.getInstance().displayImage(activity.getPic(),
                        recommendationActivityViewHolder.ivActivityPhoto, getActivityImageOptions());

                recommendationActivityViewHolder.tvActivityTitle.setText(activity.getTitle());

                return recommendationActivityViewHolder.getView();
            // Not reached while getItemViewType returns only the three codes above; it returns the
            // recycled view unchanged.
            default:
                return view;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a Group nor a Topic is classed as an activity, so the list must
        // hold only Group, Topic and Activity objects for the Activity cast in getView to succeed.
        // Example: a Topic at position 4 gives 1.
        if (mHotRecommendations.get(position) instanceof Group)
            return TYPE_RECOMMENDATION_GROUP;
        else if (mHotRecommendations.get(position) instanceof Topic)
            return TYPE_RECOMMENDATION_TOPIC;
        else
            return TYPE_RECOMMENDATION_ACTIVITY;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes getItemViewType can return, because the list
        // view keeps one recycling pool per type.
        return 3;
    }

    /**
     * Group avatars fall back to the default avatar when the URI is empty or fails to load. They
     * are cached in memory and on disk, and their corners are rounded with a 150 pixel radius. A
     * new options object is built on each call.
     */
    private DisplayImageOptions getGroupImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar)
                .showImageOnFail(R.mipmap.bg_default_avatar)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(150))
                .build();
    }

    /**
     * Topic pictures fall back to the default topic image when the URI is empty or fails to load,
     * and are not rounded.
     */
    private DisplayImageOptions getTopicImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_topic)
                .showImageOnFail(R.mipmap.bg_default_topic)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Same settings as the topic options, so activity pictures also fall back to the default topic
     * image.
     */
    private DisplayImageOptions getActivityImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_topic)
                .showImageOnFail(R.mipmap.bg_default_topic)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public void onClick(View view) {
        // Only the group add button is handled; its position and group id come from the tags
        // written in getView.
        switch (view.getId()) {
            case R.id.iv_group_add:
                hotRecommendationClickListener.groupAdd((Integer) view.getTag(R.id.hot_recommendation_position),
                        (Long) view.getTag(R.id.hot_recommendation_group_id));
                break;
        }
    }

    /**
     * Holds the views of the group row layout, looked up by id once in init.
     */
    static class RecommendationGroupViewHolder extends BaseViewHolder {
        ImageView ivGroupPhoto;
        TextView tvGroupName;
        TextView tvGroupMemberCount;
        TextView tvGroupTopicCount;
        ImageView ivGroupAdd;
        View viewDivider;

        @Override
        public void init(View view) {
            super.init(view);
            ivGroupPhoto = (ImageView) view.findViewById(R.id.iv_recommendation_group_photo);
            tvGroupName = (TextView) view.findViewById(R.id.tv_recommendation_group_name);
            tvGroupMemberCount = (TextView) view.findViewById(R.id.tv_recommendation_group_member_count);
            tvGroupTopicCount = (TextView) view.findViewById(R.id.tv_recommendation_group_topic_count);
            ivGroupAdd = (ImageView) view.findViewById(R.id.iv_group_add);
            viewDivider = view.findViewById(R.id.view_divider);
        }
    }

    /**
     * Holds the views of the topic row layout, looked up by id once in init.
     */
    static class RecommendationTopicViewHolder extends BaseViewHolder {
        ImageView ivTopicPhoto;
        TextView tvTopicTitle;
        TextView tvTopicGroup;
        TextView tvTopicTime;
        TextView tvTopicCommentCount;
        View viewDivider;

        @Override
        public void init(View view) {
            super.init(view);
            ivTopicPhoto = (ImageView) view.findViewById(R.id.iv_recommendation_topic_photo);
            tvTopicTitle = (TextView) view.findViewById(R.id.tv_recommendation_topic_title);
            tvTopicGroup = (TextView) view.findViewById(R.id.tv_recommendation_topic_group);
            tvTopicTime = (TextView) view.findViewById(R.id.tv_recommendation_topic_time);
            tvTopicCommentCount = (TextView) view.findViewById(R.id.tv_recommendation_topic_comment_count);
            viewDivider = view.findViewById(R.id.view_divider);
        }
    }

    /**
     * Holds the views of the activity row layout, looked up by id once in init.
     */
    static class RecommendationActivityViewHolder extends BaseViewHolder {
        ImageView ivActivityPhoto;
        TextView tvActivityTitle;
        View viewDivider;

        @Override
        public void init(View view) {
            super.init(view);
            ivActivityPhoto = (ImageView) view.findViewById(R.id.iv_recommendation_activity_photo);
            tvActivityTitle = (TextView) view.findViewById(R.id.tv_recommendation_activity_title);
            viewDivider = view.findViewById(R.id.view_divider);
        }
    }
}
