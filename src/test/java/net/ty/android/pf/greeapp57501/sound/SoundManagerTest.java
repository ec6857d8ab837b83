/*
 * Checks SoundManager against Robolectric's SoundPool and MediaPlayer shadows, reaching its
 * private soundPool and mediaPlayer fields by reflection. Sound effects are loaded from a list
 * resource or one at a time by raw name, and background music gets a new player for each track.
 * gameSave.sound_on is a static switch that one test sets to 0, so the @After puts it back to 1
 * for the tests that follow.
 */
package net.ty.android.pf.greeapp57501.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Field;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.gameSave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	@After
	public void soundOn() {
		gameSave.sound_on = 1;
	}

	/**
	 * getDeclaredField needs the exact private field name; if the field in SoundManager is
	 * renamed, these helpers throw NoSuchFieldException.
	 */
	private static ShadowSoundPool pool(SoundManager manager) throws Exception {
		Field field = SoundManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(manager));
	}

	private static MediaPlayer player(SoundManager manager) throws Exception {
		Field field = SoundManager.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(manager);
	}

	@Test
	public void playsAListedSoundEffectByItsRawName() throws Exception {
		SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication());
		manager.loadSESetlist(R.array.quest_selist);
		manager.playSE("se_hpmax");
		// se_win is a raw resource but not in quest_selist, so playSE must not load it on demand.
		manager.playSE("se_win"); // a raw sound that the quest list doesn't load
		assertTrue(pool(manager).wasResourcePlayed(R.raw.se_hpmax));
		assertFalse(pool(manager).wasResourcePlayed(R.raw.se_win));
	}

	@Test
	public void aNewBgmAndTheEndReleaseTheLastPlayer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (int bgm : new int[] { R.raw.bgm_m1, R.raw.bgm_m2 }) {
			// Robolectric's MediaPlayer needs media info registered for each data source before it
			// can prepare. The URI must match the one SoundManager sets. 1000 is the duration and
			// 0 the preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + bgm), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		SoundManager manager = new SoundManager(context);
		manager.playBGM("bgm_m1");
		MediaPlayer first = player(manager);
		manager.pauseBGM();
		// Starting bgm_m2 after a pause must release the first player, leaving it in END, rather
		// than reuse it.
		manager.playBGM("bgm_m2");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = player(manager);
		assertTrue(second.isPlaying());
		manager.soundEnd();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void soundOffPlaysNothingAndLoadingCountsEveryReport() throws Exception {
		SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication());
		manager.loadSESet("se_win");
		manager.loadSESet("se_win");
		manager.loadSESet("no_such_sound");
		assertFalse(manager.loadchk_se());
		// One loaded report for se_win is enough for loadchk_se, even though se_win was requested
		// twice and no_such_sound once.
		pool(manager).notifyResourceLoaded(R.raw.se_win, true);
		assertTrue(manager.loadchk_se());
		// With sound_on at 0, playSE plays nothing even though se_win is loaded.
		gameSave.sound_on = 0;
		manager.playSE("se_win");
		assertFalse(pool(manager).wasResourcePlayed(R.raw.se_win));
	}
}
