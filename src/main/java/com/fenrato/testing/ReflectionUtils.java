package com.fenrato.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection lookups that report failure with the checked exceptions of java.lang.reflect.
 */
public class ReflectionUtils {

	/**
	 * Finds a method declared on type or on one of its superclasses, whatever its visibility, and
	 * makes it accessible so that it can be invoked directly.
	 */
	public Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// Try the superclass next
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	/**
	 * Returns the field declared on exactly this class; inherited fields are not searched.
	 */
	public Field getDeclaredField(Class<?> type, String name) throws NoSuchFieldException {
		return type.getDeclaredField(name);
	}

	/**
	 * Loads the class with the given fully qualified name.
	 */
	public Class<?> getClassWithName(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
