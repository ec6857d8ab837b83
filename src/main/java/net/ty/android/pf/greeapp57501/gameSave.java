/*
 * Keeps game settings in static fields and copies six of them to and from the private
 * shared-preferences file "pref". save writes them only when _context has been set, and load reads
 * them back with defaults equal to the field initializers. Resource_path, init_f and
 * notificationParam are never stored, so they start from their initial values in each new process.
 */
package net.ty.android.pf.greeapp57501;

import android.content.Context;
import android.content.SharedPreferences;

public class gameSave {
	private static final String TAG = "gameSave";

	public static int client_command = 0;
	public static String loadimg;
	public static int sound_on = 1;
	public static float bgm_volume = 1.0f;
	public static float se_volume = 1.0f;
	public static boolean firstboot = true;
	public static int Resource_path = 0;

	public static boolean init_f = true;
	public static Context _context = null;

	public static String notificationParam = null;

	static void save() {
		if (_context != null) {
			SharedPreferences pref = _context.getSharedPreferences("pref",
					android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor e = pref.edit();

			e.putInt("client_command", client_command);
			e.putString("loadImage", loadimg);
			e.putInt("sound_on", sound_on);
			e.putFloat("bgm_volume", bgm_volume);
			e.putFloat("se_volume", se_volume);

			e.putBoolean("firstboot", firstboot);

			e.commit();
		}
	}

	static void load() {
		// Unlike save, load has no null check, so _context must be assigned before it runs or the
		// call throws NullPointerException.
		SharedPreferences pref = _context.getSharedPreferences("pref",
				android.content.Context.MODE_PRIVATE);
		client_command = pref.getInt("client_command", 0);
		loadimg = pref.getString("loadImage", null);

		sound_on = pref.getInt("sound_on", 1);
		bgm_volume = pref.getFloat("bgm_volume", 1.0f);
		se_volume = pref.getFloat("se_volume", 1.0f);

		firstboot = pref.getBoolean("firstboot", true);
	}

}
