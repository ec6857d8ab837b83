/*
 * Tests the purchase popup that a battle opens when the player answers Yes to a potion question
 * and the server has no potions in stock. Each test signs in through Host and empties the server's
 * item stock. popupFrom then opens a battle link, taps the field until an AlertDialog appears,
 * answers Yes and returns the application's latest popup window. The tests then press its buy
 * button and check either the player's status after paying with gems, or that the gem shop opens
 * and that the popup is still up on return.
 */
package com.ty.youxi.battlebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ty.youxi.paypanel.GemActivity;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.Host;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase popup that a battle opens when a potion is wanted and none is left. */
@RunWith(RobolectricTestRunner.class)
public class WarBuyPopupTest {
	/**
	 * The rule starts a GameServer before each test and stops it after; host.server is the
	 * instance that the setters below change.
	 */
	@Rule
	public final Host host = new Host();

	@Before
	public void signIn() {
		host.signIn();
		// With no potions in stock, a Yes to the potion question opens the purchase popup instead
		// of using a potion.
		host.server.setItemStock(0);
	}

	/** Starts the battle from its link, taps it until it asks for a potion, and answers Yes. */
	private PopupWindow popupFrom(String link, Class<? extends Activity> type, String title) {
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + link);
		// until gives up after ten seconds of real time, so this fails if the battle activity
		// never comes on top.
		assertTrue(host.until(() -> type.isInstance(host.top())));
		// One second of the app's clock lets the battle's scene start before any tap.
		host.run(1000);
		// The battle's view is the first child of the content frame, and the taps are sent to it
		// directly.
		View field = ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		// The loop makes at most 100 taps, half a second of app clock apart, and stops as soon as
		// any AlertDialog shows.
		for (int i = 0; i < 100 && Host.dialog() == null; i++) {
			long t = SystemClock.uptimeMillis();
			// A down and an up at the same point (160, 200), 50 ms apart, make one tap.
			field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
			field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
			host.run(500);
		}
		answer(title, DialogInterface.BUTTON_POSITIVE);
		// getLatestPopupWindow returns the last popup created even after it is dismissed, hence
		// the isShowing check.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private void answer(String title, int button) {
		// title.equals treats a dialog without a title as a mismatch, so the wait goes on until
		// the right dialog shows.
		assertTrue(host.until(() -> Host.dialog() != null && title.equals(shadowOf(Host.dialog()).getTitle())));
		Host.dialog().getButton(button).performClick();
		host.run(500);
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void questBuysAPotionWithGemsAndUsesIt() {
		// With a stamina of 1 it runs out within the first fights, which brings up the 体力不足
		// question.
		host.server.setStamina(1);
		PopupWindow popup = popupFrom("/quest/start?chapter_id=1&section_id=101", QuestActivity.class, "体力不足");
		assertEquals("Stamina potion", text(popup, R.id.warbuy_text_up));
		assertEquals("单价:100宝石", text(popup, R.id.warbuy_text_center));
		Host.click(popup.getContentView().findViewById(R.id.warbuy_buy));
		// A successful purchase dismisses the popup.
		assertTrue(host.until(() -> !popup.isShowing()));
		answer("体力不足", DialogInterface.BUTTON_POSITIVE); // asked again, now with the bought potion
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + "/mypage");
		String status = Host.browser(USDragonActivity.myWebView).html();
		// Full stamina and zero potions show that the bought potion was used up and not kept.
		assertTrue(status, status.contains("stamina 22/22,") && status.contains("gems 200,") && status.contains("potions 0,"));
	}

	@Test
	public void bossWithTooFewGemsOpensTheShop() {
		// 99 gems is one short of the 100-gem unit price that the quest's popup shows.
		host.server.setGems(99);
		PopupWindow popup = popupFrom("/quest_boss/start?id=5", BossActivity.class, "战斗失败");
		Host.click(popup.getContentView().findViewById(R.id.warbuy_buy));
		assertTrue(host.until(() -> host.top() instanceof GemActivity));
		// getIntExtra returns the default 0 if the shop was started without ib1.
		assertEquals(2, host.top().getIntent().getIntExtra("ib1", 0));
		Host.click(host.top().findViewById(R.id.btn_back));
		assertTrue(host.until(() -> host.top() instanceof BossActivity));
		// Coming back from the shop leaves the same popup showing over the battle.
		assertTrue(popup.isShowing());
	}
}
