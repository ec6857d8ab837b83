package net.ty.android.pf.greeapp57501;

import org.cocos2d.types.CGPoint;

// アタック後のパーティクル
class BossActivity$BossScreen$2_particleSettings {
	/**
	 * Settings for one particle after an attack: its id, tag, position offset and start delay.
	 */
	final BossActivity.BossScreen screen;
	public int _pid;
	public int _tag;
	public CGPoint _offset;
	public float _delay;

	BossActivity$BossScreen$2_particleSettings(BossActivity.BossScreen screen, int pid,int tag,CGPoint offset,float delay){
		this.screen=screen;
		this._pid=pid;
		this._tag=tag;
		this._offset=offset;
		this._delay=delay;
	}
}
