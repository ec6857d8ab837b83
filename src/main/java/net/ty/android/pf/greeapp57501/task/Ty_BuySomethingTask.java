/*
 * Sends a POST to AppUrl + "/payment" whose JSON body carries the purchase token, then hands the
 * parsed JSON reply to the activity that owns the task, which can be one of three types. The
 * JSONConnectionTask overrides supply the request, the client, the headers and the body. onDidTask
 * and onReceivedHttp503 handle the outcome. The session cookie comes from the shared
 * USDragonApplication.cookiestr, which the login task in this package fills.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Ty_BuySomethingTask extends JSONConnectionTask implements USDragonCommon {

    private static final String TAG = "Ty_BuySomethingTask";
    /**
     * Purchase token stored as given and sent as the only field of the JSON body.
     */
    private String _token = null;

    public Ty_BuySomethingTask(Context context, Object owner, String token) {
        super(context, owner);
        this._token = token;
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpPost(USDragonApplication.AppUrl + "/payment");
    }

    @Override
    protected HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }

    @Override
    protected String get503ErrorMessage() {
        return _context.getResources().getString(R.string.error_net_server);
    }

    @Override
    protected boolean setAdditionalRequestParams(HttpRequestBase request) {

        JSONObject jsonobj = new JSONObject();

        // JSONObject.put with a null value removes the key instead of throwing, so a null token
        // gives the body {} rather than reaching the catch.
        try {

            jsonobj.put("token", _token);
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        //Cookie
        request.setHeader("Cookie", USDragonApplication.cookiestr);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json;charset=UTF-8");
        // put_body
        try {
            // Serialized as UTF-8 to match the charset in the Content-Type header; the cast below
            // relies on getRequest returning an HttpPost.
            StringEntity entity = new StringEntity(jsonobj.toString(), "UTF-8");
            ((HttpPost) request).setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
    	// Checks the owner against each activity type in turn; an owner of any other type gets no
    	// callback and the reply is dropped.
    	if((this._owner instanceof USDragonActivity)){
            ((USDragonActivity) this._owner).onDidBuySomethingFinishTask(jsonobj);
    	}else if ((this._owner instanceof QuestActivity)) {
            ((QuestActivity) this._owner).onDidBuySomethingFinishTask(jsonobj);
        }else if ((this._owner instanceof BossActivity)) {
            ((BossActivity) this._owner).onDidBuySomethingFinishTask(jsonobj);
        }
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {

    }

    @Override
    protected void onReceivedHttp503() {
        // Only a USDragonActivity owner is closed on a 503; quest and boss owners stay open.
        if (_owner instanceof USDragonActivity) {
            ((USDragonActivity) this._owner).finish();
        }
    }
}
