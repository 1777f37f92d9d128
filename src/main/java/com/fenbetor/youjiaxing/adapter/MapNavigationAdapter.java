/*
 * Shows nearby points of interest from a Baidu map search, each with its name, address and
 * distance from a stored map location. A tap on a row's navigation area becomes a
 * NavigationListener call with that point's coordinates and name. addPoiInfos replaces the content
 * and the origin together, and getView and onClick both index the same internal list by position.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.NavigationListener;
import com.fenbetor.youjiaxing.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapNavigationAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Owned by the adapter: addPoiInfos copies entries in, so later changes to the caller's list
     * do not show here.
     */
    private List<PoiInfo> mPoiInfos = new ArrayList<>();
    private LatLng mMapLocation;
    private NavigationListener navigationListener;

    /**
     * Clears first, so each call replaces the content rather than appending to it; the location
     * becomes the origin for every distance in getView.
     */
    public void addPoiInfos(List<PoiInfo> poiInfos, LatLng location) {
        mPoiInfos.clear();
        mPoiInfos.addAll(poiInfos);
        mMapLocation = location;
        notifyDataSetChanged();
    }

    /**
     * Leaves mMapLocation as it was; with no items the list asks getView for no rows until
     * addPoiInfos runs again.
     */
    public void clear() {
        mPoiInfos.clear();
        notifyDataSetChanged();
    }

    public MapNavigationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mPoiInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mPoiInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.adapter_navigation_map, view, viewGroup);
        PoiInfo poiInfo = mPoiInfos.get(position);
        holder.tv_name.setText(poiInfo.name);
        // DistanceUtil.getDistance returns meters as a double, and the int cast drops the
        // fraction, so 1234.9 becomes 1234 before Utils.meter2KiloMeter formats it.
        String distance = Utils.meter2KiloMeter((int) (DistanceUtil.getDistance(mMapLocation, poiInfo.location)));
        holder.tv_distance.setText(distance);
        holder.tv_address.setText(poiInfo.address);

        holder.layout_navigation.setOnClickListener(this);
        // The position is tagged again on each bind because the row may be recycled from another
        // position.
        holder.layout_navigation.setTag(position);

        return holder.getView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_navigation:
                // Unboxes the Integer tag set in getView. navigationListener is called without a
                // null check, so it must be set beforehand.
                int position = (int) view.getTag();
                navigationListener.navigation(mPoiInfos.get(position).location.latitude,
                        mPoiInfos.get(position).location.longitude, mPoiInfos.get(position).name);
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
