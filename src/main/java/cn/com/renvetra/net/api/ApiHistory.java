/*
 * Keeps a most-recent-first search history as a JSON list of strings in SharedPreferences, under a
 * key that includes the user id when someone is logged in. saveHistory reads, edits and rewrites
 * the whole list, and getHistory reads it back. clearHistory stores an empty string, after which
 * getHistory returns null.
 */
package cn.com.renvetra.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences存取搜索历史
 */
public class ApiHistory {
    public static final String TAG = "ApiHistory";

    public ApiHistory() {
    }

    /**
     * 增加搜索历史，注意有重复删除，然后新加的在最前面
     * @param context
     * @param content
     */
    public void saveHistory(Context context, String content){
        String history = SharedPreferencesUtils.getStringPreference(context, getHistorykey(context), "");
        Gson gson = new Gson();
        // A history that was never saved or has been cleared reads as an empty string, which Gson
        // parses to null; that case goes to the else branch.
        List<String> historys = gson.fromJson(history, new TypeToken<List<String>>(){}.getType());

        if(historys != null){
            if(historys.contains(content)){
                // Removing the earlier copy before inserting at index 0 moves a repeated search to
                // the front instead of listing it twice.
                historys.remove(content);
            }

            // 超出上限时删除最旧的一条（位于末尾）
            if(historys.size() > 20){
                // The trim runs only above 20 entries and before the insert, so a list of 20 grows
                // to 21, and a list of 21 drops its last entry and stays at 21.
                historys.remove(historys.size() - 1);
            }

            historys.add(0, content);
        } else {
            historys = new ArrayList<>();
            historys.add(0, content);
        }

        SharedPreferencesUtils.setStringPreference(context, getHistorykey(context), gson.toJson(historys));
    }

    /**
     * 清空搜索历史
     * @param context
     */
    public void clearHistory(Context context){
        SharedPreferencesUtils.setStringPreference(context, getHistorykey(context), "");
    }

    /**
     * 获取搜索历史
     * @param context
     * @return
     */
    public List<String> getHistory(Context context){
        String history = SharedPreferencesUtils.getStringPreference(context, getHistorykey(context), "");
        Gson gson = new Gson();
        return gson.fromJson(history, new TypeToken<List<String>>(){}.getType());
    }

    public String getHistorykey(Context context){
        // Logging in or out switches which stored list is read and written; the anonymous list is
        // kept apart from each user's list.
        return UserManager.getInstance().isLogin(context) ? "ApiHistory" + UserManager.getInstance().getUserId(context) : "ApiHistory";
    }
}
