/*
 * Keeps one unsent topic draft on the device as Gson JSON under the fixed preference key
 * "topic_draft". The key does not include a user id, so saving replaces any earlier draft
 * whichever account is active.
 */
package cn.com.renvetra.net.api;

import android.content.Context;

import cn.com.renvetra.net.model.TopicDetail;

import com.google.gson.Gson;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/**
 * 类属性与网络接口相关联
 */
public class ApiDraft {
    public static final String TAG = "ApiDraft";
    public ApiDraft() {

    }

    /**
     * 保存草稿
     */
    public void saveDraft(Context context, TopicDetail topicDetail){
        Gson gson = new Gson();
        String topicString = gson.toJson(topicDetail);
        SharedPreferencesUtils.setStringPreference(context, "topic_draft", topicString);
    }

    /**
     * 获取草稿
     */
    public TopicDetail getDraft(Context context){
        String topicString = SharedPreferencesUtils.getStringPreference(context, "topic_draft", "");
        Gson gson = new Gson();
        // When nothing is stored and the empty default comes back, Gson returns null, so callers
        // must handle a null draft.
        return gson.fromJson(topicString, TopicDetail.class);
    }

    /**
     * 清除草稿
     */
    public void clearDraft(Context context){
        SharedPreferencesUtils.clearPrefrenceForKey(context, "topic_draft");
    }
}
