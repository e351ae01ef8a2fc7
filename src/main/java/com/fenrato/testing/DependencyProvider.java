package com.fenrato.testing;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates the library's helper objects. A class is instantiated through its constructor taking a
 * DependencyProvider if it has one, so it can ask this provider for its own dependencies, and
 * through its no-argument constructor otherwise.
 */
public class DependencyProvider {
	private final HashMap<Class<?>, Object> mSingletons = new HashMap<Class<?>, Object>();

	/**
	 * Returns the one instance of type shared by everything using this provider, creating it on
	 * first use.
	 */
	public <T> T getSingleton(Class<T> type) {
		synchronized (mSingletons) {
			Object instance = mSingletons.get(type);
			if (instance == null) {
				// Not computeIfAbsent: the new object's constructor may ask for other singletons.
				instance = get(type);
				mSingletons.put(type, instance);
			}
			return type.cast(instance);
		}
	}

	/**
	 * Returns a new instance of type on every call.
	 */
	public <T> T get(Class<T> type) {
		try {
			Constructor<T> constructor;
			try {
				constructor = type.getDeclaredConstructor(DependencyProvider.class);
				constructor.setAccessible(true);
				return constructor.newInstance(this);
			} catch (NoSuchMethodException e) {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}
}
