/*
 * Shows one of three agreement texts, chosen by the "type" extra and loaded from a properties
 * asset. Tapping agree-and-continue returns RESULT_OK to the caller and closes the screen.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 协议说明
 * 
 */
public class AgreementDescriptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_description);

		TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);

		String type = this.getIntent().getStringExtra("type");
		String agreementContent = null;
		try {
			Properties properties = new Properties();
			// The inner finally closes the stream even if load fails. An IOException from open or
			// load skips the branches below and leaves agreementContent null.
			InputStream is = this.getAssets().open("agreement_content.properties");
			try {
				properties.load(is);
			} finally {
				is.close();
			}
			if ("information_card_bundle".equals(type)) {
				tvTitleContent.setText(R.string.title_information_card_bundle_agreement);
				// Properties.load(InputStream) reads bytes as ISO-8859-1, so turning the value
				// back into those bytes and decoding them as UTF-8 recovers the asset's UTF-8
				// text.
				agreementContent = new String(
						properties.getProperty("information_card_bundle_agreement").getBytes("ISO-8859-1"), "utf-8");
			} else if ("car_violation".equals(type)) {
				tvTitleContent.setText(R.string.title_car_violation_agreement);
				agreementContent = new String(
						properties.getProperty("car_violation_agreement").getBytes("ISO-8859-1"), "utf-8");
			} else {
				// Any other type, including a missing extra, falls back to the user-use agreement.
				tvTitleContent.setText(R.string.title_user_use_agreement);
				agreementContent = new String(properties.getProperty("user_use_agreement").getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_agreement_content)).setText(agreementContent);

		findViewById(R.id.btn_agree_continue).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A caller that started this screen for a result gets RESULT_OK only through this
				// button; leaving any other way keeps the default canceled result.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
