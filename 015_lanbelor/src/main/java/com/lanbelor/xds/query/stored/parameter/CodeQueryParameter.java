package com.lanbelor.xds.query.stored.parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A code parameter of a stored query: with "or" one slot matching any of the codes, with "and"
 * one slot per code (all must match).
 */
public class CodeQueryParameter {

	private final CodeSchema[] codes;
	private final String operator;

	public CodeQueryParameter(CodeSchema[] codes, String operator) {
		this.codes = codes;
		this.operator = operator;
	}

	/** The slot values: one ('a','b') value for "or", one ('a') value each for "and". */
	public List<List<String>> slotValues() {
		List<List<String>> slots = new ArrayList<>();
		if ("and".equalsIgnoreCase(operator)) {
			for (CodeSchema c : codes) {
				slots.add(List.of("('" + c + "')"));
			}
		} else {
			StringBuilder sb = new StringBuilder("(");
			for (CodeSchema c : codes) {
				sb.append(sb.length() > 1 ? "," : "").append("'").append(c).append("'");
			}
			slots.add(List.of(sb.append(")").toString()));
		}
		return slots;
	}
}
