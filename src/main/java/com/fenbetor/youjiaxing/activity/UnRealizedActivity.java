/*
 * Shows a fixed placeholder screen from activity_unrealized, with its title bar text set to the
 * desc_tips string and no other behavior.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

public class UnRealizedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unrealized);
        TextView tvTitleContent = (TextView)findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.desc_tips);
    }
}
