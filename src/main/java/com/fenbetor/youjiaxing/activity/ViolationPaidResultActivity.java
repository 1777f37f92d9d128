/*
 * Shows the fixed layout activity_violation_paid_result and holds no other logic.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;

import com.fenbetor.youjiaxing.R;

public class ViolationPaidResultActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_violation_paid_result);
	}
}
