/*
 * Checks sign-in paths through the Host rule: the automatic sign-in that ends on /top with its
 * session cookie, the tracking browser's way back into the app, and two server refusals set up
 * through host.server before launch. Dialogs are found among Robolectric's shown dialogs, because
 * a refusal can show an error dialog over the loading one.
 */
package net.ty.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void theAppSignsInByItselfAndOpensTheTopPage() {
		host.start(StartActivity.class);
		assertTrue(host.until(() -> host.top() instanceof USDragonActivity
				&& (host.server.url() + "/top").equals(USDragonActivity.myWebView.getUrl())));
		USDragonActivity main = host.top(USDragonActivity.class);
		// A successful sign-in stores the login flag and a sid cookie. The same string must be in
		// CookieManager, because HostWebView.fetch sends CookieManager's cookie with each http
		// page.
		assertTrue(main.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).getBoolean("MAP_LOGIN_FLAG", false));
		assertTrue(USDragonApplication.cookiestr.startsWith("sid="));
		assertEquals(USDragonApplication.cookiestr, CookieManager.getInstance().getCookie(host.server.url()));
	}

	@Test
	public void theTrackingBrowserReturnsToTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		new SampleIntercepter().startActivity(app);
		// A non-null resolveActivity shows that some activity of the app handles the intent
		// SampleIntercepter starts.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
	}

	@Test
	public void aRefusedLoginShowsTheServersMessageAndEnds() {
		// The server answers logins with this message, and the app must show it word for word.
		host.server.refuseLogins("服务器维护中");
		host.start(StartActivity.class);
		assertTrue(host.until(() -> Host.dialog() != null));
		assertEquals("服务器维护中", shadowOf(Host.dialog()).getMessage());
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() == null));
	}

	/** The dialog on screen with this message, under the loading one too, or null. */
	private static AlertDialog shown(String message) {
		// getShownDialogs also lists dialogs already dismissed, so isShowing filters them out.
		// String.valueOf turns a null message into "null", which never equals the wanted text.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void aRefusedClientCommandShowsTheErrorAndSignsInAgain() {
		// Every /client_command/ request answers 503 with an empty JSON array until the nulls
		// below clear the fixed answer.
		host.server.fixAnswers("/client_command/", "503 Service Unavailable", "application/json", "[]");
		host.start(StartActivity.class);
		assertTrue(host.until(() -> shown("登录已过期，请重新登录。") != null));
		String session = USDragonApplication.cookiestr;
		host.server.fixAnswers("/client_command/", null, null, null);
		shown("登录已过期，请重新登录。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry must sign in afresh: the session cookie string changes and
		// gameSave.client_command reaches 1.
		assertTrue(host.until(() -> !session.equals(USDragonApplication.cookiestr) && gameSave.client_command == 1));
	}
}
