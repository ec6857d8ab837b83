package com.elravik.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The plugin layer's settings, shipped in elravik.properties: the distribution channel id and the
 * developer info the plugins configure themselves with.
 */
public class Wrapper {
	/**
	 * Loaded once, on first use of the class; after a read error it stays empty and lookups return
	 * null.
	 */
	private static final Properties settings = new Properties();
	static {
		try {
			InputStream in = Wrapper.class.getResourceAsStream("/elravik.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		// A new table on each call, so callers may change it without touching the settings.
		Hashtable<String, String> info = new Hashtable<String, String>();
		for (String name : settings.stringPropertyNames()) {
			info.put(name, settings.getProperty(name));
		}
		return info;
	}

	public static String getChannelId() {
		return settings.getProperty("channelId");
	}
}
