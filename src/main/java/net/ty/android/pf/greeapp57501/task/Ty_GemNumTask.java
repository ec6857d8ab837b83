/*
 * Makes the same gem count request as Ty_GemNumGetTask, a GET to /user/gem with the session
 * cookie. The owner may be any object, and the reply is routed to onDidGemNumGetTask on a
 * USDragonActivity, QuestActivity or BossActivity owner.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class Ty_GemNumTask extends JSONConnectionTask implements USDragonCommon {

    private static final String TAG = "TY_GemNumGetTask";

    /**
     * Owner is untyped; only the three activity types checked in onDidTask receive the reply.
     */
    public Ty_GemNumTask(Context context,Object owner) {
        super( context, owner);

        errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpGet(USDragonApplication.AppUrl + "/user/gem");
    }

    @Override
    protected HttpClient getHttpClient() {
        // The argument is the User-Agent string for requests made through this client.
        return AndroidHttpClient.newInstance("USDragon");
    }

    @Override
    protected boolean setAdditionalRequestParams(HttpRequestBase request) {
        request.setHeader("Cookie", USDragonApplication.cookiestr);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");

        return true;
    }

    @Override
    protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
        try {
            // The first matching type wins; an owner of any other type gets nothing, and
            // exceptions from the callback are only printed.
            if (_owner instanceof USDragonActivity) {
                ((USDragonActivity) _owner).onDidGemNumGetTask(jsonobj);
            }else if (_owner instanceof QuestActivity) {
                 ((QuestActivity) _owner).onDidGemNumGetTask(jsonobj);
            }else if (_owner instanceof BossActivity) {
                 ((BossActivity) _owner).onDidGemNumGetTask(jsonobj);
           }
       } catch (Exception e) {

           e.printStackTrace();
       }
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {

    }
}
