// Stand-in for the cocos2d engine: runs its actions together.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private final CCFiniteTimeAction[] acts;

	private CCSpawn(CCFiniteTimeAction[] a, float d) {
		super(d);
		acts = a;
	}

	public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] a = new CCFiniteTimeAction[rest.length + 1];
		a[0] = first;
		System.arraycopy(rest, 0, a, 1, rest.length);
		float d = 0;
		for (CCFiniteTimeAction x : a) d = Math.max(d, x.getDuration());
		return new CCSpawn(a, d);
	}

	/** Lasts as long as its longest action; answers the time left over after that one. */
	public Run start(CCNode target) {
		final Run[] runs = new Run[acts.length];
		for (int i = 0; i < acts.length; i++) runs[i] = acts[i].start(target);
		return new Run() {
			float elapsed;

			public float step(float dt) {
				elapsed += dt;
				for (int i = 0; i < runs.length; i++) {
					if (runs[i] != null && runs[i].step(dt) >= 0) runs[i] = null;
				}
				for (Run r : runs) if (r != null) return -1;
				return Math.max(0, elapsed - duration);
			}
		};
	}
}
