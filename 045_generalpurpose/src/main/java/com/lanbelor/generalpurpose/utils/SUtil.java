package com.lanbelor.generalpurpose.utils;

import com.lanbelor.sfsbuffer.SBaseUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * String, list, time-unit and size-unit helpers. Lists are written and read comma separated;
 * units as in SBaseUtil ("10.seconds", "20.mb").
 */
public class SUtil {

	/** "a,b" for {a, b}; null for null. */
	public static String array2Str(String[] a) {
		return a == null ? null : String.join(",", a);
	}

	/** "a,b" for [a, b]; null for null. */
	public static String list2Str(List<?> l) {
		return l == null ? null : l.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/** The comma separated, trimmed, non-empty values of s; null for null, empty for "". */
	public static String[] str2Array(String s) {
		return s == null ? null : str2List(s).toArray(new String[0]);
	}

	public static List<String> str2List(String s) {
		List<String> l = new ArrayList<>();
		if (s != null)
			Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).forEach(l::add);
		return l;
	}

	public static boolean nullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String classNameFromClass(Class<?> c) {
		return SBaseUtil.classNameFromClass(c);
	}

	/** Indentation for nesting level: two blanks per level. */
	public static String getLevelString(int level) {
		return "  ".repeat(Math.max(0, level));
	}

	public static InetAddress localHost() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}

	/** "10.seconds" → 10000; see SBaseUtil. */
	public static long toMillis(String time) {
		return SBaseUtil.toMillis(time);
	}

	/** Now less the given time, e.g. "14.days" → two weeks ago. */
	public static Date toPastDate(String time) {
		return new Date(System.currentTimeMillis() - toMillis(time));
	}

	public static String toSizeUnitString(long bytes) {
		return SBaseUtil.toSizeUnitString(bytes);
	}

	public static String toTimeUnitString(long millis) {
		return SBaseUtil.toTimeUnitString(millis);
	}
}
