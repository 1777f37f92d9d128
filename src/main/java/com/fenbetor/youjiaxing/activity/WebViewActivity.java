package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.fragment.WebViewFragment;

/**
 * Shows a web page: the "url" extra, or the HTML in the "data" extra when given, under the
 * "title" extra. The page's JS bridge may end this screen with RESULT_OK (see WebViewFragment).
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// A missing title leaves the title bar empty.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title_content)).setText(title);

		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Both extras are passed on as they are, null included.
			String url = getIntent().getStringExtra("url");
			String data = getIntent().getStringExtra("data");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_web_container, WebViewFragment.newInstance(url, data))
					.commit();
		}
	}
}
