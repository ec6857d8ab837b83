// Stand-in for the cocos2d engine: runs its actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] acts;

	private CCSequence(CCFiniteTimeAction[] a, float d) {
		super(d);
		acts = a;
	}

	/** The list ends at its first null, as the game passes an action it may not have made (a boss battle's die action). */
	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		int n = 0;
		while (n < rest.length && rest[n] != null) n++;
		CCFiniteTimeAction[] a = new CCFiniteTimeAction[n + 1];
		a[0] = first;
		System.arraycopy(rest, 0, a, 1, n);
		float d = 0;
		for (CCFiniteTimeAction x : a) d += x.getDuration();
		return new CCSequence(a, d);
	}

	/** Each action starts when the one before it ends, and a long step runs through all it spans. */
	public Run start(final CCNode target) {
		return new Run() {
			int i = 0;
			Run cur = acts[0].start(target);

			public float step(float dt) {
				for (;;) {
					float left = cur.step(dt);
					if (left < 0) return -1;
					if (++i == acts.length) return left;
					cur = acts[i].start(target);
					dt = left;
				}
			}
		};
	}
}
