/*
 * Runs the game's main screen: the game server's pages in a WebView framed by the native header,
 * footer and menu, with sounds, popups and the page bridge. Launch loads the opening page and
 * starts a version check; an ok answer leads to the user plugin, whose results arrive through the
 * static onUserActionResult on the activity held in current, and a login success starts the server
 * sign-in. Page links to quests, shares and invitations start tasks instead of opening pages, and
 * the onDid methods take their results. A mission downloads its resources, then opens a battle
 * activity, whose "next" URL is loaded on return.
 */
package net.ty.android.pf.greeapp57501;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.UserDuoKu;
import com.elravik.framework.Wrapper;
import com.ty.android.share.TencentSendMsg;
import com.ty.android.toast.TToast;
import com.ty.youxi.paypanel.GemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.dialog.CustomAlertDialogBuilder;
import net.ty.android.pf.greeapp57501.sound.SoundManager;
import net.ty.android.pf.greeapp57501.task.CommonVariableTask;
import net.ty.android.pf.greeapp57501.task.InviteIDsTask;
import net.ty.android.pf.greeapp57501.task.LoginTask;
import net.ty.android.pf.greeapp57501.task.MissionTask;
import net.ty.android.pf.greeapp57501.task.NoticeTask;
import net.ty.android.pf.greeapp57501.task.ResourceTask;
import net.ty.android.pf.greeapp57501.task.ShareConnectTask;
import net.ty.android.pf.greeapp57501.task.SharedConnectTask;
import net.ty.android.pf.greeapp57501.task.Ty_CDKeyTask;
import net.ty.android.pf.greeapp57501.task.Ty_ElravikLoginTask;
import net.ty.android.pf.greeapp57501.task.VersionCheckTask;
import net.ty.android.pf.greeapp57501.task.client_commandTask;
import net.ty.android.pf.greeapp57501.utils.JavaScriptInterface;
import net.ty.android.pf.greeapp57501.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the game's pages in a WebView under the native header, footer and menu
 * (USDMainViewController), the page bridge window.Android, the sign-in and the start of the
 * native battles. Task and bridge callbacks may come from other threads; view work is posted to
 * the UI thread.
 */
public class USDragonActivity extends Activity implements USDMainViewEventListener, USDragonCommon {

	private static final String TAG = "USDragonActivity";

	/** The page opened before sign-in. */
	private static final String OPENING_URL = "file:///android_asset/opening/opening.html";

	/**
	 * Static, so it still points at the last created activity's WebView after that activity is
	 * gone.
	 */
	public static WebView myWebView = null;
	/** The page that was open when the gem shop was opened from here. */
	public static String preUrl2 = "";
	/** Where downloaded images are kept when gameSave.Resource_path is not 0, with a trailing separator. */
	public static String resPath = null;
	public static String UserAgent = null;
	/** Told by TencentSendMsg (what 2) when a post went through. */
	public static Handler ShareHandler = null;

	/**
	 * The activity that onUserActionResult reports to; set in onCreate and cleared in onDestroy
	 * only while it still points at that activity, so a newer instance keeps its own reference.
	 */
	private static USDragonActivity current = null;

	private USDMainViewController controller;
	private JavaScriptInterface jsInterface;
	private SoundManager soundManager;
	private UserDuoKu userPlugin = null;
	/**
	 * Number of running tasks that asked for the progress dialog; the dialog is shown while this
	 * is above zero.
	 */
	private int progressTaskCount = 0;
	/**
	 * Set by the page through invalidateScrollReload; while false, pulling past the top does
	 * nothing.
	 */
	private boolean scrollReload = false;
	private String localHtmlParam = "";
	/**
	 * The mode of the last mission task, -1 before the first; onResourcesDownloaded uses it to
	 * pick the battle activity and as the request code.
	 */
	private int missionMode = -1;
	/**
	 * Null until the common-variable task answers; the share popup then takes its default text
	 * from share_message.
	 */
	private JSONObject commonVariables = null;
	private PopupWindow popup = null;
	/**
	 * The invite code of an invitation popup; while set, the next successful post is reported as
	 * an invitation rather than a share.
	 */
	private String inviteIds = null;
	/**
	 * Stays empty if the package lookup fails, and is sent that way to the version and command
	 * tasks.
	 */
	private String version = "";

	public static void print(String str) {
		Log.d(TAG, str);
	}

	/** The X-ZENLEDEX-SIGNATURE of a login request, from its DES signature. */
	public static String login_fast_getHash(String signature) {
		return MD5.hexdigit(signature);
	}

	/** The X-ZENLEDEX-SIGNATURE of a quest result body. */
	public static String getQuestResultsHash(JSONObject questResults) {
		return MD5.hexdigit(questResults.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		current = this;
		// Must come before any plugin is made: the user plugin is created later, from the version
		// check answer.
		PluginWrapper.init(this);

		// The save data needs its context before load reads it.
		gameSave._context = this;
		gameSave.load();
		File dir = getExternalFilesDir(null);
		// Without external storage resPath stays null.
		if (dir != null) {
			resPath = dir.getPath() + File.separator;
			new File(resPath).mkdirs();
		}
		soundManager = new SoundManager(this);
		soundManager.loadSESetlist(R.array.sound_effect_list);
		USDragonApplication.setTDChannel(Wrapper.getChannelId());
		CookieSyncManager.createInstance(this);

		setContentView(R.layout.mainview);
		controller = USDMainViewController.getController();
		controller.initControl(this, this);

		myWebView = (WebView) findViewById(R.id.main_webview);
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The game's name is added to the WebView's own agent string, and the result is kept in
		// the static UserAgent too.
		UserAgent = settings.getUserAgentString() + " " + AppName;
		settings.setUserAgentString(UserAgent);
		jsInterface = new JavaScriptInterface(this);
		myWebView.addJavascriptInterface(jsInterface, JavaScriptInterface.objIFName);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onPageLink(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				controller.showReload(false);
				controller.updateHeader();
				jsInterface.execJavascriptEnableHF(view);
				jsInterface.execJavascriptEnableBack(view);
				jsInterface.execJavascriptEnableReload(view);
				jsInterface.execJavascriptSetNotices(view);
				jsInterface.execJavascriptSetQuest(view);
				jsInterface.execJavascriptPreLoad(view);
				jsInterface.execGreeParam(view);
			}
		});
		// Created in onCreate, so it handles its messages on the UI thread.
		ShareHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// A pending invitation is reported once and then dropped; with none pending
					// the post counts as a share and the share callback address is called.
					if (inviteIds != null) {
						new InviteIDsTask(USDragonActivity.this, inviteIds).execute();
						inviteIds = null;
					} else {
						new SharedConnectTask(USDragonActivity.this, USDragonApplication.AppUrl + "/share/callback").execute();
					}
				}
			}
		};

		myWebView.loadUrl(OPENING_URL);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs last, after the opening page is loading; its answer decides whether sign-in starts.
		new VersionCheckTask(this, version, getAndroidID()).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		soundManager.pauseBGM();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resumeBGM();
	}

	@Override
	protected void onDestroy() {
		// The music is stopped before the activity is torn down.
		soundManager.stopBGM();
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	/** Links that start a task instead of a page; false lets the WebView open the page. */
	private boolean onPageLink(String url) {
		// Only links on the game server have its address stripped; for example AppUrl +
		// "/quest/start?id=3" gives "/quest/start?id=3", which starts a mission task in mode 0,
		// while "/share?x=1" matches no case and opens as a page.
		String path = url.startsWith(USDragonApplication.AppUrl) ? url.substring(USDragonApplication.AppUrl.length()) : url;
		if (path.startsWith("/quest/start")) {
			new MissionTask(this, this, url, 0).execute();
		} else if (path.startsWith("/quest_boss/start")) {
			new MissionTask(this, this, url, 1).execute();
		} else if (path.startsWith("/tutorial/start")) {
			new MissionTask(this, this, url, 3).execute();
		} else if (path.equals("/share")) {
			new ShareConnectTask(this, url, 0).execute();
		} else if (path.equals("/invite")) {
			new ShareConnectTask(this, url, 1).execute();
		} else if (path.equals("/invite/message")) {
			new ShareConnectTask(this, url, 2).execute();
		} else {
			return false;
		}
		return true;
	}

	public String getAndroidID() {
		return GreePlatformActivity.androidID;
	}

	/** The version check answers status "ok", or the address of the newer version. */
	public void onDidVersionCheckTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				if ("ok".equals(json.optString("status"))) {
					// The first ok answer creates the user plugin; a later ok only calls login on
					// the one already kept.
					if (userPlugin == null) {
						userPlugin = new UserDuoKu(USDragonActivity.this);
					} else {
						userPlugin.login();
					}
					return;
				}
				final String url = json.optString("url");
				CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(USDragonActivity.this);
				builder.setTitle(getString(R.string.version_error1));
				builder.setMessage(getString(R.string.version_error2));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With no URL in the answer the dialog only closes the app.
						if (url.length() > 0) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						finish();
					}
				});
				builder.create().show();
			}
		});
	}

	/** Results of the platform's user plugin (UserWrapper.onActionResult). */
	public static void onUserActionResult(final InterfaceUser plugin, final int code, final String msg) {
		final USDragonActivity activity = current;
		// With no live activity the result is dropped.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				switch (code) {
				case 0: // init success
				// Logging out goes straight back to login, so the player cannot stay signed out.
				case 7: // logout
					plugin.login();
					break;
				case 2: // login success
					// The server sign-in pairs the distribution channel id with the plugin's user
					// id.
					new Ty_ElravikLoginTask(activity, Wrapper.getChannelId(), plugin.getUserID()).execute();
					break;
				case 1: // init failed
				// Code 8 and any other code fall through with no action.
				case 5: // login failed or cancelled
					activity.showLoginError(plugin, msg);
					break;
				}
			}
		});
	}

	private void showLoginError(final InterfaceUser plugin, String msg) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setTitle(getString(R.string.dialog_title_error));
		builder.setMessage(msg);
		builder.setCancelable(false);
		// Retry asks the same plugin to log in again; cancel closes the app.
		builder.setPositiveButton(getString(R.string.dialog_btn_retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				plugin.login();
			}
		});
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	/** Signs in again with the session cookie, after the server ended the session. */
	public void loginToUSDragon() {
		new LoginTask(this).execute();
	}

	/** The game's top page, after a sign-in; the notices, commands and common variables follow. */
	public void myWebViewTop(String url) {
		myWebView.loadUrl(url);
		new NoticeTask(this, this).execute();
		new client_commandTask(this, gameSave.client_command, version).execute();
		new CommonVariableTask(this).execute();
	}

	public void increaseProgressTask() {
		synchronized (this) {
			// Only the 0 to 1 step shows the dialog and only the 1 to 0 step hides it: two tasks
			// starting give 1 and 2, and the dialog stays up until both have ended; calls must
			// come in pairs.
			if (progressTaskCount++ == 0) {
				controller.showProgressDialog();
			}
		}
	}

	public void decreaseProgressTask() {
		synchronized (this) {
			if (--progressTaskCount == 0) {
				controller.dismissProgressDialog();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never walks the WebView history; it always asks before quitting, and
		// returning true keeps the default handling from running.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setTitle("");
		builder.setMessage(getString(R.string.dialog_message_quit));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
		builder.setCancelable(false);
		builder.create().show();
		return true;
	}

	public void onButtonPushed(int id) {
		switch (id) {
		case USDMainViewController.BTN_MENU:
			controller.showMenu(!controller.isMenuShown());
			break;
		case USDMainViewController.BTN_BACK:
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
			controller.updateHeader();
			break;
		case USDMainViewController.BTN_NEXT:
			if (myWebView.canGoForward()) {
				myWebView.goForward();
			}
			controller.updateHeader();
			break;
		case USDMainViewController.BTN_NOTICE:
			// The list is refreshed from the server only when it is being opened.
			boolean show = !controller.isNoticeListShown();
			controller.showNoticesList(show, 300);
			if (show) {
				new NoticeTask(this, this).execute();
			}
			break;
		case USDMainViewController.BTN_CDKEY:
			controller.showMenu(false);
			showCDKeyPopup();
			break;
		case USDMainViewController.BTN_RECHARGE:
			controller.showMenu(false);
			// The current page is kept so the shop has a page to go back to.
			preUrl2 = myWebView.getUrl();
			startActivity(new Intent(this, GemActivity.class).putExtra("ib1", 1));
			break;
		default:
			// Any other id is an index into URL_ID_TABLE, so a button id outside the table throws
			// here.
			if (controller.isMenuShown()) {
				controller.showMenu(false);
			}
			myWebView.loadUrl(USDragonApplication.AppUrl + getString(USDMainViewController.URL_ID_TABLE[id]));
			break;
		}
	}

	public void onChangeToActivityUrl(String url) {
		controller.showMenu(false);
		myWebView.loadUrl(url);
	}

	public void onDidLayout() {
		controller.showLoadingPic(false, true);
	}

	public void onLoadingPicture(boolean showing) {
		if (!showing) {
			controller.showHeaderAndFooter();
		}
	}

	/** Pulled past the top: reloads the page where the page allows it. */
	public void onScrollMax() {
		// Pulling past the top of a page that has not enabled scroll reload does nothing.
		if (scrollReload) {
			controller.showReload(true);
			myWebView.reload();
		}
	}

	public void playSE(String name) {
		soundManager.playSE(name);
	}

	public void playBGM(String name) {
		soundManager.playBGM(name);
	}

	public void stopBGM() {
		soundManager.stopBGM();
	}

	public void setHFvisibility(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				controller.setHFvisibility(str);
			}
		});
	}

	/** The page asks for no way back: its history is dropped. */
	public void invalidateBackButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				myWebView.clearHistory();
				controller.updateHeader();
			}
		});
	}

	public void invalidateScrollReload(boolean enable) {
		scrollReload = enable;
	}

	public void invalidateSetNotices(final String count) {
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.badge_notice)).setText(count);
				controller.showBadges(true);
				// The badge blinks unless the count is exactly "0".
				controller.blinkNotice(!"0".equals(count));
			}
		});
	}

	public void invalidateSetQuest(final String chapter) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A chapter that is not a whole number makes parseInt throw on the UI thread.
				controller.setQuestButtonNumber(Integer.parseInt(chapter));
			}
		});
	}

	/** Downloads the images of the chapter's missions before they are played. */
	public void invalidatePreLoad(final String chapter) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Mode 4 is the preload mode of the mission task, with the chapter id in the
				// query.
				new MissionTask(USDragonActivity.this, USDragonActivity.this,
						USDragonApplication.AppUrl + "/quest/preload?chapter_id=" + chapter, 4).execute();
			}
		});
	}

	public int getDeviceWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public int getDeviceHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public int getWindowWidth() {
		// The WebView's size, not the screen's; both are 0 before the first layout.
		return myWebView.getWidth();
	}

	public int getWindowHeight() {
		return myWebView.getHeight();
	}

	/** A parameter of the old platform's pages; nothing on this client reads it. */
	public void setGreeParam(String str) {
		print("gree_param:" + str);
	}

	/** Opens a page shipped in assets; the page reads param back through getParams. */
	public void showLocalHtml(final String contents, String param) {
		// Stored before the page loads, so the page can read it as soon as it runs.
		localHtmlParam = param;
		runOnUiThread(new Runnable() {
			public void run() {
				myWebView.loadUrl("file:///android_asset/" + contents);
			}
		});
	}

	public String getLocalHtmlParam() {
		return localHtmlParam;
	}

	public void changeBgmVolume(float volume) {
		// The BGM volume takes effect at once but is only written by setSettingVolume; the SE
		// volume below is kept in memory the same way.
		gameSave.bgm_volume = volume;
		soundManager.changeBGMVolume();
	}

	public void changeSeVolume(float volume) {
		gameSave.se_volume = volume;
	}

	public void setSettingVolume() {
		gameSave.save();
	}

	public void setSettingSoundOn(int sound_on) {
		gameSave.sound_on = sound_on;
		soundManager.changeBGMVolume();
		// Unlike the volumes, the sound switch is saved at once.
		gameSave.save();
	}

	public String getSettingSoundOn() {
		return String.valueOf(gameSave.sound_on);
	}

	/** Drops the WebView cache and the downloaded battle images; answers how many images went. */
	public int clearCache() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread, so the WebView cache may still be cleared after this
				// returns; the count covers files only.
				myWebView.clearCache(true);
			}
		});
		int count = 0;
		// Every file in the app's private files directory is deleted, and only the successful
		// deletions are counted.
		for (String name : fileList()) {
			if (deleteFile(name)) {
				count++;
			}
		}
		return count;
	}

	/** The user's grade on the old platform; nothing on this client reads it. */
	public void setGrade(int grade) {
		print("grade:" + grade);
	}

	public void onDidMissionTask(int mode, boolean flag) {
		missionMode = mode;
		new ResourceTask(this, USDragonApplication.AppUrl, mode).execute();
	}

	public void onResourcesDownloaded(Void result, boolean error, int type) {
		// Type 0 means a network failure; any other type reports missing storage, and no battle
		// starts.
		if (error) {
			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
			builder.setTitle(getString(R.string.dialog_title_error));
			builder.setMessage(getString(type == 0 ? R.string.error_net_notconnected : R.string.error_storagedevice_missing));
			builder.setPositiveButton(getString(R.string.dialog_btn_ok), null);
			builder.create().show();
			return;
		}
		// Set before the battle activity starts.
		gameSave.init_f = true;
		// Mode 1 opens the boss battle; every other mode opens the quest battle.
		Class<?> battle = missionMode == 1 ? BossActivity.class : QuestActivity.class;
		startActivityForResult(new Intent(this, battle), missionMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A battle that returns no data or an empty "next" leaves the current page as it was.
		String next = data == null ? null : data.getStringExtra("next");
		if (next != null && next.length() > 0) {
			myWebView.loadUrl(next);
		}
	}

	/** Fills the notice list: notices[] of title and url. */
	public void ShowNotice(JSONObject json) {
		final JSONArray notices = json.optJSONArray("notices");
		// An answer without notices leaves the list and badge as they were.
		if (notices == null) {
			return;
		}
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < notices.length(); i++) {
			titles.add(notices.optJSONObject(i).optString("title"));
		}
		ListView list = (ListView) findViewById(R.id.notice_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				controller.showNoticesList(false, 300);
				// The click looks up the same array by position, which works because the titles
				// were added in array order.
				myWebView.loadUrl(notices.optJSONObject(position).optString("url"));
			}
		});
		// The list height and the badge both follow the number of notices received.
		controller.setNoticeViewSize(titles.size());
		invalidateSetNotices(String.valueOf(titles.size()));
	}

	/** Runs the commands issued since the last one run (id, command) and remembers the last id. */
	public void onDidclient_commandTask(JSONArray commands) {
		for (int i = 0; i < commands.length(); i++) {
			JSONObject command = commands.optJSONObject(i);
			if ("clear_cache".equals(command.optString("command"))) {
				clearCache();
			}
			// The stored id only grows: with 5 stored and commands 6 and 7 it becomes 7, and a
			// replayed older id leaves it unchanged.
			gameSave.client_command = Math.max(gameSave.client_command, command.optInt("id"));
		}
		// Saved once after the loop, so the ids survive a restart.
		gameSave.save();
	}

	public void onDidCommonVariableTask(JSONObject json) {
		// Kept for the share popup's default text.
		commonVariables = json;
	}

	public void onDidGemNumGetTask(JSONObject json) {
		print("gem:" + json);
	}

	public void onDidBuySomethingFinishTask(JSONObject json) {
		print("buy:" + json);
	}

	/** The share popup with the text to post (message, image_url). */
	public void onDidShareConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				showSharePopup(json);
			}
		});
	}

	/** The same popup for an invitation; once posted, the invitation is reported. */
	public void onDidInviteConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				showSharePopup(json);
				// Set on the UI thread right after the popup appears, so it is in place before any
				// button in it can be pressed.
				inviteIds = json.optString("invite_code");
			}
		});
	}

	/** The invitation text goes to the clipboard. */
	public void onDidmessageCopyConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(json.optString("message"));
				new TToast(USDragonActivity.this, R.id.main_webview, 0).show(json.optString("message"));
			}
		});
	}

	public void onDidSharedConnectTask() {
		runOnUiThread(new Runnable() {
			public void run() {
				new TToast(USDragonActivity.this, R.id.main_webview, 0).show(getString(R.string.showresult_success));
			}
		});
	}

	private void showSharePopup(final JSONObject json) {
		View view = LayoutInflater.from(this).inflate(R.layout.ty_share, null);
		final EditText edit = (EditText) view.findViewById(R.id.share_edit);
		// The server's message wins; without one the common share message is used, or an empty
		// text if common variables have not arrived.
		edit.setText(json.optString("message", commonVariables == null ? "" : commonVariables.optString("share_message")));
		view.findViewById(R.id.share_tencent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes first, then the edited text and the server's image go to the
				// post.
				closePopup();
				new TencentSendMsg(USDragonActivity.this, edit.getText().toString(), json.optString("image_url"));
			}
		});
		view.findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing without posting drops the invitation, so a later post counts as a plain
				// share.
				inviteIds = null;
				closePopup();
			}
		});
		showPopup(view);
	}

	private void showCDKeyPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.ty_cdkey, null);
		final EditText input = (EditText) view.findViewById(R.id.cdkey_input);
		view.findViewById(R.id.cdkey_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The key is sent with surrounding spaces trimmed.
				new Ty_CDKeyTask(USDragonActivity.this, input.getText().toString().trim()).execute();
			}
		});
		view.findViewById(R.id.cdkey_closebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePopup();
			}
		});
		showPopup(view);
	}

	/** The key was taken: the items it gave (items[] as Item reads them). */
	public void onDidCDKey_commandTask(JSONObject json) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray items = json.optJSONArray("items");
		// Missing items leave the grid empty; each row reads as the item name and its count, such
		// as "name x3".
		for (int i = 0; items != null && i < items.length(); i++) {
			Item item = new Item(items.optJSONObject(i));
			Map<String, String> row = new HashMap<String, String>();
			row.put("text", item.info.name + " x" + item.quantity);
			rows.add(row);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.ty_cdkey_finish, null);
		((GridView) view.findViewById(R.id.cdkey_gridview)).setAdapter(new SimpleAdapter(this, rows,
				R.layout.ty_cdkey_griditem, new String[] { "text" }, new int[] { R.id.cdkey_Itemtext }));
		view.findViewById(R.id.cdkey_finish_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePopup();
			}
		});
		// The key input popup is closed before the result replaces it.
		closePopup();
		showPopup(view);
	}

	/** The key was refused: the server's message, in the CD key popup. */
	public void popupError(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				// With no popup open, such as after it was closed, the error is not shown.
				if (popup == null) {
					return;
				}
				TextView error = (TextView) popup.getContentView().findViewById(R.id.cdkey_error);
				// A null answer, or one without a message, shows the generic network error.
				error.setText(json == null ? getString(R.string.error_net_unknown) : json.optString("message", getString(R.string.error_net_unknown)));
				error.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showPopup(View view) {
		// The popup fills the screen and takes focus; the field always points at the last popup
		// shown.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.showAtLocation(myWebView, Gravity.CENTER, 0, 0);
	}

	private void closePopup() {
		if (popup != null) {
			popup.dismiss();
			// Cleared so that closePopup and popupError do nothing until a new popup is shown.
			popup = null;
		}
	}
}
