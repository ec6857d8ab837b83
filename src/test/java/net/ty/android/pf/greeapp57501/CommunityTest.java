/*
 * Tests the signed-in main screen's community features: the CD key popup from the header menu, a
 * share post, copying an invitation, the TToast and the notice list. start keeps the
 * USDragonActivity from signIn for direct clicks, strings and system services. popupView searches
 * the popup currently showing. The CD key test first forces a 503 answer with a null message, then
 * checks a bad key and a good key against the real server.
 */
package net.ty.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ty.android.toast.TToast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CD keys, sharing and invitations, notices and client commands. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Rule
	public final Host host = new Host();
	/**
	 * The main screen that signIn returns, kept for the whole test.
	 */
	private USDragonActivity main;

	@Before
	public void start() {
		main = host.signIn();
	}

	private View popupView(int id) {
		// Host.popup() is null when no popup shows, so this throws then; inside until such an
		// exception is rethrown, not retried.
		return Host.popup().getContentView().findViewById(id);
	}

	@Test
	public void aCdKeyGivesItsItemsAndARefusedKeyShowsTheServersMessage() {
		main.findViewById(R.id.header_menu).performClick();
		// The menu gets a second of app clock to open, and the CD key popup gets 100 ms.
		host.run(1000);
		main.findViewById(R.id.menu_button_cdkey).performClick();
		host.run(100);
		// Even a 503 with a null message has to make the error line visible.
		host.server.fixAnswers("/cdkey/verify/", "503 Service Unavailable", "application/json", "{\"message\":null}");
		((EditText) popupView(R.id.cdkey_input)).setText("USDRAGON2026");
		popupView(R.id.cdkey_confirm).performClick();
		assertTrue(host.until(() -> popupView(R.id.cdkey_error).getVisibility() == View.VISIBLE));
		// Null arguments drop the fixed answer so the server answers normally again.
		host.server.fixAnswers("/cdkey/verify/", null, null, null);
		popupView(R.id.cdkey_closebtn).performClick();
		// The CD key button is clicked again without reopening the header menu.
		main.findViewById(R.id.menu_button_cdkey).performClick();
		host.run(100);
		((EditText) popupView(R.id.cdkey_input)).setText("NO-SUCH-KEY");
		popupView(R.id.cdkey_confirm).performClick();
		assertTrue(host.until(() -> popupView(R.id.cdkey_error).getVisibility() == View.VISIBLE));
		// A refused key has to show some error text, whatever its wording.
		assertTrue(((TextView) popupView(R.id.cdkey_error)).getText().length() > 0);

		((EditText) popupView(R.id.cdkey_input)).setText("USDRAGON2026");
		popupView(R.id.cdkey_confirm).performClick();
		// A valid key turns the popup into a grid of the granted items, so the wait is for that
		// grid to exist.
		assertTrue(host.until(() -> popupView(R.id.cdkey_gridview) != null));
		GridView grid = (GridView) popupView(R.id.cdkey_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// The key grants one item row with a count of three.
		assertTrue(grid.getAdapter().getItem(0).toString().contains("x3"));
		popupView(R.id.cdkey_finish_confirm).performClick();
		// The finish button dismisses the popup at once, with no clock run needed.
		assertEquals(null, Host.popup());
	}

	@Test
	public void aSharedPostIsReportedAndAnInvitationCopied() {
		Host.browser(USDragonActivity.myWebView).click(host.server.url() + "/share");
		// The /share link opens the share popup with its text already filled in.
		assertTrue(host.until(() -> Host.popup() != null && popupView(R.id.share_edit) != null));
		assertTrue(((EditText) popupView(R.id.share_edit)).getText().length() > 0);
		popupView(R.id.share_tencent).performClick();
		// the post went through: the share is reported and a toast says so
		assertTrue(host.until(() -> Host.popup() != null && Host.popup().getContentView() instanceof android.widget.LinearLayout
				&& ((TextView) ((android.widget.LinearLayout) Host.popup().getContentView()).getChildAt(0)).getText()
						.toString().equals(main.getString(R.string.showresult_success))));

		Host.browser(USDragonActivity.myWebView).click(host.server.url() + "/invite/message");
		// The clipboard has no text until the invitation message link copies it.
		assertTrue(host.until(() -> ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText() != null));
		assertTrue(((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().contains("invite code"));

		// the toast's other type shows at the default top position too, and goes
		new TToast(main, R.id.main_webview, 1).show("dropped down");
		assertEquals("dropped down", ((TextView) ((android.widget.LinearLayout) Host.popup().getContentView()).getChildAt(0)).getText().toString());
		assertTrue(host.until(() -> Host.popup() == null));
	}

	@Test
	public void signedInTheNoticesListAndTheClientCommandsRun() {
		ListView list = (ListView) main.findViewById(R.id.notice_list);
		assertTrue(list.getAdapter().getCount() > 0);
		// The badge shows the number of notices in the list.
		assertEquals(String.valueOf(list.getAdapter().getCount()), ((TextView) main.findViewById(R.id.badge_notice)).getText().toString());
		// The client command that arrives with sign-in sets this static to 1.
		assertEquals(1, gameSave.client_command);
		// A click on position 0 with no view opens that notice's page, /notices/1.
		list.performItemClick(null, 0, 0);
		host.run(500);
		assertEquals(host.server.url() + "/notices/1", USDragonActivity.myWebView.getUrl());
	}
}
