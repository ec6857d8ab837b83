package net.ty.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quest and boss battles, started from links of the main screen's pages, run to their end. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void signIn() {
		host.signIn();
	}

	private static String url() {
		// myWebView is null before the main screen exists, and getUrl may be null; valueOf turns
		// that into "null", so endsWith never throws.
		return USDragonActivity.myWebView == null ? "" : String.valueOf(USDragonActivity.myWebView.getUrl());
	}

	/** Opens a page of the server in the main WebView and answers its html. */
	private String page(String path) {
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + path);
		return Host.browser(USDragonActivity.myWebView).html();
	}

	/** Taps a link that starts a battle and waits until the battle's scene runs. */
	private void battle(String path, Class<? extends Activity> type) {
		page(path);
		assertTrue(host.until(() -> type.isInstance(host.top())));
		// One second of the app's clock so the scene runs before any tap.
		host.run(1000);
	}

	/** Taps the battle's GL view at a point in view pixels. */
	private void tap(float x, float y) {
		View view = ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the battle field, half a second apart, until the condition holds or a dialog shows (() -> false: a dialog). */
	private void tapUntil(Callable<Boolean> condition) throws Exception {
		// At most 100 taps, 500 ms apart (50 s of the app's clock); the loop stops early once the
		// condition holds or any dialog shows.
		for (int i = 0; i < 100 && !condition.call() && Host.dialog() == null; i++) {
			tap(160, 200);
			host.run(500);
		}
		// Fails only if all 100 taps passed with neither the condition met nor a dialog shown.
		assertTrue(condition.call() || Host.dialog() != null);
	}

	private boolean over() {
		return host.top() instanceof USDragonActivity;
	}

	/** The activities whose pauses the framework is told of from now on. */
	private static List<Activity> pauses() {
		List<Activity> paused = new ArrayList<Activity>();
		// A dynamic proxy implements every callback, and only onActivityPaused records. The others
		// return null, which fits their void return. Only pauses after registration are seen.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				BattleTest.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityPaused")) paused.add((Activity) args[0]);
					return null;
				}));
		return paused;
	}

	/** The threads alive that an inner class of the activity started (the quest's auto-fight loop). */
	private static long threadsOf(Activity activity) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> {
			try {
				// this$0 is the field in which an inner class holds its outer instance. Threads of
				// other classes lack it and count as not matching.
				Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				return outer.get(t) == activity;
			} catch (ReflectiveOperationException e) {
				return false;
			}
		}).count();
	}

	/** Answers the dialog on screen with the button, after checking its title and message. */
	private void answer(String title, String message, int button) {
		assertTrue(host.until(() -> Host.dialog() != null));
		assertEquals(title, shadowOf(Host.dialog()).getTitle());
		assertEquals(message, shadowOf(Host.dialog()).getMessage());
		Host.dialog().getButton(button).performClick();
		host.run(500);
	}

	@Test
	public void questRunsFromTheQuestPageToItsNextPage() throws Exception {
		List<Activity> paused = pauses();
		// Three stamina runs out before the quest ends, so the battle asks for a potion.
		host.server.setStamina(3);
		battle("/quest/start?chapter_id=1&section_id=101", QuestActivity.class);
		tapUntil(() -> false);
		answer("体力不足", "要使用体力药水吗？", DialogInterface.BUTTON_POSITIVE);
		tapUntil(() -> QuestActivity.game.maxparam[1] == 200); // the level-up's answer: 200 exp to the next level
		Map<String, String> report = host.server.levelUp; // the level-up reports the run so far, at the fifth kill
		assertEquals("[exp, money, progress, stamina, treasures]", new TreeSet<String>(report.keySet()).toString());
		assertEquals("5", report.get("progress"));
		tapUntil(this::over);
		assertTrue(paused.stream().anyMatch(a -> a instanceof QuestActivity)); // the finished quest's pause reached the framework
		assertTrue(host.until(() -> url().endsWith("/quest")));
		assertTrue(Host.browser(USDragonActivity.myWebView).html().contains("Section 101 (10/10)"));
		String status = page("/mypage");
		assertTrue(status, status.contains("Level 2, exp 200,") && status.contains("treasures 3, potions 0,"));
	}

	@Test
	public void theApplicationStartsTheQuest() {
		USDragonApplication app = (USDragonApplication) RuntimeEnvironment.getApplication();
		app.startMission();
		assertEquals(QuestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tutorialRunsFromTheTopPageToMyPage() throws Exception {
		battle("/tutorial/start", QuestActivity.class);
		tapUntil(this::over);
		assertTrue(host.until(() -> url().endsWith("/mypage")));
		assertTrue(page("/top").contains("/mypage\">Start"));
	}

	@Test
	public void staminaRunOutAsksAgainAfterLeavingAndNoGivesTheQuestUp() throws Exception {
		// Two stamina stops the run at 2 of 10, the progress the quest page shows after giving up.
		host.server.setStamina(2);
		battle("/quest/start?chapter_id=1&section_id=101", QuestActivity.class);
		tapUntil(() -> false);
		host.leaveAndReturn(); // the scene is built again and asks again
		assertEquals(1, threadsOf(host.top())); // still one auto-fight loop
		answer("体力不足", "要使用体力药水吗？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.until(() -> url().endsWith("/quest")));
		assertTrue(Host.browser(USDragonActivity.myWebView).html().contains("Section 101 (2/10)"));
	}

	@Test
	public void potionRefusedByTheServerWhenNoneIsLeft() throws Exception {
		host.server.setStamina(1);
		battle("/quest/start?chapter_id=1&section_id=101", QuestActivity.class);
		// Emptied after the battle has started, so the battle still offers a potion and only the
		// server refuses it.
		host.server.setItemStock(0);
		tapUntil(() -> false);
		answer("体力不足", "要使用体力药水吗？", DialogInterface.BUTTON_POSITIVE);
		answer("注意", "You have no Stamina potion left.", DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void quitWhileTheServerIsDownRetriesTheFinish() throws Exception {
		battle("/quest/start?chapter_id=1&section_id=101", QuestActivity.class);
		// Stopped before the exit so that the finish request fails.
		host.server.stop();
		tap(260, 400); // the exit button
		answer("退出任务", "确定要退出任务吗？已获得的宝箱和金币将会保留。", DialogInterface.BUTTON_POSITIVE);
		// The error dialog must show before the restart, so the first finish has surely failed and
		// the one after OK reaches the server.
		assertTrue(host.until(() -> Host.dialog() != null));
		host.server.restart();
		answer("错误", "战斗中通信失败。", DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.until(() -> url().endsWith("/quest")));
	}

	@Test
	public void bossBattleRunsFromTheQuestPageToItsNextPage() throws Exception {
		battle("/quest_boss/start?id=1", BossActivity.class);
		tapUntil(this::over);
		assertTrue(host.until(() -> url().endsWith("/quest")));
		assertTrue(page("/mypage").contains("golds 100,"));
	}

	@Test
	public void bossBattleWithAttacksBelowAHundredRunsToItsNextPage() throws Exception {
		host.server.setBossBattleAttack(50); // the damage has no 1 % spread below 100
		battle("/quest_boss/start?id=1", BossActivity.class);
		tapUntil(this::over);
		assertTrue(host.until(() -> url().endsWith("/quest")));
		assertTrue(page("/mypage").contains("golds 100,"));
	}

	/** The scale of the first attack effect on the boss battle's layer (the boss is at 1.5, the rest at 1), or 0. */
	private static float effectScale() {
		for (CCNode node : BossActivity.bossgame.getChildren()) {
			// Scales 1 and 1.5 are the rest and the boss, so the first sprite at any other scale
			// is an attack effect.
			if (node instanceof CCSprite && node.getScaleX() != 1 && node.getScaleX() != 1.5f) return node.getScaleX();
		}
		return 0;
	}

	@Test
	public void attackEffectShowsTheCardsEffectLevel() throws Exception {
		battle("/quest_boss/start?id=1", BossActivity.class);
		// Touch must be enabled and the sound effects loaded, which DeviceSoundPool in Host
		// reports soon after each load.
		assertTrue(host.until(() -> BossActivity.bossgame.touchEnable && BossActivity.q_bossSoundManager.loadchk_se()));
		tap(160, 200); // starts the battle: the first hit follows 10 frames on
		assertTrue(host.until(() -> effectScale() != 0));
		float s = effectScale(); // level 3 (the stand-in's cards): effect 1 at 1.7, 2 at 1.36, 3 at 2.21, 4 at 2.34
		// Compared within 1e-3 because the scales are floats.
		assertTrue(String.valueOf(s), Math.abs(s - 1.7f) < 1e-3 || Math.abs(s - 1.36f) < 1e-3 || Math.abs(s - 2.21f) < 1e-3
				|| Math.abs(s - 2.34f) < 1e-3);
	}

	@Test
	public void defeatedPartyIsAskedAgainAfterLeavingRevivesWithAPotionThenGivesUp() throws Exception {
		battle("/quest_boss/start?id=5", BossActivity.class);
		tapUntil(() -> false);
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		host.leaveAndReturn(); // the battle's layer is drawn again in the same scene and asks again
		// The running scene is the same object, so leaving and returning did not build a new one.
		assertTrue(CCDirector.sharedDirector().getRunningScene() == scene);
		answer("战斗失败", "要使用体力药水吗？", DialogInterface.BUTTON_POSITIVE);
		tapUntil(() -> false);
		answer("战斗失败", "要使用体力药水吗？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.until(() -> url().endsWith("/quest")));
		String status = page("/mypage");
		assertTrue(status, status.contains("golds 0,") && status.contains("potions 0,"));
	}

	@Test
	public void aFinishAnsweredWithAPageLetsTheUserQuitAgain() throws Exception {
		battle("/quest/start?chapter_id=1&section_id=101", QuestActivity.class);
		// An HTML page with 200 in place of JSON makes the finish fail with an error dialog, and
		// the quit can be tried again.
		host.server.fixAnswers("/quest/finish", "200 OK", "text/html", "<html>Busy</html>");
		tap(260, 400);
		answer("退出任务", "确定要退出任务吗？已获得的宝箱和金币将会保留。", DialogInterface.BUTTON_POSITIVE);
		answer("错误", "登录已过期，请重新登录。", DialogInterface.BUTTON_POSITIVE);
		// Null arguments drop the fixed answer, so /quest/finish is answered normally again.
		host.server.fixAnswers("/quest/finish", null, null, null);
		tap(260, 400);
		answer("退出任务", "确定要退出任务吗？已获得的宝箱和金币将会保留。", DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.until(() -> url().endsWith("/quest")));
	}

	@Test
	public void aBattleRefusedWithANullMessageSignsInAgain() {
		String session = USDragonApplication.cookiestr;
		// A message that is JSON null, not a missing one: the app shows its own error text and
		// signs in again.
		host.server.fixAnswers("/quest_boss/start", "503 Service Unavailable", "application/json", "{\"message\":null}");
		page("/quest_boss/start?id=1");
		assertTrue(host.until(() -> Host.dialog() != null && "错误".equals(shadowOf(Host.dialog()).getTitle())));
		answer("错误", "登录已过期，请重新登录。", DialogInterface.BUTTON_POSITIVE);
		// A new cookie string shows that the sign-in ran again.
		assertTrue(host.until(() -> !session.equals(USDragonApplication.cookiestr)));
	}

	@Test
	public void aBossBattleStartsWhenItsImageComesSlowlyAndAFellowLacksItsCard() throws Exception {
		// Fetches the boss data with the session cookie and asks for JSON as the app does, so the
		// fixed answer differs only in the card removed below.
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/quest_boss/start?id=1").openConnection();
		c.setRequestProperty("Cookie", USDragonApplication.cookiestr);
		c.setRequestProperty("Accept", "application/json");
		JSONObject boss = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		boss.getJSONObject("fellows").getJSONObject("1").remove("leader_user_card");
		host.server.fixAnswers("/quest_boss/start", "200 OK", "application/json", boss.toString());
		// Image bodies under this path come 2.5 s late, and the battle must still reach its
		// activity.
		host.server.delayBodies("/assets/res/bs_lan/", 2500);
		battle("/quest_boss/start?id=1", BossActivity.class);
	}
}
