/*
 * Sends a GET to a full item-use URL given by the caller and routes the JSON reply to the quest or
 * boss screen that owns the task. The owner's type picks the error message type in the constructor
 * and the callbacks used for success and failure. Any other owner gets no callback.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class ItemUseTask  extends JSONConnectionTask implements USDragonCommon {
	private static final String TAG = "ItemUseTask";
	/**
	 * The complete request URL, query included, exactly as the caller built it.
	 */
	private String _url = null;

	public ItemUseTask(Context context, Object owner,String url){
		super(context, owner);
		_url = url;
		
		errorBehaviour = JSONERR_RETRYABLE;
		
		// Both screen types get errorMessageType 1; other owners keep whatever value the base task
		// holds.
		if(_owner instanceof QuestActivity.questClass){
			errorMessageType = 1;
		}
		else if(_owner instanceof BossActivity.BossScreen){
			errorMessageType = 1;
		}
	}
	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(_url);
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
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		// The casts are guarded by the instanceof checks, so any other owner gets no callback.
		if(_owner instanceof QuestActivity.questClass){
			((QuestActivity.questClass)_owner).onDidItemUseTask(jsonobj);
		}
		else if(_owner instanceof BossActivity.BossScreen){
			((BossActivity.BossScreen)_owner).onDidItemUseTask(jsonobj);
		}
	}
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
		// Only the quest screen hears about a failure; the boss screen branch does nothing.
		if(_owner instanceof QuestActivity.questClass){
			((QuestActivity.questClass)_owner).onDidErrItemUseTask(jsonobj);
		}
		else if(_owner instanceof BossActivity.BossScreen){
		}
	}
}
