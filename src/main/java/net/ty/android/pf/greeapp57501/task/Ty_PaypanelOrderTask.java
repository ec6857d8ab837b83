/*
 * Places a shop order for one item. It posts a JSON body with the channel, the SDK channel id and
 * the item id to /shop/order using the session cookie. The reply goes to the owning GemActivity's
 * onPanymentBuy via a static Handler. The activity passed in is both context and owner, so replies
 * reach it only if it is a GemActivity, and a 503 closes it.
 */
package net.ty.android.pf.greeapp57501.task;

import android.app.Activity;
import android.os.Handler;

import com.elravik.framework.Wrapper;
import com.ty.youxi.paypanel.GemActivity;

import java.io.UnsupportedEncodingException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Ty_PaypanelOrderTask extends JSONConnectionTask implements USDragonCommon {

    /**
     * Item id sent as item_id in the order body.
     */
    private int payment_id;
    private static final String TAG = "Ty_PaymentOrderTask";
    /**
     * Bound at class initialization to the Looper of the initializing thread; onDidTaskBpdy runs
     * there.
     */
    private static Handler resultHandler = new Handler();
    public Ty_PaypanelOrderTask( Activity mActivity,int id) {
        super(mActivity, mActivity);
       
        this.payment_id = id;
        errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpPost(USDragonApplication.AppUrl + "/shop/order");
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

        // For channel id X1 and item 3 the body is
        // {"channel":"elravik","sdkname":"X1","item_id":3}, with key order left to JSONObject; a
        // null channel id makes put drop sdkname from the body.
        JSONObject jsonobj = new JSONObject();
        String channel = "elravik";

        String sdkname = Wrapper.getChannelId();
        int iapid = payment_id;
        try {

            jsonobj.put("channel", channel);
            jsonobj.put("sdkname", sdkname);
            jsonobj.put("item_id", iapid);
        } catch (Exception e) {

            e.printStackTrace();
            // A failed put aborts before any header is set.
            return false;
        }

        // header

        request.setHeader("Cookie", USDragonApplication.cookiestr);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json;charset=UTF-8");
         // put_body
        try {
            // Encoded as UTF-8 to match the Content-Type charset; the cast depends on getRequest
            // returning an HttpPost.
            StringEntity entity = new StringEntity(jsonobj.toString(), "UTF-8");
            ((HttpPost) request).setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {
        // The thread only posts to resultHandler, so onDidTaskBpdy runs later on that Handler's
        // thread rather than the caller's.
        Thread resultThread = new Thread(new Runnable() {
            public void run() {
                resultHandler.post(new Runnable() {
                    public void run() {
                        onDidTaskBpdy(response, jsonobj);                    
                    }
                });   
            }
        });
        resultThread.start();

    }
    private final void onDidTaskBpdy(HttpResponse response, JSONObject jsonobj) {
    	// Only a GemActivity owner receives the order result; other owners drop it.
    	if (_owner instanceof GemActivity) {
    		((GemActivity) _owner).onPanymentBuy(jsonobj);
    	}
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {

    }

    @Override
    protected void onReceivedHttp503() {
        // On a 503 a GemActivity owner is closed; get503ErrorMessage supplies the server error
        // text from resources.
        if (_owner instanceof GemActivity) {
            ((GemActivity) _owner).finish();
        }
    }
}
