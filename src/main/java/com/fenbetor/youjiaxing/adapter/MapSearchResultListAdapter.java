/*
 * Lists map search results numbered from 1, each with its name, address and distance from a fixed
 * origin given at construction. A tap on a row's navigation area is passed to a NavigationListener
 * with that result's coordinates and name. The result list is held by reference, so its owner
 * changes it and calls notifyDataSetChanged. getView and onClick look items up by the same
 * position.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.NavigationListener;
import com.fenbetor.youjiaxing.util.Utils;

import java.util.List;

public class MapSearchResultListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<SearchResultInfo> searchResultInfos;
    /**
     * Origin for all distances, fixed at construction; no method changes it.
     */
    private double locationLat, locationLng;
    private NavigationListener navigationListener;

    public MapSearchResultListAdapter(Context mContext, List<SearchResultInfo> searchResultInfos, double
            locationLat, double locationLng) {
        this.mContext = mContext;
        this.searchResultInfos = searchResultInfos;
        this.locationLat = locationLat;
        this.locationLng = locationLng;
    }

    @Override
    public int getCount() {
        return searchResultInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return searchResultInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_map_search_result_item, view,
                viewGroup);
        SearchResultInfo searchResultInfo = searchResultInfos.get(position);
        // Prefixes the rank counted from 1: position 0 with the name Park shows 1.Park.
        holder.tv_name.setText((position + 1) + "." + searchResultInfo.name);
        // Two LatLng values are built from the origin and the result, and the distance in meters
        // is cut to an int, so 850.6 becomes 850 before Utils.meter2KiloMeter formats it.
        String distance = Utils.meter2KiloMeter((int) (DistanceUtil.getDistance(new LatLng(locationLat, locationLng),
                new LatLng(searchResultInfo.getLat(), searchResultInfo.getLng()))));
        holder.tv_distance.setText(distance);
        holder.tv_address.setText(searchResultInfo.address);

        holder.layout_navigation.setOnClickListener(this);
        // The tag is refreshed on each bind for recycled rows; onClick reads it back to find the
        // result.
        holder.layout_navigation.setTag(position);

        return holder.getView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_navigation:
                int position = (int) view.getTag();
                SearchResultInfo info = searchResultInfos.get(position);
                // navigationListener is used without a null check, so setNavigationListener must
                // be called first.
                navigationListener.navigation(info.getLat(), info.getLng(), info.getName());
                break;
        }
    }

    static class ViewHolder extends BaseViewHolder {
        TextView tv_name, tv_distance, tv_address;
        LinearLayout layout_navigation;

        @Override
        public void init(View view) {
            super.init(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            layout_navigation = (LinearLayout) view.findViewById(R.id.layout_navigation);
        }
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
