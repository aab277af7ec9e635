package com.taldario.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper for the screens that host other screens (ActivityGroup, TabActivity): under
 * Robolectric, SDK 35's ActivityThread asks the SDK sandbox whether each child is one of its
 * activities, through a system context and a package manager call that Robolectric lacks. The
 * sandbox plays no part in this app, so its flag is turned off for the test's process.
 */
public class Events {

	public static void hostChildScreens() {
		final FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
				FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("sandboxActivitySdkBasedContext")) {
							return false;
						}
						return method.invoke(flags, args);
					}
				}));
	}
}
