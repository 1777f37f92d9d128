/*
 * Shows the discover tab. Every registered entry, the hot-activity "more" link and the vehicle and
 * driving-licence service items, opens UnRealizedActivity, whatever was tapped. The root view is
 * inflated once and reused; on each onCreateView the click listeners are set again and
 * removeRootView is called before the view is returned.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.UnRealizedActivity;

public class TabFindFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    static TabFindFragment newInstance(CharSequence label) {
        TabFindFragment f = new TabFindFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the same cached view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_tab_find, container, false);
        }

        // Runs on every call, even for a reused view; setting the listener again just replaces it
        // with the same fragment.
        rootView.findViewById(R.id.tv_hot_activity_more).setOnClickListener(this);

        rootView.findViewById(R.id.tv_vehicle_service_yxhp).setOnClickListener(this);
        rootView.findViewById(R.id.tv_vehicle_service_bhlhp).setOnClickListener(this);
        rootView.findViewById(R.id.tv_vehicle_service_bhlxsz).setOnClickListener(this);
        rootView.findViewById(R.id.tv_vehicle_service_bhljybz).setOnClickListener(this);
        rootView.findViewById(R.id.tv_vehicle_service_jdcjyyy).setOnClickListener(this);

        rootView.findViewById(R.id.tv_driving_licence_service_hzbz).setOnClickListener(this);
        rootView.findViewById(R.id.tv_driver_license_service_jszcx).setOnClickListener(this);
        rootView.findViewById(R.id.tv_driving_licence_service_ksyy).setOnClickListener(this);

        removeRootView(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so all eight registered entries open the same screen.
        Intent intent = new Intent(getActivity(), UnRealizedActivity.class);
        startActivity(intent);
    }
}
