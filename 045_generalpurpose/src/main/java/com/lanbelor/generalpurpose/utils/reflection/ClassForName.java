package com.lanbelor.generalpurpose.utils.reflection;

/**
 * Loads a class by name without throwing: a class that is absent or fails its static
 * initialization is only recorded (hasInitError), e.g. an optional part's registrations.
 */
public class ClassForName<T> {

	private Class<?> clazz;
	private Throwable initError;

	public ClassForName(String className, boolean initialize) {
		try {
			clazz = Class.forName(className, initialize, ClassForName.class.getClassLoader());
		} catch (Throwable t) {
			initError = t;
		}
	}

	public boolean hasInitError() {
		return initError != null;
	}

	/** A new instance made with the public no-argument constructor. */
	@SuppressWarnings("unchecked")
	public T instance() throws Exception {
		if (initError != null)
			throw new ClassNotFoundException("unable to load class", initError);
		return (T) clazz.getConstructor().newInstance();
	}
}
