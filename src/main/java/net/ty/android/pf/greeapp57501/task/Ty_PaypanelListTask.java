/*
 * Loads the in-app purchase item list for the payment panel with a GET to /shop/iap_items. It
 * hands the JSON reply to a GemActivity owner through a static Handler. The context passed in
 * doubles as the owner, so the reply is delivered only when that context is a GemActivity.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.elravik.framework.Wrapper;
import com.ty.youxi.paypanel.GemActivity;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class Ty_PaypanelListTask  extends JSONConnectionTask implements USDragonCommon{

    private static final String TAG="Ty_PaymentListTask";
  
    /**
     * Bound at class initialization to the Looper of the initializing thread; onDidTaskBpdy runs
     * on that thread.
     */
    private static Handler paymentListHandler = new Handler();
    public Ty_PaypanelListTask( Context context) {
        super(context, context);
       
        errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    }

    @Override
    protected HttpRequestBase getRequest() {
        //sdkname
    	String ask_channel = Wrapper.getChannelId();
    	// Adds the sdkname parameter only for channel 000016, giving AppUrl +
    	// "/shop/iap_items?platform=elravik&sdkname=000016"; any other channel gets the URL
    	// without it. Calling equals on the literal keeps a null channel id from throwing.
    	String diff = "";
    	if (("000016").equals(ask_channel)){
    		diff = "&sdkname=" + ask_channel;
    	}
        return new HttpGet(USDragonApplication.AppUrl + "/shop/iap_items?platform=" + "elravik" + diff);
    }

    @Override
    protected HttpClient getHttpClient() {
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
    protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {
        // The thread only posts to paymentListHandler; onDidTaskBpdy runs later on that Handler's
        // thread.
        Thread resultThread = new Thread(new Runnable() {
            public void run() {
            	paymentListHandler.post(new Runnable() {
                    public void run() {
                    	onDidTaskBpdy(response, jsonobj);
                    }
                });   
            }
        });
        resultThread.start();

    }
    private final void onDidTaskBpdy(HttpResponse response, JSONObject jsonobj) {
    	// Owners that are not a GemActivity drop the reply.
    	if (_owner instanceof GemActivity) {
    		((GemActivity) _owner).onDidPaymentListTask(jsonobj);
    	} 
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {

    }

}
