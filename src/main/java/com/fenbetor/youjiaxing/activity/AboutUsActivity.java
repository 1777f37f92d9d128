/*
 * Shows the about-us screen. On creation it sets the title, shows a loading dialog and asks
 * ApiSetting for the text, tagging the request with TAG. The success listener either fills the
 * text view or passes a non-OK code to the shared handler. The error listener passes Volley
 * failures to the base class, and onDestroy cancels every queued request carrying that tag.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiSetting;
import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    public static final String TAG = "AboutUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.title_about_us);

        // Both listeners hide this dialog first, so it closes however the request ends; false is
        // passed as the cancelable flag.
        this.showLoadingDialog(R.string.loading_info, false);
        ApiSetting apiSetting = new ApiSetting();
        apiSetting.aboutUs(this, TAG, new Response.Listener<ApiSetting.AboutUsResponse>() {
            @Override
            public void onResponse(ApiSetting.AboutUsResponse response) {
                hideLoadingDialog();

                // Only STATUS_OK fills the text view; any other code goes to the base class
                // handler with the server's message.
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    TextView tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
                    tvAboutUs.setText(response.getInfo());
                } else {
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();

                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 生命周期
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancelling by TAG keeps pending responses from reaching this activity's views after it
        // is destroyed.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }
}
