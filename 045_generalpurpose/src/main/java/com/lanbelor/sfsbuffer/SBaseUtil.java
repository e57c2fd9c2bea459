package com.lanbelor.sfsbuffer;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Size and time units as written in configurations ("20.mb", "10.seconds", "-1" = unset) and
 * thread dumps for the system monitors.
 */
public class SBaseUtil {

	private static final String[] SIZE_UNITS = { "b", "kb", "mb", "gb", "tb" };
	private static final String[] TIME_UNITS = { "milli", "second", "minute", "hour", "day" };
	private static final long[] TIME_FACTORS = { 1, 1000, 60000, 3600000, 86400000 };

	/** Simple name of c; for nested and anonymous classes the name after the package. */
	public static String classNameFromClass(Class<?> c) {
		String n = c.getName();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	/** "20.mb" → 20971520 (units b, kb, mb, gb, tb, factor 1024; k/m/g/t and bytes too). A plain number is bytes. */
	public static long fromSizeUnit2Bytes(String size) {
		String[] p = split(size);
		String u = p[1].endsWith("bytes") || p[1].endsWith("byte") ? "b" : p[1];
		for (int i = 0; i < SIZE_UNITS.length; i++)
			if (u.isEmpty() && i == 0 || u.equals(SIZE_UNITS[i]) || i > 0 && u.equals(SIZE_UNITS[i].substring(0, 1)))
				return scale(p[0], BigDecimal.valueOf(1L << (10 * i)), size);
		throw new IllegalArgumentException("unknown size unit in '" + size + "'");
	}

	/** Bytes in the largest unit that is at least 1, e.g. 1536 → "1.5.kb", 20971520 → "20.mb". */
	public static String toSizeUnitString(long bytes) {
		int i = 0;
		while (i < SIZE_UNITS.length - 1 && Math.abs(bytes) >= 1L << (10 * (i + 1)))
			i++;
		return format(bytes, 1L << (10 * i)) + "." + SIZE_UNITS[i];
	}

	/** Millis in the largest unit that is at least 1, e.g. 90000 → "1.5.minutes", 1000 → "1.second". */
	public static String toTimeUnitString(long millis) {
		int i = 0;
		while (i < TIME_FACTORS.length - 1 && Math.abs(millis) >= TIME_FACTORS[i + 1])
			i++;
		String v = format(millis, TIME_FACTORS[i]);
		return v + "." + TIME_UNITS[i] + (v.equals("1") ? "" : "s");
	}

	/** "10.seconds" → 10000 (millis, second, minute, hour, day, week; short forms ms, s, sec, m, min, h, d, w). A plain number is millis. */
	public static long toMillis(String time) {
		String[] p = split(time);
		String u = p[1].endsWith("s") && p[1].length() > 3 ? p[1].substring(0, p[1].length() - 1) : p[1];
		long f;
		switch (u) {
			case "": case "ms": case "milli": case "millisecond": f = 1; break;
			case "s": case "sec": case "second": f = 1000; break;
			case "m": case "min": case "minute": f = 60000; break;
			case "h": case "hour": f = 3600000; break;
			case "d": case "day": f = 86400000; break;
			case "w": case "week": f = 7 * 86400000L; break;
			default: throw new IllegalArgumentException("unknown time unit in '" + time + "'");
		}
		return scale(p[0], BigDecimal.valueOf(f), time);
	}

	/**
	 * One line per thread: id, name, state, cpu time, lock and, with printStack, the stack. info
	 * stands for a thread that may have ended; without it the bean is asked.
	 */
	public static String threadInfoToString(long id, boolean printStack, ThreadMXBean bean) {
		return threadInfoToString(id, printStack, bean, printStack ? bean.getThreadInfo(id, Integer.MAX_VALUE) : bean.getThreadInfo(id));
	}

	public static String threadInfoToString(long id, boolean printStack, ThreadMXBean bean, ThreadInfo info) {
		if (info == null)
			return "Thread [" + id + "] not alive";
		StringBuilder sb = new StringBuilder("Thread [" + id + "] '" + info.getThreadName() + "' " + info.getThreadState());
		long cpu = bean.isThreadCpuTimeSupported() && bean.isThreadCpuTimeEnabled() ? bean.getThreadCpuTime(id) : -1;
		if (cpu >= 0)
			sb.append(", cpu :").append(toTimeUnitString(cpu / 1000000));
		if (info.getLockName() != null)
			sb.append(", waiting on :").append(info.getLockName()).append(info.getLockOwnerName() != null ? " owned by '" + info.getLockOwnerName() + "'" : "");
		if (printStack)
			for (StackTraceElement e : info.getStackTrace())
				sb.append("\n\tat ").append(e);
		return sb.toString();
	}

	/** Splits "1.5.kb" / "7 days" / "250" into number and lower case unit. */
	private static String[] split(String s) {
		String t = s.trim().toLowerCase(Locale.ROOT);
		int i = t.length();
		while (i > 0 && Character.isLetter(t.charAt(i - 1)))
			i--;
		String n = t.substring(0, i).trim();
		if (i < t.length() && n.endsWith("."))
			n = n.substring(0, n.length() - 1);
		return new String[] { n, t.substring(i) };
	}

	private static long scale(String number, BigDecimal factor, String all) {
		try {
			return new BigDecimal(number).multiply(factor).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (ArithmeticException | NumberFormatException e) {
			throw new IllegalArgumentException("invalid value '" + all + "'", e);
		}
	}

	private static String format(long v, long factor) {
		return BigDecimal.valueOf(v).divide(BigDecimal.valueOf(factor), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
