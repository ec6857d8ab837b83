// Stand-in for the cocos2d engine: runs an interval action with eased time.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	private final CCIntervalAction inner;

	protected CCEaseAction(CCIntervalAction a) {
		super(a.getDuration());
		inner = a;
	}

	protected abstract float ease(float p);

	public Tween tween(CCNode t) {
		final Tween tw = inner.tween(t);
		return p -> tw.update(ease(p));
	}
}
