/*
 * Shows the level name and points passed in as string extras. A tap on either row opens
 * UserLevelDescriptionActivity, handing it the same level name.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

public class UserLevelActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_user_level);
        ((TextView) findViewById(R.id.tv_user_level_name)).setText(getIntent().getStringExtra("levelName"));
        ((TextView) findViewById(R.id.tv_user_points)).setText(getIntent().getStringExtra("points"));

        // Both rows share one handler, so they behave identically.
        findViewById(R.id.layout_user_level_name).setOnClickListener(this);
        findViewById(R.id.layout_user_points).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either row leads to the same screen, and only levelName is forwarded; the points value
        // stays here.
        switch (v.getId()) {
            case R.id.layout_user_level_name:
            case R.id.layout_user_points:
                Intent intent = new Intent(this, UserLevelDescriptionActivity.class);
                intent.putExtra("levelName", getIntent().getStringExtra("levelName"));
                startActivity(intent);
                break;
        }
    }
}
