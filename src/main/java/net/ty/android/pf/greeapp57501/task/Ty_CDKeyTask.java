/*
 * Verifies a CD key with a GET whose path ends in the key, and reports the JSON reply to the
 * owning USDragonActivity. The reply is not delivered directly: onDidTask starts a short-lived
 * thread whose only job is to post the work onto a static Handler. As a result, onDidTaskBpdy runs
 * on the thread whose Looper that Handler is bound to.
 */
package net.ty.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;
import android.os.Handler;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class Ty_CDKeyTask extends JSONConnectionTask_New implements USDragonCommon {

    private static final String TAG = "Ty_CDKeyTask";
    /**
     * Key text placed directly after /cdkey/verify/ in the URL path, e.g. key ABC gives AppUrl +
     * "/cdkey/verify/ABC".
     */
    private String strcdkey = null;
    
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that first
     * initializes this class, and posted results run on that thread; creating it on a thread with
     * no Looper throws.
     */
    private static Handler cdkeyHandler = new Handler();

    public Ty_CDKeyTask(USDragonActivity owner, String strcdkey) {
        super(owner, owner);

        this.strcdkey = strcdkey;
        // Marks failures of this request as retryable and cancelable; the two flags are bit values
        // OR'd together.
        errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpGet(USDragonApplication.AppUrl + "/cdkey/verify/" + this.strcdkey);
    }

    @Override
    protected HttpClient getHttpClient() {
        return AndroidHttpClient.newInstance("USDragon");
    }

    @Override
    protected String get503ErrorMessage() {
        return _context.getResources().getString(R.string.error_net_server);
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
    	// The worker thread does no work itself; it only posts to cdkeyHandler, so the owner
    	// callback runs later on the Handler's thread, not on the thread that called onDidTask.
    	Thread resultThread = new Thread(new Runnable() {
            public void run() {
            	cdkeyHandler.post(new Runnable() {
                    public void run() {
                    	onDidTaskBpdy(response, jsonobj);
                    }
                });   
            }
        });
    	resultThread.start();
        
    }
    
    private final void onDidTaskBpdy(HttpResponse response, JSONObject jsonobj) {
        // Exceptions thrown by the owner's callback are caught and printed so they do not
        // propagate into the Handler's Looper.
        try {
            if (_owner instanceof USDragonActivity) {
                  ((USDragonActivity) _owner).onDidCDKey_commandTask(jsonobj);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onError(HttpResponse response, JSONObject jsonobj) {

    }

    @Override
    protected void onReceivedHttp503() {
        if (_owner instanceof USDragonActivity) {
           
        }
    }

	@Override
	protected void connetError() {
		
	}
   
}
