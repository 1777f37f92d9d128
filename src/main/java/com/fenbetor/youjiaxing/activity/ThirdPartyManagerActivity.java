/*
 * Screen that only sets its layout and its title text, with no other behaviour.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

/**
 * 第三方关联
 * 
 */
public class ThirdPartyManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_party_manager);
		((TextView) findViewById(R.id.tv_title_content))
				.setText(R.string.title_third_party_manager);
	}

}
