/*
 * Drives the main screen through the Host rule. Each test either starts StartActivity or calls
 * host.signIn, lets queued work run with host.run(n) or host.until, and then checks views of
 * USDragonActivity, the URL of the static USDragonActivity.myWebView and the shared
 * USDMainViewController. Pages come from host.server and are fetched by HostWebView, which keeps
 * the history and replays the page's meta-tag scans. That lets navigation, the reload tag and the
 * window.Android bridge be asserted without a real browser.
 */
package net.ty.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.ty.android.pf.greeapp57501.view.FixedDispAspectLayout;
import net.ty.android.pf.greeapp57501.view.USDMaskView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Reads the static field at each call rather than caching it. HostWebView answers getUrl from
	 * its own history list, so the URL changes as soon as loadUrl, goBack or goForward runs,
	 * before onPageStarted and onPageFinished are posted to the main looper.
	 */
	private String page() {
		return USDragonActivity.myWebView.getUrl();
	}

	@Test
	public void launchShowsTheSplashThePlatformScreenAndTheMainLayout() {
		host.start(StartActivity.class);
		// After the splash's 1300 the platform screen is on top, and 1100 more reach the main
		// activity.
		host.run(1300);
		assertTrue(host.top() instanceof GreePlatformActivity);
		host.run(1100);
		USDragonActivity main = host.top(USDragonActivity.class);
		assertNotNull(main.findViewById(R.id.main_viewport));
		assertTrue(USDragonActivity.myWebView instanceof ovWebView);
		// hidden with a fade, the loading picture stays until the fade ends
		USDMainViewController.getController().showLoadingPic(true, false);
		USDMainViewController.getController().showLoadingPic(false, true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading_view).getVisibility());
		host.run(1000);
		assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void anOldVersionIsRefusedWithTheUpdateDialog() {
		// A minimum of 2.0 is one the app's version does not meet, as the version_error1 title
		// shows, so launch stops at the update dialog instead of reaching the main screen.
		host.server.setMinVersion("2.0");
		host.start(StartActivity.class);
		assertTrue(host.until(() -> Host.dialog() != null));
		AlertDialog dialog = Host.dialog();
		assertEquals(host.top().getString(R.string.version_error1), shadowOf(dialog).getTitle());
		// Confirming the update dialog must leave no activity on top, so the app quits rather than
		// going on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() == null));
	}

	@Test
	public void withoutServerTheNetworkErrorShowsAndTheButtonsHideThemselvesUntilARetrySignsIn() {
		// With the server stopped the sign-in request fails, and the main activity shows the
		// not-connected error over the opening page from the app's assets.
		host.server.stop();
		host.start(StartActivity.class);
		assertTrue(host.until(() -> Host.dialog() != null));
		USDragonActivity main = host.top(USDragonActivity.class);
		assertEquals(main.getString(R.string.error_net_notconnected), shadowOf(Host.dialog()).getMessage());
		// not signed in: the menu and quest buttons hide themselves, the others do nothing
		main.findViewById(R.id.header_menu).performClick();
		main.findViewById(R.id.footer_button_quest).performClick();
		main.findViewById(R.id.menu_button_mypage).performClick();
		// Lets the click handlers' posted work run before visibility is read; mypage does not
		// leave the local opening page while nobody is signed in.
		host.run(100);
		assertEquals(View.GONE, main.findViewById(R.id.header_menu).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.footer_button_quest).getVisibility());
		assertEquals("file:///android_asset/opening/opening.html", page());
		// The server must be back before retry is tapped, because the retry signs in again and, on
		// success, loads /top from host.server.
		host.server.restart();
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> (host.server.url() + "/top").equals(page())));
	}

	@Test
	public void theButtonsOpenTheirPagesAndTheMenuSlides() {
		USDragonActivity main = host.signIn();
		// Each button's page is reached after 500, and header_back and header_next step through
		// HostWebView's history list: back from /quest returns to /mypage, next returns to /quest.
		main.findViewById(R.id.menu_button_mypage).performClick();
		host.run(500);
		assertEquals(host.server.url() + "/mypage", page());
		main.findViewById(R.id.footer_button_quest).performClick();
		host.run(500);
		assertEquals(host.server.url() + "/quest", page());
		main.findViewById(R.id.header_back).performClick();
		host.run(500);
		assertEquals(host.server.url() + "/mypage", page());
		main.findViewById(R.id.header_next).performClick();
		host.run(500);
		assertEquals(host.server.url() + "/quest", page());

		USDMainViewController controller = USDMainViewController.getController();
		// Opening the menu also loads /mystatus into the separate showWV WebView, which
		// HostWebView shadows too.
		main.findViewById(R.id.header_menu).performClick();
		host.run(1000);
		assertTrue(controller.isMenuShown());
		assertTrue(Host.browser((android.webkit.WebView) main.findViewById(R.id.showWV)).getUrl().endsWith("/mystatus"));
		// a link of the status view opens in the main WebView and closes the menu
		Host.browser((android.webkit.WebView) main.findViewById(R.id.showWV)).click(host.server.url() + "/user_card");
		host.run(1000);
		assertEquals(host.server.url() + "/user_card", page());
		assertFalse(controller.isMenuShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_back).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_next).getVisibility());
		// after the menu's fade out, an unfaded mask shows opaque
		USDMaskView mask = (USDMaskView) main.findViewById(R.id.main_menu_mask);
		// With 0 as the second argument no animation is attached, so getAnimation stays null.
		mask.mask(true, 0);
		assertNull(mask.getAnimation());
		mask.mask(false, 0);

		// a long press on the menu button hides the header and footer, the back button brings them back
		main.findViewById(R.id.header_menu).performLongClick();
		host.run(1500);
		assertTrue(controller.isHideHeader());
		// back_button is shown only while the header is hidden and goes back to GONE once it
		// returns.
		assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
		main.findViewById(R.id.back_button).performClick();
		host.run(1500);
		assertFalse(controller.isHideHeader());
		assertEquals(View.GONE, main.findViewById(R.id.back_button).getVisibility());
	}

	@Test
	public void theViewportScalesSizesAndTextOnceEvenWhenRefittedAndKeepsMatchParent() {
		// The 1.5 font scale must not be applied on top of the zoom: text set as 10 px reads 20 at
		// zoom 2, not 30.
		RuntimeEnvironment.setFontScale(1.5f);
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(context);
		FixedDispAspectLayout viewport = new FixedDispAspectLayout(context, null);
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
		viewport.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
		root.addView(viewport, new FrameLayout.LayoutParams(320, 480));
		// The root is laid out at 640x960 while the viewport asks for 320x480 content, so the fit
		// zoom is 640/320 = 2.
		root.layout(0, 0, 640, 960);
		// setFocusableInTouchMode(true) lets requestFocus succeed while the device is in touch
		// mode.
		viewport.setFocusableInTouchMode(true);
		assertTrue(viewport.requestFocus());
		viewport.setViewportSize(320, 480); // zoom 2
		assertEquals(20, text.getTextSize(), 0.01);
		// Refitting to 160x240 gives zoom 640/160 = 4, and sizes are scaled from the originals:
		// height 20×4 = 80 and text 10×4 = 40, not 160 and 80 as they would be if zoom 4 were
		// applied to the zoom-2 values. MATCH_PARENT is kept rather than multiplied.
		viewport.setViewportSize(160, 240); // zoom 4
		assertEquals(4, viewport.getZoomForFitToScreen(), 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, text.getLayoutParams().width);
		assertEquals(80, text.getLayoutParams().height);
		assertEquals(40, text.getTextSize(), 0.01);
	}

	@Test
	public void pullingPastTheTopReloadsOnlyPagesThatAllowIt() {
		USDragonActivity main = host.signIn();
		HostWebView browser = Host.browser(USDragonActivity.myWebView);
		// onScrollMax is the pull past the top; the reload view shows only when the current page
		// carries the RELOAD tag that the app's injected scan reads.
		main.onScrollMax(); // /top has no RELOAD tag
		assertEquals(View.GONE, main.findViewById(R.id.reload).getVisibility());
		browser.click(host.server.url() + "/mypage"); // RELOAD TRUE
		host.run(500);
		main.onScrollMax();
		assertEquals(View.VISIBLE, main.findViewById(R.id.reload).getVisibility());
		// The reload view shows only briefly and is hidden again after 500 more.
		host.run(500);
		assertEquals(View.GONE, main.findViewById(R.id.reload).getVisibility());
	}

	@Test
	public void thePageBridgeReachesTheScreenTheSoundAndTheSettings() {
		USDragonActivity main = host.signIn();
		HostWebView browser = Host.browser(USDragonActivity.myWebView);
		browser.click(host.server.url() + "/mypage");
		host.run(2000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_menu).getVisibility());
		// callBridge runs each call on its own JavaBridge thread and joins it, so the bridge
		// method has returned, but the header changes only appear after host.run.
		browser.callBridge("hideMenu");
		host.run(1500);
		assertTrue(USDMainViewController.getController().isHideHeaderByServer());
		assertEquals(View.GONE, main.findViewById(R.id.header_menu).getVisibility());

		browser.callBridge("setNoticeData", "3");
		// The quest count 5 picks the footer drawable footer_button_states_quest_05.
		browser.callBridge("setQuestData", "5");
		host.run(100);
		assertEquals("3", ((TextView) main.findViewById(R.id.badge_notice)).getText().toString());
		assertEquals(R.drawable.footer_button_states_quest_05,
				shadowOf(((android.widget.ImageButton) main.findViewById(R.id.footer_button_quest)).getDrawable()).getCreatedFromResId());

		// The sound setting goes in as an int, but getSettingSoundOn answers the String "0", and
		// the value is also stored in the "pref" preferences under sound_on.
		browser.callBridge("setSettingSoundOn", 0);
		assertEquals("0", browser.callBridge("getSettingSoundOn"));
		assertEquals(0, main.getSharedPreferences("pref", 0).getInt("sound_on", 1));
		browser.callBridge("setSettingSoundOn", 1);
		// changeBgmVolume alone is not checked; the 0.5 is expected under bgm_volume once
		// setSettingVolume has run.
		browser.callBridge("changeBgmVolume", 0.5f);
		browser.callBridge("setSettingVolume");
		assertEquals(0.5f, main.getSharedPreferences("pref", 0).getFloat("bgm_volume", 1), 0);

		// showLocalHtml opens an asset page and keeps its second argument for getParams to return.
		browser.callBridge("showLocalHtml", "opening/opening.html", "from the page");
		host.run(100);
		assertEquals("file:///android_asset/opening/opening.html", page());
		assertEquals("from the page", browser.callBridge("getParams"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		USDragonActivity main = host.signIn();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = Host.dialog();
		assertEquals(main.getString(R.string.dialog_message_quit), shadowOf(dialog).getMessage());
		// Cancelling the quit dialog must leave the activity running; only the positive button
		// ends the app.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() == null));
	}
}
