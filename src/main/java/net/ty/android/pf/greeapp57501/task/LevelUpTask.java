/*
 * Fetches level-up data with a GET to the given URL, sending the session cookie and JSON Accept
 * and Content-Type headers. The parsed JSON object, or the failure, is forwarded to a
 * QuestActivity.questClass owner. Its error dialog offers Retry only, so a failed request repeats
 * until it succeeds.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * レベルアップ情報をJSONで取得するタスク
 */
public class LevelUpTask extends JSONConnectionTask implements USDragonCommon {

    private static final String TAG = "LevelUpTask";

    private String _url = null;
    private JSONObject json_params = null;

    public LevelUpTask(Context context, Object owner, String url) {
        super(context, owner);
        _url = url;
        // Retry only, with no Cancel button; errorMessageType 1 selects the quest communication
        // text for connection failures.
        errorBehaviour = JSONERR_RETRYABLE;
        errorMessageType = 1;
    }

    public void setLevelUpParams(JSONObject resultjson) {
        json_params = resultjson;
    }

    @Override
    protected HttpRequestBase getRequest() {
        // リクエストの準備
        return new HttpGet(_url);
    }

    /**
     * doInBackground sets its own user agent on this client's parameters, which replaces the one
     * given here.
     */
    @Override
    protected HttpClient getHttpClient() {
        // 新しいHTTPクライアントを作成
        return AndroidHttpClient.newInstance("USDragon");
    }

    @Override
    protected boolean setAdditionalRequestParams(HttpRequestBase request) {
        request.setHeader("Cookie", USDragonApplication.cookiestr);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json;charset=UTF-8");
        return true;
    }

    @Override
    protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
        // Other owner types receive nothing; res_type stays 0, so this object overload is the one
        // the base class calls.
        if (_owner instanceof QuestActivity.questClass) {
            QuestActivity.questClass quest = ((QuestActivity.questClass) _owner);
            quest.onDidLevelUpTask(jsonobj);
        }
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {
        // The base class calls onError with a null JSON object, so onErrLevelUpTask receives null.
        if (_owner instanceof QuestActivity.questClass) {
            QuestActivity.questClass quest = ((QuestActivity.questClass) _owner);
            quest.onErrLevelUpTask(jsonobj);
        }
    }
}
