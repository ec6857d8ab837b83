/*
 * Tests the gem shop that the header menu's recharge button opens over the main screen. shopFrom
 * opens a page, opens the shop and lays out its list so that rows exist. buy presses a row's
 * button, waits for the main activity to return to the top, and then waits past the shop's delayed
 * page change. The tests check the resulting page path, the gems on the status page, and the
 * server's refusal dialog. DkPlatform.setPaidForTest chooses whether the billing plugin reports a
 * payment.
 */
package com.ty.youxi.paypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.duoku.platform.DkPlatform;

import net.ty.android.pf.greeapp57501.Host;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gem shop as the main screen's recharge button opens it: the server's list, an order, the
 * payment through the billing plugin and the shop's way back to the main screen's page.
 */
@RunWith(RobolectricTestRunner.class)
public class GemActivityTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void signIn() {
		host.signIn();
	}

	@After
	public void stop() {
		// The paid flag is static, so it is reset here to keep a paid test from affecting the next
		// one.
		DkPlatform.setPaidForTest(false);
	}

	/** Opens the page, then the shop from the menu, and waits for its list. */
	private ListView shopFrom(String page) {
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + page);
		host.run(500);
		// The menu and then its recharge button each get half a second of app clock to respond.
		Host.click(host.top().findViewById(R.id.header_menu));
		host.run(500);
		Host.click(host.top().findViewById(R.id.menu_button_recharge));
		assertTrue(host.until(() -> host.top() instanceof GemActivity));
		ListView list = (ListView) host.top().findViewById(R.id.search_result_list);
		// The adapter is set only once the server's list has arrived.
		assertTrue(host.until(() -> list.getAdapter() != null));
		// Nothing lays the list out on its own; measuring it and laying it out at 480x800 creates
		// the row views that getChildAt returns.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String text(ListView list, int row, int id) {
		// row is a child index, which matches the adapter position only while the list sits at its
		// top, as it does after layout.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void buy(ListView list, int row) {
		Host.click(list.getChildAt(row).findViewById(R.id.gam_buy_button));
		// The main activity on top means the shop finished and Host's settle step ended it.
		assertTrue(host.until(() -> host.top() instanceof USDragonActivity));
		// the shop moves the page a second later
		long end = System.currentTimeMillis() + 1200;
		// until advances the app's clock between checks, so the delayed page change runs within
		// these 1.2 seconds of real time.
		host.until(() -> System.currentTimeMillis() > end);
	}

	private String page() {
		// The server's URL prefix is cut off, so server.url() + "/top" becomes "/top".
		return USDragonActivity.myWebView.getUrl().substring(host.server.url().length());
	}

	@Test
	public void anUnpaidOrderClosesTheShopGoesBackAndGrantsNoGem() {
		ListView list = shopFrom("/mypage");
		assertEquals(4, list.getAdapter().getCount());
		// the server's items, last first
		assertEquals("1980宝石", text(list, 0, R.id.gam_name));
		assertEquals("198 元", text(list, 0, R.id.gem_button_text));
		assertEquals("60宝石", text(list, 3, R.id.gam_name));
		buy(list, 3);
		// An unpaid order moves the page to /top, not back to /mypage where the shop was opened.
		assertEquals("/top", page());
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + "/mypage");
		assertTrue(Host.browser(USDragonActivity.myWebView).html().contains("gems 300,"));
	}

	@Test
	public void aPaidOrderClosesTheShopAndReloadsTheShopsPage() {
		DkPlatform.setPaidForTest(true);
		ListView list = shopFrom("/shops");
		buy(list, 0);
		assertEquals("/shops", page());
		USDragonActivity.myWebView.goBack();
		// Going back still shows /shops, so the entry before the reloaded page is /shops as well.
		assertEquals("/shops", page());
	}

	@Test
	public void closingTheShopFromAPurchasePageOpensTheItemShop() {
		// Opened from a purchase page, the shop's back button leads to /shop instead of that page.
		shopFrom("/shop/purchase?utf8=%E2%9C%93&menu_id=2");
		Host.click(host.top().findViewById(R.id.btn_back));
		assertTrue(host.until(() -> host.top() instanceof USDragonActivity));
		assertEquals("/shop", page());
	}

	@Test
	public void aRefusedOrderShowsTheServersMessageAndClosesTheShop() {
		ListView list = shopFrom("/mypage");
		// An unknown session cookie makes the server refuse the order; Host clears this static
		// before the next test.
		USDragonApplication.cookiestr = "sid=expired";
		Host.click(list.getChildAt(0).findViewById(R.id.gam_buy_button));
		assertTrue(host.until(() -> Host.dialog() != null
				&& "Your session has expired. Please sign in again.".equals(shadowOf(Host.dialog()).getMessage())));
		Host.click(Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(host.until(() -> host.top() instanceof USDragonActivity));
		// After OK the shop closes and the page stays where the shop was opened.
		assertEquals("/mypage", page());
	}
}
