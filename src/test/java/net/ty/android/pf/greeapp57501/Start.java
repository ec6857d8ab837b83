package net.ty.android.pf.greeapp57501;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): the stand-in game server, the app's server setting pointed at it, and
 * the launcher activity run by the host for -Dseconds (default 30), printing what each screen
 * shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Rule
	public final Host host = new Host();

	@Test
	public void run() {
		host.start(StartActivity.class);
		// A wall-clock deadline: -Dseconds=60 runs for a minute in 100 ms host steps.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 30);
		while (System.currentTimeMillis() < end) {
			host.run(100);
		}
	}
}
