// Stand-in for the cocos2d engine: an action done at once.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCInstantAction extends CCFiniteTimeAction {
	protected CCInstantAction() {
		super(0);
	}

	protected abstract void act(CCNode target);

	public Run start(final CCNode target) {
		return dt -> {
			act(target);
			return dt;
		};
	}
}
