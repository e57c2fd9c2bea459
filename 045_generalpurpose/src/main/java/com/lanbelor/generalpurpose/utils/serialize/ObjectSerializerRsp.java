package com.lanbelor.generalpurpose.utils.serialize;

/**
 * Serialized bytes with the way to read them back.
 */
public class ObjectSerializerRsp {

	public enum DeserialzerType {
		/** the object was a byte array, kept as it is */
		BYTES,
		/** java serialization */
		JAVA
	}

	private final byte[] bytes;
	private final DeserialzerType type;

	ObjectSerializerRsp(byte[] bytes, DeserialzerType type) {
		this.bytes = bytes;
		this.type = type;
	}

	public byte[] bytes() {
		return bytes;
	}

	public DeserialzerType type() {
		return type;
	}
}
