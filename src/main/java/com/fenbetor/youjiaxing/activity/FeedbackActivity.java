/*
 * Lets the user send free-text feedback and lists each message the server accepted during this
 * session. Clicking the commit view calls feedback, which trims the text and, if it is not empty,
 * sends it through ApiSetting under TAG. On STATUS_OK the text box is cleared, the message is
 * appended to datas and the list is refreshed; otherwise the inherited handlers report the code or
 * the Volley error. onDestroy cancels pending requests tagged TAG.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiSetting;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.TextWatcherLength;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    public static final String TAG = "FeedbackActivity";

    /**
     * Backing list for mAdapter. It starts empty each time the screen is created and only ever
     * holds messages sent from this instance.
     */
    private List<String> datas = new ArrayList<>();
    private ArrayAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        //设置标题
        TextView tvTitleContent = (TextView) findViewById(R.id.tv_title_content);
        tvTitleContent.setText(R.string.title_feedback);

        mAdapter = new ArrayAdapter(this, R.layout.list_feedback_item, R.id.tv_feedback, datas);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        TextView tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 发送用户反馈意见
     */
    private void feedback() {
        final EditText editFeedback = (EditText) findViewById(R.id.edit_feedback);
        editFeedback.addTextChangedListener(new TextWatcherLength(editFeedback, 4000));
        // Declared final so the response callback can append the exact text that was sent.
        final String feedback = editFeedback.getText().toString().trim();

        // Empty or whitespace-only text sends nothing and shows no message.
        if (!TextUtils.isEmpty(feedback)) {
            ApiSetting apiSetting = new ApiSetting();
            apiSetting.feedback(this, TAG, feedback, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (response.getRetCode() == ResponseCode.STATUS_OK) {
                        // The input is cleared only on success, so a rejected or failed send
                        // leaves the text in place for another try.
                        editFeedback.setText("");
                        // datas is the same list the adapter was built on, so adding here and then
                        // calling notifyDataSetChanged makes the new row appear.
                        datas.add(feedback);
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.showToastShort(FeedbackActivity.this, R.string.error_feedback_successed);
                    } else {
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    volleyResponseHandle(error);
                }
            });
        }
    }

}
