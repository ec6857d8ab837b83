// Stand-in for the cocos2d engine: its sound engine; the game plays no sound through it.
package org.cocos2d.sound;

public class SoundEngine {
	private static SoundEngine shared;

	public static synchronized SoundEngine sharedEngine() {
		if (shared == null) shared = new SoundEngine();
		return shared;
	}

	public static synchronized void purgeSharedEngine() {
		shared = null;
	}

	/**
	 * Does nothing, as the methods below; cocos2d's pauses the music playing.
	 */
	public void pauseSound() {
	}

	public void resumeSound() {
	}

	public void realesAllSounds() {
	}

	public void realesAllEffects() {
	}
}
