/*
 * Logs a user in for a given SDK channel and user id. It signs a query-style string of device and
 * account fields with DES-CBC, then posts the signature as JSON to /login.json with a hash of it
 * in a header. On the reply it records the login in SharedPreferences and rebuilds the session
 * cookie from the Set-Cookie headers. That cookie goes into both the WebView CookieManager and
 * USDragonApplication.cookiestr, which the other tasks send as their Cookie header. It then
 * updates the TDGAAccount account and opens the returned url in the owner's web view, all on a
 * static Handler's thread.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elravik.sample.wrapper;
import com.tendcloud.tenddata.TDGAAccount;
import com.ty.android.des.DESCBC;

import java.util.Locale;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Ty_ElravikLoginTask  extends JSONConnectionTask implements USDragonCommon{

    private static final String TAG="Ty_ElravikLoginTask";
    private Context mContext;
    private String mChannel;
    private String mUserid;
    
    /**
     * Bound at class initialization to the Looper of the initializing thread; onDidTaskBpdy runs
     * there.
     */
    private static Handler elravikLoginHandler = new Handler();

    public Ty_ElravikLoginTask(USDragonActivity owner, String _strChannel, String _strUserid) {
        super(owner, owner);
        
        mContext = owner;
        mChannel = _strChannel;
        mUserid = _strUserid;
        // Retryable and cancelable error flags combined as bits.
        errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
    }

    @Override
    protected HttpRequestBase getRequest() {
        return new HttpPost(USDragonApplication.AppUrl + "/login.json");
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
        String signature = null;
        String ty_platform = "android";
        // Locale.toString joins language and country with an underscore, e.g. en_US, or gives only
        // the language when no country is set.
        String ty_country_code = Locale.getDefault().toString();
        String ty_channel = "elravik";
        String ty_sdkname = mChannel;
        // The constructor only accepts a USDragonActivity owner, so this cast holds for tasks
        // built through it.
        String ty_openUDID = ((USDragonActivity) _owner).getAndroidID();
        String ty_userid = mUserid;
        
        
        // Fields are joined in a fixed order, e.g. sdkname foo and user 42 on an en_US device give
        // platform=android&country_code=en_US&channel=elravik&sdkname=foo&openUDID=<android
        // id>&platform_user_id=42.
        String strDes = "platform=" + ty_platform +"&country_code=" + ty_country_code +"&channel=" + ty_channel + "&sdkname=" + ty_sdkname + "&openUDID=" + ty_openUDID + "&platform_user_id=" + ty_userid; 
       
		String Key = "YOUR_DES_KEY";
		try {
			// If encoding throws, the exception is only printed and signature stays null.
			signature = DESCBC.encode(Key, strDes);
			
			// The decoded result is not used; if this throws, signature already holds the encoded
			// value and is still sent.
			DESCBC.decodeValue(Key, signature);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

            // A null signature makes put remove the key, so a failed encoding sends the body {}.
            jsonobj.put("signature",signature);
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        // Any failure from here on is only printed and the method still returns true, so the
        // request may go out without some of these headers or the body.
        try {
        // header

            String haseCode = USDragonActivity.login_fast_getHash(signature);


            request.setHeader("Cookie", USDragonApplication.cookiestr);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json;charset=UTF-8");
            // Carries the hash that login_fast_getHash computes from the signature, alongside the
            // signature itself in the body.
            request.setHeader("X-ZENLEDEX-SIGNATURE",haseCode);
             // put_body

            StringEntity entity = new StringEntity(jsonobj.toString(), "UTF-8");
            ((HttpPost) request).setEntity(entity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    @Override
    protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {
    	// Only posts onto elravikLoginHandler; all reply handling happens in onDidTaskBpdy on that
    	// Handler's thread.
    	Thread LoginTaskThread = new Thread(new Runnable() {
            public void run() {
            	elravikLoginHandler.post(new Runnable() {
                    public void run() {
                    	onDidTaskBpdy(response, jsonobj);
                   
                    }
                });   
            }
            
        });
    	LoginTaskThread.start();

    }
    private final void onDidTaskBpdy(HttpResponse response, JSONObject jsonobj) {
    	
        // Runs first so that, on HTTP 200, the login flag and id are already saved when the
        // SharedPreferences check below reads them.
        onLoginResponse(response, jsonobj);
        // Cookie
        String cookie = "";
        Header[] headersoll = response.getAllHeaders();
        for(Header h : headersoll)
        {
            // Matches any header whose name contains Set-Cookie and keeps only the part before the
            // first semicolon; e.g. a=1; Path=/ and b=2; HttpOnly build a=1; b=2. A value with no
            // semicolon or starting with one (index -1 or 0) is skipped.
            if(h.getName().indexOf("Set-Cookie") != -1)
            {
                int index = h.getValue().indexOf(";");
                if(index > 0)
                {
                    String set = h.getValue().substring(0, index);
                    // The == check compares references and is true only while cookie is still the
                    // initial literal, so a separator is added before every pair after the first.
                    cookie += (cookie == "" ? "" : "; ");
                    cookie += set;
                }
            }
        }
        
        // Pushes the rebuilt cookie into the WebView cookie store for AppUrl and syncs it, so the
        // web view uses the same session as these HTTP tasks.
        CookieManager.getInstance().setCookie(USDragonApplication.AppUrl, cookie);
        CookieSyncManager.getInstance().sync();
        
        // Replaces the global cookie string even when no Set-Cookie header matched, in which case
        // it becomes empty.
        USDragonApplication.cookiestr = cookie;
        
        
        try {
        if (_owner instanceof USDragonActivity) {
            // url
            String nextUrl = jsonobj.getString("url");
            SharedPreferences share = mContext.getSharedPreferences(SHARE_LOGIN_TAG, 0);
            if(share.getBoolean(SHARE_LOGIN_FLAG, false)) {
                //TalkingData
                String ty_loginid = share.getString(SHARE_LOGIN_ID, "");
                // Read only when the login flag is set; a missing level aborts the rest of the
                // block, including navigation.
                int roleLevel = jsonobj.getInt("level");
                TDGAAccount account = TDGAAccount.setAccount(ty_loginid);
                account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                account.setLevel(roleLevel);
            }
            
            ((USDragonActivity) this._owner).myWebViewTop(nextUrl);
            wrapper.nativeShowToolBar();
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
        // Closes the owning activity when the server answers 503.
        if (_owner instanceof USDragonActivity) {
            ((USDragonActivity) this._owner).finish();
        }
    }
    
    private static final String SHARE_LOGIN_TAG="MAP_SHARE_LOGIN_TAG";
    private static final String SHARE_LOGIN_FLAG="MAP_LOGIN_FLAG";
    private static final String SHARE_LOGIN_ID="MAP_LOGIN_ID";
    
    private void onLoginResponse(HttpResponse response, JSONObject jsonobj){
        
        // Only a 200 reply records the login; other statuses leave any stored flag and id as they
        // were.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                if (_owner instanceof USDragonActivity) {
                    this.ShareLogin(mUserid);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void ShareLogin(String id){
        // Mode 0 is Context.MODE_PRIVATE; the id and the flag are written in two separate commits,
        // the id first.
        SharedPreferences share = mContext.getSharedPreferences(SHARE_LOGIN_TAG, 0);
        share.edit().putString(SHARE_LOGIN_ID, id).commit();
        share.edit().putBoolean(SHARE_LOGIN_FLAG, true).commit();
    }
   
}
