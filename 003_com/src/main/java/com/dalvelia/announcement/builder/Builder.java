package com.dalvelia.announcement.builder;

import java.util.function.Supplier;

/**
 * The built object is created once and reused, so getValue() always returns the same instance.
 */
public abstract class Builder<T>
{
	/**
	 * This runs during superclass construction, before subclass fields are initialised. Subclass
	 * getClassSupplier() implementations must not read their own instance fields.
	 */
	private T object = getClassSupplier().get();
	
	//-------------------------------------------------------------------------
	/**
	 * Return the build object
	 */
	public T getValue()
	{
		return object;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the class supplier for the return type of this builder
	 */
	protected abstract Supplier<T> getClassSupplier();
}
