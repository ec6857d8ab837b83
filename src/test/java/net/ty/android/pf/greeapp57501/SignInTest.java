package net.ty.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertTrue(main.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).getBoolean("MAP_LOGIN_FLAG", false));
		assertTrue(USDragonApplication.cookiestr.startsWith("sid="));
		assertEquals(USDragonApplication.cookiestr, CookieManager.getInstance().getCookie(host.server.url()));
	}

	@Test
	public void theTrackingBrowserReturnsToTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		new SampleIntercepter().startActivity(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
	}

	@Test
	public void aRefusedLoginShowsTheServersMessageAndEnds() {
		host.server.refuseLogins("服务器维护中");
		host.start(StartActivity.class);
		assertTrue(host.until(() -> Host.dialog() != null));
		assertEquals("服务器维护中", shadowOf(Host.dialog()).getMessage());
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> host.top() == null));
	}
}
