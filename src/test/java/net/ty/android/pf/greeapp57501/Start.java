package net.ty.android.pf.greeapp57501;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/**
 * The start (see README): the stand-in game server, the app's server setting pointed at it, and
 * the launcher activity run by the host for -Dseconds (default 30), printing what each screen
 * shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		GameServer server = GameServer.start();
		USDragonApplication.AppUrl = server.url();
		Host host = new Host();
		host.start(StartActivity.class);
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 30);
		while (System.currentTimeMillis() < end) {
			host.run(100);
		}
		server.stop();
	}
}
