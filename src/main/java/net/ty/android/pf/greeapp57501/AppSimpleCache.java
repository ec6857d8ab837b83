/*
 * Holds one process-wide on/off switch for caching in a static field, which setOn writes and isOn
 * reads; the switch starts false.
 */
package net.ty.android.pf.greeapp57501;

/**
 * アプリケーションにおけるキャッシュインタフェース
 */
public final class AppSimpleCache {

	private AppSimpleCache(){}

	/** 実際にキャッシュするかどうかを格納する */
	private static boolean on;

	/**
	 * 実際に処理するかどうかを取得する
	 * @return 実際にキャッシュ処理を行う場合はtrue
	 */
	public static boolean isOn() {
		return on;
	}

	/**
	 * 実際にキャッシュ処理を行うかどうかを設定します
	 * @param onオンにするときにはtrue
	 */
	public static void setOn(boolean on) {
		AppSimpleCache.on = on;
	}

}
