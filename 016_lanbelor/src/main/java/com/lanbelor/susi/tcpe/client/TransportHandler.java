/*
 * Plugs the message exchange into a transport: send calls writeData for the request and then
 * readData for the reply, while writeDataToArray captures the written bytes in memory.
 */
package com.lanbelor.susi.tcpe.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TransportHandler {

	public abstract void writeData(OutputStream os) throws IOException;
	
	public abstract void readData(InputStream is) throws IOException;
	
	public byte[] writeDataToArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeData(out);
		return out.toByteArray();
	}
}
