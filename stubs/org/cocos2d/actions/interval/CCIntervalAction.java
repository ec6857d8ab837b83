// Stand-in for the cocos2d engine: an action that runs over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
	protected CCIntervalAction(float d) {
		super(d);
	}

	public Run start(CCNode target) {
		final Tween tw = tween(target);
		return new Run() {
			float elapsed;

			public float step(float dt) {
				elapsed += dt;
				if (elapsed < duration) {
					tw.update(elapsed / duration);
					return -1;
				}
				tw.update(1);
				return elapsed - duration;
			}
		};
	}

	/** The effect of one run on target, taking its start values now; none by default (a delay). */
	public Tween tween(CCNode target) {
		return p -> { };
	}

	public interface Tween {
		/** Applies the effect at progress p, from 0 to 1. */
		void update(float p);
	}
}
