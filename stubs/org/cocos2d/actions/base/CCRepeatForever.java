// Stand-in for the cocos2d engine: repeats an interval action until the node stops it.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction inner;

	private CCRepeatForever(CCIntervalAction a) {
		inner = a;
	}

	public static CCRepeatForever action(CCIntervalAction a) {
		return new CCRepeatForever(a);
	}

	public Run start(final CCNode target) {
		return new Run() {
			Run cur = inner.start(target);

			public float step(float dt) {
				float left = cur.step(dt);
				while (left >= 0) {
					cur = inner.start(target);
					if (left == 0 || left == dt) break;
					dt = left;
					left = cur.step(dt);
				}
				return -1;
			}
		};
	}
}
