package com.lanbelor.generalpurpose.utils.java;

/**
 * A two-argument function that may throw.
 */
@FunctionalInterface
public interface CheckedBiFunction<T, U, R> {

	R apply(T t, U u) throws Exception;
}
