// Stand-in for the cocos2d engine: calls a method of a target, named by a string.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCInstantAction {
	protected final Object target;
	protected final String selector;

	protected CCCallFunc(Object t, String s) {
		target = t;
		selector = s;
	}

	public static CCCallFunc action(Object t, String s) {
		return new CCCallFunc(t, s);
	}

	protected void act(CCNode node) {
		invoke(target, selector);
	}

	/** Calls target's public method named selector that takes as many Object parameters as args are given. */
	public static void invoke(Object target, String selector, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, Object.class);
		try {
			Method m = target.getClass().getMethod(selector, types);
			m.setAccessible(true);
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) throw (RuntimeException) c;
			if (c instanceof Error) throw (Error) c;
			throw new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
