/*
 * Shows a full-screen list of gem packs, starts a channel payment when one is bought, and sends
 * the game's web view back to its shop page afterwards. onCreate sizes the list for the layout
 * chosen by the "ib1" extra, shows a two-second loading dialog and starts the list task.
 * onDidPaymentListTask fills the adapter from the server's JSON, and onPanymentBuy hands an order
 * to the native pay call. Static fields (orderid, ask_channel, mActivity, flag_gem) carry state
 * between the instance and the static pay-result methods.
 */
package com.ty.youxi.paypanel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravik.framework.Wrapper;
import com.elravik.sample.wrapper;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;
import net.ty.android.pf.greeapp57501.task.Ty_PaypanelListTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GemActivity extends Activity implements USDragonCommon {
	@SuppressWarnings("unused")
	private static final String TAG = "GemActivity";
	private static Handler paymentListTaskHandler = new Handler();
	/**
	 * Used by the static pay-result methods to move the delayed web-view navigation off the Timer
	 * thread.
	 */
	static Handler dukuHandler = new Handler();// 为了像素模拟器的渠道id000215单独作
	List<Gem> listGems = new ArrayList<Gem>();
	private Button btn_back;
	private ListView search_result_list;
	private TextView not_search_result;
	private GemListAdapter gemListAdapter;
	private RelativeLayout line;
	private Context _context;
	private Ty_PaypanelListTask _paymentlist = null;
	/**
	 * Static so paySuccessInAndroid can report the last order started by onPanymentBuy.
	 */
	private static String orderid;
	public static String notify_url;
	public static String ask_channel=null;
	/**
	 * True from onCreate until onDestroy or a back navigation from BackGemActivity.
	 */
	public static boolean flag_gem=false;
	/**
	 * The most recently created instance, which the static pay-result methods finish.
	 */
	private static GemActivity mActivity = null;
	/**
	 * Reused for every purchase; it always holds the single same key and value.
	 */
	Map<String,Object> map = new HashMap<String,Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper.nativeHideToolBar();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ty_paypanel);
		_context = this;
		mActivity = this;
		GemActivity.flag_gem=true;
		//判断横竖屏布局
		changeBg();
		init();
		//获取渠道id
		ask_channel=Wrapper.getChannelId();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		not_search_result = (TextView) findViewById(R.id.not_search_result);
		btn_back.setOnClickListener(listener);
		loadGemList(true);
	}

	/**
	 * With refresh false, nothing happens once an adapter exists.
	 */
	public void loadGemList(boolean refresh) {
		if (gemListAdapter == null || refresh) {
			loadDialog();// Loading窗口
			PaymentShowLoading();// 加载Loading后的数据
		}
	}

	private void PaymentShowLoading() {
		// Posting defers creating and running the task to a later message on the handler's looper.
		paymentListTaskHandler.post(new Runnable() {
			public void run() {
				_paymentlist = new Ty_PaypanelListTask(_context);
				_paymentlist.execute();
			}
		});
	}

	// 加载Progress窗口
	private void loadDialog() {
		final ProgressDialog initDialog = ProgressDialog.show(_context, "",
				this.getResources().getString(R.string.dailog_line));
		// The dialog closes after 2000 ms whether or not the list has arrived.
		Timer timer = new Timer();

		TimerTask timertask = new TimerTask() {

			@Override
			public void run() {
				if (initDialog != null && initDialog.isShowing()) {
					initDialog.dismiss();
				}
			}
		};
		timer.schedule(timertask, 2000);
	}

	private LayoutAnimationController listAnimLayout() {
		// Each row fades from transparent to opaque over 400 ms, starting 250 ms after its turn.
		Animation ani = new AlphaAnimation(0.0f, 1.0f);
		ani.setDuration(400);
		ani.setStartOffset(250);
		LayoutAnimationController anim = new LayoutAnimationController(ani);
		return anim;
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls stay
		// paired.
		TalkingDataGA.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		GemActivity.flag_gem=false;
	}

	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * A null result shows the empty-list text; so does a parse failure, which leaves whatever
	 * items were added so far.
	 */
	public void onDidPaymentListTask(JSONObject jsonobj) {
		if (jsonobj != null) {
			search_result_list.setVisibility(View.VISIBLE);
			try {
				GemActivity.notify_url = jsonobj.getString("notify_url");
				JSONArray info = jsonobj.getJSONArray("items");
				int info_length = info.length();
				// Walks the items from last to first, so listGems holds them in reverse JSON
				// order.
				for (int i = info_length - 1; i >= 0; i--) {
					Gem gem = new Gem();
					JSONObject json = info.getJSONObject(i);
					int id = json.getInt("id");
					String name = json.getString("name");
					int price = json.getInt("price");
					String image_url = json.getString("image_url");
					gem.setId(id);
					gem.setName(name);
					gem.setPrice(price);
					// image_url is relative; for example "/img/a.png" becomes AppUrl +
					// "/img/a.png".
					gem.setImgUrl(USDragonApplication.AppUrl + image_url);
					listGems.add(gem);
				}
				// The adapter is created once and reused; later loads only reset its list.
				if (gemListAdapter == null) {
					gemListAdapter = new GemListAdapter(_context,
							search_result_list);
				}
				gemListAdapter.setListApp(listGems);
				search_result_list.setLayoutAnimation(listAnimLayout());
				search_result_list.setAdapter(gemListAdapter);
			} catch (Exception e) {
				paymentError();
			}
		} else {
			paymentError();
		}
	}

	public void paymentError() {
		not_search_result.setVisibility(View.VISIBLE);

	}

	/**
	 * Starts the channel payment for an order the server has created; any missing field ends it
	 * as a failed payment before anything is sent.
	 */
	public void onPanymentBuy(JSONObject jsonobj) {
		if (jsonobj != null) {
			try {
				orderid = jsonobj.getString("order_id");
				String productId = jsonobj.getString("product_id");
				// The name loses every "%" and its outer spaces, e.g. " 60%宝石礼包 " becomes
				// "60宝石礼包".
				String name = StringFilter(jsonobj.getString("name"));
				int StrPrice = jsonobj.getInt("price");
				int StrGem = jsonobj.getInt("gem");
				String description = jsonobj.getString("description");
				String sdkname = Wrapper.getChannelId();
				// Keeps the text up to and including the two characters "宝石", or the whole name
				// when they are absent.
				String re_name=name.indexOf("宝石")<0?name:name.substring(0,name.indexOf("宝石")+2);
				JSONObject info = jsonobj.getJSONObject("info");
				int user_level = info.getInt("user_level");
				int user_id=info.getInt("user_id");
				String ch_elravik=USDragonApplication.getTDChannel();
				// Records the charge request before the native pay call, under the same order id
				// that paySuccessInAndroid later reports.
				TDGAVirtualCurrency.onChargeRequest(orderid,re_name,StrPrice,"CNY", StrGem,ch_elravik);
				map.put("购买", "支付渠道");
				wrapper.nativeElravikPay(orderid, productId, re_name, Integer.toString(StrPrice),
						description, sdkname, Integer.toString(StrGem),
						Integer.toString(user_level), Integer.toString(user_id));
				TalkingDataGA.onEvent("支付", map);	
			} catch (Exception e) {
				// Any missing or mistyped field lands here, and only channel 000215 reacts to the
				// failure.
				payFailInAndroid();
			}
		}
	}

	public static String StringFilter(String str) throws PatternSyntaxException {
		// 去掉所有 % 字符
		String regEx = "%";
		// The pattern is compiled again on every call; a null str fails at matcher.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	public void BackGemActivity(){
		Intent intent = getIntent();        
		Bundle bundle = intent.getExtras();  
		// Same "ib1" extra as changeBg: 1 selects the web-view return path, 2 only closes, and any
		// other value does nothing.
		int path = bundle.getInt("ib1"); 
		switch (path) {
		case 1:
			// When the web view has no history, the activity stays open.
			if(USDragonActivity.myWebView.canGoBack()){
				GemActivity.this.finish();
				GemActivity.flag_gem=false;
				// A "/shops" page is reloaded, a purchase URL is replaced by the shop page, and
				// anything else goes back one step.
				if(USDragonActivity.preUrl2.endsWith("/shops")){
					USDragonActivity.myWebView.loadUrl(USDragonActivity.preUrl2);
				}else if(USDragonActivity.preUrl2.indexOf(USDragonApplication.AppUrl + "/shop/purchase?") != -1){
					USDragonActivity.myWebView.loadUrl(USDragonApplication.AppUrl + "/shop");
				}else{
					USDragonActivity.myWebView.goBack();
				}
			}
			break;
		case 2:
			GemActivity.this.finish();
			GemActivity.flag_gem=false;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity before BackGemActivity also runs its
		// web-view navigation.
		super.onBackPressed();
		BackGemActivity();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				BackGemActivity();
				break;

			default:
				break;
			}
		}

	};
	
	protected void changeBg() {
		Intent intent = getIntent();        
		Bundle bundle = intent.getExtras();  
		int path = bundle.getInt("ib1");  
		// path: 1-竖  2-横
		switch(path){
			case 1:
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				search_result_list = (ListView) findViewById(R.id.search_result_list);
				// Width is the screen minus 20 px and height is half the screen, e.g. 720x1280
				// gives 700x640.
				int width = screenWidth - 20 ;
				int height = screenHeight*4/8;
				ViewGroup.LayoutParams para1;
				para1 = search_result_list.getLayoutParams();
				para1.width = width;
				para1.height = height;
				search_result_list.setLayoutParams(para1);
				break;
			case 2:
				DisplayMetrics dm2 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm2);
				int screenWidth2 = dm2.widthPixels;
				int screenHeight2 = dm2.heightPixels;
				line = (RelativeLayout)findViewById(R.id.line);
				// Only the landscape layout swaps the background of the "line" container.
				line.setBackgroundResource(R.drawable.warpay_bg1);
				search_result_list = (ListView) findViewById(R.id.search_result_list);
				int width2 = screenWidth2 - 20;
				int height2 = screenHeight2*4/8;
				ViewGroup.LayoutParams para2;
				para2 = search_result_list.getLayoutParams();
				para2.width = width2;
				para2.height = height2;
				search_result_list.setLayoutParams(para2);
				break;
			default:
				break;
		}
	}
		
	public static void payFailInAndroid() {
		// Does nothing until onCreate has set ask_channel, and for every other channel.
		if("000215".equals(ask_channel)){
			// The activity closes at once; the web view moves a second later.
			mActivity.finish();
			Timer m_timer = new Timer();
			TimerTask m_timerTask = new TimerTask() {

			@Override
			public void run(){
				// The Timer runs on its own thread, so the web-view call is posted to dukuHandler.
				dukuHandler.post(new Runnable() {
					public void run() {
						Back_duku();
					}
				});
				}
			};
			m_timer.schedule(m_timerTask, 1000);
		}
	}
	
	/**
	 * Same navigation as case 1 of BackGemActivity, but without checking canGoBack.
	 */
	public static void Back_duku(){
		if(USDragonActivity.preUrl2.endsWith("/shops")){
			USDragonActivity.myWebView.loadUrl(USDragonActivity.preUrl2);
		}else if(USDragonActivity.preUrl2.indexOf(USDragonApplication.AppUrl + "/shop/purchase?") != -1){
			USDragonActivity.myWebView.loadUrl(USDragonApplication.AppUrl + "/shop");
		}else{
			USDragonActivity.myWebView.goBack();
		}
	}
	
	public static void paySuccessInAndroid() {
		// Reported for every channel, before the 000215-only close and navigation.
		TDGAVirtualCurrency.onChargeSuccess(orderid);
		if("000215".equals(ask_channel)){
			mActivity.finish();
			Timer m_timer = new Timer();
			TimerTask m_timerTask = new TimerTask() {

			@Override
			public void run(){
				dukuHandler.post(new Runnable() {
					public void run() {
						Back_duku();
					}
				});
				}
			};
			m_timer.schedule(m_timerTask, 1000);
		}
	}
	
	public static void payCancelInAndroid() {
		
	}
}
