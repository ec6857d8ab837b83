package net.ty.android.pf.greeapp57501;

/**
 * Holds one particle's plist, tag and z-order for the boss screen.
 */
class BossActivity$BossScreen$1_particleSettings {
	final BossActivity.BossScreen screen; 
	public String _plist;
	public int _tag;
	public int _zorder;
	
	BossActivity$BossScreen$1_particleSettings(BossActivity.BossScreen screen, String _p, int _t, int _z){
		this.screen=screen;
		this._plist=_p;
		this._tag=_t;
		this._zorder=_z;
	}
}
