/*
 * Turns an object into bytes tagged with how to read them back. toObject needs that tag, since
 * byte arrays pass through untouched and everything else uses java serialization.
 */
package com.lanbelor.generalpurpose.utils.serialize;

import com.lanbelor.generalpurpose.utils.serialize.ObjectSerializerRsp.DeserialzerType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects to bytes and back: byte arrays as they are, anything else by java serialization.
 */
public class ObjectSerializer {

	public static ObjectSerializerRsp toByteArray(Object obj) throws IOException {
		// A byte array is returned as it is, so BYTES tells toObject to hand it back unchanged.
		if (obj instanceof byte[])
			return new ObjectSerializerRsp((byte[]) obj, DeserialzerType.BYTES);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream flushes it before out.toByteArray is read.
		try (ObjectOutputStream o = new ObjectOutputStream(out)) {
			o.writeObject(obj);
		}
		return new ObjectSerializerRsp(out.toByteArray(), DeserialzerType.JAVA);
	}

	public static Object toObject(byte[] bytes, DeserialzerType type) throws IOException, ClassNotFoundException {
		if (type == DeserialzerType.BYTES)
			return bytes;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}
