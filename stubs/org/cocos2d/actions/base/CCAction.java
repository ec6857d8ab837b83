// Stand-in for the cocos2d engine: base of every action a node runs.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	/**
	 * Starts one run of this action on target. The run holds all the state, so one action may run
	 * on several nodes at once or several times in one sequence.
	 */
	public abstract Run start(CCNode target);

	public interface Run {
		/** Advances the run by dt seconds; answers the time left over once it is done, else a negative value. */
		float step(float dt);
	}
}
