/*
 * Posts the results of a finished quest or boss fight as signed JSON to a URL the caller supplies,
 * then routes the server's reply back to the screen that started it. The results must be set with
 * setQuestResults before the request is built, and that call also sets the retryable error mode.
 * When the base URL matches the configured server, the URL is rewritten to HTTPS and sent through
 * MyHttpClient. Replies go to a quest or boss owner, but only quest owners are told of errors.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class QuestFinishTask extends JSONConnectionTask implements USDragonCommon
{
    private static final String TAG = "QuestFinishTask";

    private String _url = null;

    private JSONObject quest_results = null;

    public QuestFinishTask(Context context, Object owner, String url)
    {
        super(context, owner);
        _url = url;
        errorMessageType = 1;
        // HTTPS is chosen from the application's base URL rather than from the url argument, yet
        // getRequest applies the choice to that argument.
        https_use = USDragonApplication.AppUrl.endsWith("http://app-server.example");
        https_hostUrl = USDragonApplication.AppUrl.substring(7);
    }

    /**
     * Keeps the results to send. Without this call no body or signed headers are added, and
     * errorBehaviour keeps whatever value it had before.
     */
    public void setQuestResults(JSONObject resultjson)
    {
        quest_results = resultjson;
        errorBehaviour = JSONERR_RETRYABLE;
    }

    @Override
    protected HttpRequestBase getRequest()
    {
        return https_use ? new HttpPost("https://" + _url.substring(7)) : new HttpPost(_url);
    }

    @Override
    protected HttpClient getHttpClient()
    {
        return https_use ? new MyHttpClient() : new DefaultHttpClient();
    }

    @Override
    protected boolean setAdditionalRequestParams(HttpRequestBase request)
    {
        // Without results, only an error is logged, and the request goes out with no cookie, extra
        // headers or body.
        if ( quest_results == null )
        {
            Log.e(TAG, "JSON object for results is NULL ! QuestFinishTask#setQuestResults() must be called before QuestFinishTask#execute().");
        }
        else
        {
            request.setHeader("Cookie", USDragonApplication.cookiestr);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json;charset=UTF-8");
            // The signature is computed from the same object that is serialized as the body below,
            // so the object must not change between the two steps.
            request.setHeader("X-ZENLEDEX-SIGNATURE", USDragonActivity.getQuestResultsHash(quest_results));
            StringEntity entity;
            try
            {
                entity = new StringEntity(quest_results.toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                // An encoding failure stops here, before any body is attached.
                return false;
            }
            ((HttpPost) request).setEntity(entity);
        }
        return false;
    }

    @Override
    protected void onDidTask(HttpResponse response, JSONObject jsonobj)
    {
        // クエスト・ボス終了時
        if (_owner instanceof QuestActivity.questClass)
        {
            ((QuestActivity.questClass)_owner).onDidFinishTask(jsonobj);
        }
        else if (_owner instanceof BossActivity.BossScreen)
        {
            ((BossActivity.BossScreen)_owner).onDidFinishTask(jsonobj);
        }
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj)
    {
        // Boss owners get no error callback here.
        if (_owner instanceof QuestActivity.questClass)
        {
            ((QuestActivity.questClass)_owner).onDidErrFinishTask(jsonobj);
        }
    }
}
