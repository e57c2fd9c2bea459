package com.lanbelor.generalpurpose.utils.java;

/**
 * A function that may throw.
 */
@FunctionalInterface
public interface CheckedFunction<T, R> {

	R apply(T t) throws Exception;
}
