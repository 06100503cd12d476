/*
 * Tracks at most one Activity per class in a map and finishes activities on request. pushActivity
 * finishes and replaces any earlier instance of the same class, but only when the LimitConfig flag
 * is on. The pop methods act independently: finishing an activity does not remove its map entry,
 * and removing an entry does not finish the activity.
 */
package com.lidroid.mutils.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity栈管理器
 */
public class UIManager {

	private static volatile UIManager instance;
	private Map<Class<?>, Activity> map = new HashMap<Class<?>, Activity>();;

	public static UIManager getInstance() {
		if (instance == null) {
			instance = new UIManager();
		}
		return instance;
	}

	public void pushActivity(final Class<?> cls, final Activity activity) {
		if (!LimitConfig.getLimitConfig().isLimit()) {
			return;
		}
		// The earlier instance of the same class is finished before being replaced, keeping one
		// live entry per class.
		if (map.get(cls) != null) {
			// 栈中原有的activity
			map.get(cls).finish();
		}
		// 栈中放新的
		map.put(cls, activity);
	}

	/**
	 * Removes the entry without finishing the activity; a null class is ignored.
	 */
	public void popActivity(Class<?> cls) {
		if (cls != null) {
			map.remove(cls);
		}
	}

	/**
	 * Finishes the activity registered for cls but leaves it in the map.
	 */
	public void popActFinish(Class<?> cls) {
		final Activity act = map.get(cls);
		if (act != null) {
			act.finish();
		}
	}

	/**
	 * Finishes every registered activity whose class is not among clss, and the entries stay in
	 * the map. Calling it with no arguments finishes all of them.
	 */
	public void popOtherActivity(Class<?>... clss) {
		if (clss != null) {
			for (final Map.Entry<Class<?>, Activity> entry : map.entrySet()) {

				int i = 0;
				for (; i < clss.length; i++) {
					if (entry.getKey().equals(clss[i])) {
						break;
					}
				}

				if (i == clss.length) {
					entry.getValue().finish();
				}
			}
		}
	}

	/**
	 * Finishes every registered activity without clearing the map.
	 */
	public void popAllActivity() {
		for (final Map.Entry<Class<?>, Activity> entry : map.entrySet()) {
			entry.getValue().finish();
		}
	}

}
