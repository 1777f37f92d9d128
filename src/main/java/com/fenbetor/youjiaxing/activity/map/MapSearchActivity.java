/*
 * Collects a map search keyword and returns it as the "keyword" extra with RESULT_OK, then
 * finishes. The keyword comes from the typed text, sent by the IME search action or the search
 * button, or from one of three preset buttons that return fixed string resources. Blank typed
 * input shows a toast and keeps the screen open.
 */
package com.fenbetor.youjiaxing.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.BaseActivity;
import com.fenbetor.youjiaxing.util.ToastUtils;

/**
 * 地图搜索：输入地点，或选择默认关键字（停车场、加油站、违法高发地），以 "keyword" 返回给地图。
 * 地图收到自己当前的默认关键字时搜索当前位置周边，其他文字则当作地点解析。
 */
public class MapSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);

        mEditSearch = (EditText) findViewById(R.id.edit_map_search);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other editor actions return false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_map_search).setOnClickListener(this);
        findViewById(R.id.tv_map_search_parking).setOnClickListener(this);
        findViewById(R.id.tv_map_search_gas_station).setOnClickListener(this);
        findViewById(R.id.tv_map_search_high_violation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The preset cases do not look at the text box. They return their resource string
            // whatever has been typed.
            case R.id.tv_map_search:
                searchInput();
                break;
            case R.id.tv_map_search_parking:
                returnKeyword(getString(R.string.default_search_keyword_parking));
                break;
            case R.id.tv_map_search_gas_station:
                returnKeyword(getString(R.string.default_search_keyword_gas_station));
                break;
            case R.id.tv_map_search_high_violation:
                returnKeyword(getString(R.string.default_search_keyword_high_violation));
                break;
            default:
                break;
        }
    }

    private void searchInput() {
        String keyword = mEditSearch.getText().toString().trim();
        // The text is trimmed first, so spaces-only input counts as empty and nothing is returned.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToastShort(this, R.string.error_map_search_keyword);
            focusEditText(mEditSearch);
        } else {
            returnKeyword(keyword);
        }
    }

    private void returnKeyword(String keyword) {
        Intent intent = new Intent();
        intent.putExtra("keyword", keyword);
        // The result is set before finish so that the caller receives it. The back button leaves
        // the result unset.
        setResult(RESULT_OK, intent);
        finish();
    }
}
