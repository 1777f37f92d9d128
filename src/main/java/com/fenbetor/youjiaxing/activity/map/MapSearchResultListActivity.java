/*
 * Shows the map search results handed over by the launching intent and sends the chosen
 * destination back to the caller. onCreate puts the keyword in the title and builds the adapter
 * from the serialized result list and the current location. It then registers this activity as the
 * adapter's navigation listener. When a row asks for navigation, the destination coordinates and
 * name return through setResult and the screen closes.
 */
package com.fenbetor.youjiaxing.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.BaseActivity;
import com.fenbetor.youjiaxing.adapter.MapSearchResultListAdapter;
import com.fenbetor.youjiaxing.listener.NavigationListener;

import java.util.List;

public class MapSearchResultListActivity extends BaseActivity implements NavigationListener {
    private ListView mListView;
    private MapSearchResultListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search_result_list);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
        // The title is whatever string the caller put under "keyword"; no default is supplied
        // here.
        tvTitle.setText(getIntent().getStringExtra("keyword"));
        findViewById(R.id.iv_title_menu).setOnClickListener(new View.OnClickListener() {
            //返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索结果列表
        mAdapter = new MapSearchResultListAdapter(this, (List) getIntent().getSerializableExtra("searchResultInfos"),
                getIntent().getDoubleExtra("locationLat", 0), getIntent().getDoubleExtra("locationLng", 0));
        // The adapter reaches navigation() below through this listener, which is how a row's
        // choice leaves the screen.
        mAdapter.setNavigationListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 导航
     */
    @Override
    public void navigation(double endLat, double endLng, String endName) {
        Intent intent = new Intent();
        intent.putExtra("endLat", endLat);
        intent.putExtra("endLng", endLng);
        intent.putExtra("endName", endName);
        // The caller reads endLat, endLng and endName in its activity result; setResult has to
        // come before finish() for the result to be delivered.
        setResult(RESULT_OK, intent);
        finish();
    }
}
