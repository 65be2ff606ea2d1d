package com.common.lifecycle;

/**
 * Hook run when a fragment or its view is destroyed; nothing in this build listens to it.
 */
public final class LifecycleHooks {
	/**
	 * The body is empty, so calling this anywhere changes nothing.
	 */
	public static void onDestroy() {
	}
}
