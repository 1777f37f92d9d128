/*
 * Shows the start and end points of a navigation route, each as a name line plus coordinates,
 * using the intent extras keyed by BaiduNaviManager's constants. A missing name falls back to a
 * default string resource.
 */
package com.fenbetor.youjiaxing.activity.map;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.BaseActivity;

import java.util.Locale;

/**
 * 导航界面：显示导航 SDK 交来的路线起点和终点（名称与坐标）。
 */
public class BNavigatorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_navigator);

        Bundle params = getIntent().getExtras();
        if (params == null) {
            // When the intent has no extras at all, an empty Bundle stands in. Both names then
            // fall back, and getDouble yields 0.0, shown as "0.000000, 0.000000".
            params = new Bundle();
        }
        ((TextView) findViewById(R.id.tv_navigator_start)).setText(describe(params,
                BaiduNaviManager.KEY_START_NAME, BaiduNaviManager.KEY_START_LATITUDE,
                BaiduNaviManager.KEY_START_LONGITUDE, getString(R.string.desc_navigator_start_default)));
        ((TextView) findViewById(R.id.tv_navigator_end)).setText(describe(params,
                BaiduNaviManager.KEY_END_NAME, BaiduNaviManager.KEY_END_LATITUDE,
                BaiduNaviManager.KEY_END_LONGITUDE, getString(R.string.desc_navigator_end_default)));
    }

    /**
     * The point's name (or the fallback when it has none) and its coordinates, e.g.
     * "加油站\n39.915000, 116.404000".
     */
    private String describe(Bundle params, String nameKey, String latKey, String lngKey, String fallback) {
        String name = params.getString(nameKey);
        // Both null and "" names use the fallback. Locale.US keeps the decimal separator a dot
        // whatever the device locale is.
        return (name == null || name.length() == 0 ? fallback : name) + "\n"
                + String.format(Locale.US, "%.6f, %.6f", params.getDouble(latKey), params.getDouble(lngKey));
    }
}
