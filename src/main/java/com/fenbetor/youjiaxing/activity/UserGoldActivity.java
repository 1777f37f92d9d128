/*
 * Displays the gold value the caller passes in the gold extra, under the title_user_gold heading;
 * a missing extra gives null text, which the TextView shows as empty.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

public class UserGoldActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gold);
        TextView tvTitleContent = (TextView)findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.title_user_gold);
        TextView tvUserGold = (TextView)findViewById(R.id.tv_user_gold);
        tvUserGold.setText(getIntent().getStringExtra("gold"));
    }
}
