package net.ty.android.pf.greeapp57501;

/**
 * Sign-in state of the old platform, which GreePlatformActivity checks at launch.
 */
public class SampleUtil {
	/**
	 * Nothing in this program signs in through the old platform, so no user is ever authorized
	 * there and the launch goes on to the game.
	 */
	public static boolean isReallyAuthorized() {
		return false;
	}
}
