/*
 * Plays short sound effects through one SoundPool keyed by raw resource name, and a single looping
 * background track through one MediaPlayer. Names are turned into raw resource ids by reflection;
 * an empty or unknown name gives -1 and the call does nothing. Effects are queued by loadSESet or
 * loadSESetlist, and loadSEcount, raised by the pool's completion callback, tells loadchk_se when
 * every queued effect is ready. Volumes and the on/off switch are read from gameSave's static
 * fields at each call.
 */
package net.ty.android.pf.greeapp57501.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.gameSave;

public class SoundManager {

	public static final String SE_OK = "se_ok";
	public static final String SE_NG = "se_ng";

	public static final String SE_HPMAX = "se_hpmax";

	private static final String TAG = "SoundManager";

	/**
	 * Raw id of the track now playing, or -1; playBGM ignores a request for this same id.
	 */
	private int current_BGM_id = -1;
	private int previous_BGM_id = -1;
	private Context context;
	private HashMap<String, Integer> se_table; // 効果音IDのテーブル
	private MediaPlayer mediaPlayer = null; // BGM用
	private SoundPool soundPool = null; // 効果音用
	/**
	 * Counts completion callbacks, whatever their status, and is compared with se_table.size().
	 */
	int loadSEcount; // 効果音読み込み完了数
	private boolean pause_f;

	public SoundManager(Context _context) {
		context = _context;
		soundPool = null;
		se_table = new HashMap<String, Integer>();
		// At most 20 effect streams at once; the last argument is the sample-rate quality, 0 here.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0); // 20個のSEが同時再生可
		loadSEcount = 0;
		pause_f = false;
	}

	public void loadSESetlist(int list_id) {
		String[] se_names = context.getResources().getStringArray(list_id);
		for (int i = 0; i < se_names.length; i++) {
			loadSESet(se_names[i]);
		}
	}

	public void loadSESet(String file) {
		int resource_id = getRAWResourceID(file);
		// Duplicate and unresolvable names are skipped, so each name is loaded into the pool at
		// most once.
		if (se_table.containsKey(file) || resource_id < 0) {
			return;
		}
		int sound_id = soundPool.load(context, resource_id, 1);
		// The pool holds one listener, so each call replaces it with an equal counter.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int mySoundId, int status) {
				loadSEcount++;
			}
		});
		// The id is stored before its load finishes, so the table size counts queued loads: with
		// three queued and two callbacks, loadchk_se returns false.
		se_table.put(file, sound_id);
	}

	public boolean loadchk_se() {
		return (loadSEcount == se_table.size());
	}

	// 再生
	public void playSE(String resource_name) {
		playSE(resource_name, gameSave.se_volume, 0, 1);
	}

	public void playSE(String resource_name, float vol, int loop, int priority) {
		if (!loadchk_se()) {
			// ごめん、ちょっとよみこまれてない
		}
		// Unknown names and sound_on other than 1 play nothing; both channels get vol, at normal
		// rate 1.0.
		if (se_table.containsKey(resource_name) && gameSave.sound_on == 1) {
			synchronized (this) {
				soundPool.play(se_table.get(resource_name), vol, vol, priority, loop, 1.0f);
			}
		}
	}

	// PLAY
	public void playBGM(String resource_name) {
		playBGM(resource_name, gameSave.bgm_volume);
	}

	public void playBGM(String resource_name, float vol) {
		int resource_id = getRAWResourceID(resource_name);
		if (resource_id >= 0) {
			playBGM(resource_id, vol);
		}
	}

	public void playBGM(int resource_id) {
		playBGM(resource_id, gameSave.bgm_volume);
	}

	public void playBGM(int resource_id, float vol) {
		// すでに再生済みの場合除外
		if (resource_id == current_BGM_id) {
			return;
		}
		// 前のBGMが流れている場合止める
		stopBGM();
		// stopBGM leaves a paused or muted player; it ends with its release.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// A negative id only stops and releases the current track.
		if (resource_id < 0) {
			return;
		}
		try {
			mediaPlayer = MediaPlayer.create(context, resource_id);
			// With sound off the player is made muted and not started, and current_BGM_id stays
			// -1, so a later call with the same id builds it again.
			if (gameSave.sound_on == 1) {
				mediaPlayer.start();
				mediaPlayer.setLooping(true);
				mediaPlayer.setVolume(vol, vol);
				current_BGM_id = resource_id;
			} else {
				mediaPlayer.setLooping(true);
				mediaPlayer.setVolume(0f, 0f);
			}
		} catch (Exception e) {
			return;
		}
	}

	// 音量変更
	public void changeBGMVolume() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			if (gameSave.sound_on == 1) {
				mediaPlayer.setVolume(gameSave.bgm_volume, gameSave.bgm_volume);
			} else {
				mediaPlayer.setVolume(0f, 0f);
			}
		} catch (Exception e) {
			return;
		}
	}

	// 破棄
	public void soundEnd() {
		// The player and the pool are released, and se_table becomes null, so any SE call after
		// this throws.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		soundPool.release();
		se_table.clear();
		se_table = null;
	}

	// BGMを停止する
	public void stopBGM() {
		if (mediaPlayer != null) {
			// Only a playing track is stopped; its id moves to previous_BGM_id.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				previous_BGM_id = current_BGM_id;
				current_BGM_id = -1;
			}
		}
	}

	// BGMを一時中断する
	public void pauseBGM() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				// pause_f records that this method paused the track, so resumeBGM restarts only in
				// that case.
				pause_f = true;
			}
		}
	}

	// BGMを再開する
	public void resumeBGM() {
		if (mediaPlayer != null) {
			if (pause_f) {
				mediaPlayer.start();
				pause_f = false;
			}
		}
	}

	// リソース文字列からリソースIDを取得する
	private int getRAWResourceID(String resource_name) {
		if (resource_name.length() <= 0) {
			return -1;
		}
		int resource_id;
		try {
			// The name must match a public static field of R.raw exactly.
			Field field = R.raw.class.getField(resource_name);
			resource_id = field.getInt(null);
		} catch (NoSuchFieldException e) {
			resource_id = -1;
		} catch (IllegalArgumentException e) {
			resource_id = -1;
		} catch (IllegalAccessException e) {
			resource_id = -1;
		}
		return resource_id;
	}

	public int getCurrentBgmId() {
		return current_BGM_id;
	}

	public int getPreviousBgmId() {
		return previous_BGM_id;
	}
}
