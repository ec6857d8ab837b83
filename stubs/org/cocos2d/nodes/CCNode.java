// Stand-in for the cocos2d engine: a node of the scene tree; it draws nothing.
package org.cocos2d.nodes;

import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Children and running actions are copy-on-write lists, so callbacks may change the tree while the
 * director walks it, and task threads may change it while the clock ticks.
 */
public class CCNode {
	private CCNode parent;
	private final CopyOnWriteArrayList<CCNode> children = new CopyOnWriteArrayList<CCNode>();
	private final CopyOnWriteArrayList<CCAction.Run> actions = new CopyOnWriteArrayList<CCAction.Run>();
	private boolean updateScheduled;
	private int tag = -1, zOrder;
	private float x, y, scaleX = 1, scaleY = 1, rotation;
	private boolean visible = true;
	private int opacity = 255;
	private ccColor3B color = ccColor3B.ccc3(255, 255, 255);
	protected CGPoint anchorPoint = CGPoint.zero();
	/** Layers and scenes keep their position at their lower left corner and scale about their anchor. */
	protected boolean relativeAnchorPoint = true;
	private CGSize contentSize = CGSize.make(0, 0);

	public void addChild(CCNode child) {
		addChild(child, child.zOrder, child.tag);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag);
	}

	/** A child that already has a parent moves here. Children stay in z order, then in the order added. */
	public void addChild(CCNode child, int z, int tag) {
		synchronized (CCNode.class) {
			// A child that already has a parent moves here, whereas cocos2d asserts that the child
			// has no parent.
			if (child.parent != null) child.parent.children.remove(child);
			child.zOrder = z;
			child.tag = tag;
			child.parent = this;
			int i = children.size();
			while (i > 0 && children.get(i - 1).zOrder > z) i--;
			children.add(i, child);
		}
	}

	/** The first direct child with this tag, or null. */
	public CCNode getChildByTag(int tag) {
		for (CCNode c : children) if (c.tag == tag) return c;
		return null;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		synchronized (CCNode.class) {
			if (child.parent != this) return;
			children.remove(child);
			child.parent = null;
		}
		if (cleanup) child.cleanup();
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : children) removeChild(c, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		CCNode p = parent;
		if (p != null) p.removeChild(this, cleanup);
	}

	public void removeSelf() {
		removeFromParentAndCleanup(true);
	}

	/** Stops the actions and the update of this node and all below it. */
	public void cleanup() {
		stopAllActions();
		updateScheduled = false;
		for (CCNode c : children) c.cleanup();
	}

	/** The action starts now and advances with the clock while the node is in the running scene. */
	public void runAction(CCAction action) {
		actions.add(action.start(this));
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** Has the director call update(float) on every frame while the node is in the running scene. */
	public void scheduleUpdate() {
		updateScheduled = true;
	}

	public void update(float dt) {
	}

	/** One frame of the clock: this node's update and actions, then its children's. */
	public void tick(float dt) {
		if (updateScheduled) update(dt);
		for (CCAction.Run r : actions) {
			if (actions.contains(r) && r.step(dt) >= 0) actions.remove(r);
		}
		for (CCNode c : children) if (c.parent == this) c.tick(dt);
	}

	public CopyOnWriteArrayList<CCNode> getChildren() {
		return children;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(x, y);
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float r) {
		rotation = r;
	}

	public float getRotation() {
		return rotation;
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint = CGPoint.make(p.x, p.y);
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setColor(ccColor3B c) {
		color = ccColor3B.ccc3(c.r, c.g, c.b);
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public void setContentSize(CGSize s) {
		contentSize = CGSize.make(s.width, s.height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	/**
	 * A point of the screen (GL coordinates, y up) in this node's own coordinates, following
	 * position, anchor and scale of the node and its parents (rotation is left out).
	 */
	public CGPoint convertToNodeSpace(float wx, float wy) {
		CGPoint p = parent == null ? CGPoint.make(wx, wy) : parent.convertToNodeSpace(wx, wy);
		float ax = anchorPoint.x * contentSize.width, ay = anchorPoint.y * contentSize.height;
		float ox = relativeAnchorPoint ? x : x + ax, oy = relativeAnchorPoint ? y : y + ay;
		return CGPoint.make((p.x - ox) / scaleX + ax, (p.y - oy) / scaleY + ay);
	}
}
