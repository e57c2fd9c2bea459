package com.lanbelor.susi.core.service.handler.stack;

/**
 * One step of a handler stack: its position in the stack, its key and a readable name.
 */
public class SusiHandlerStep {

	private final int position;

	private final String key;

	private final String name;

	public SusiHandlerStep(int position, String key, String name) {
		this.position = position;
		this.key = key;
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return key + "(" + position + ")";
	}
}
