/*
 * Sends a fixed byte array as a one-way payload. writeData writes the whole array, readData reads
 * nothing, and writeDataToArray returns the same array reference the constructor received.
 */
package com.lanbelor.susi.tcpe.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayTransportHandler extends TransportHandler {
	
    private byte[] array = null;
    
    public ByteArrayTransportHandler(byte[] array) {
    	this.array = array;
    }
    
	@Override
	public void writeData(OutputStream out) throws IOException {
		 out.write(array);
	}

	@Override
	public void readData(InputStream in) throws IOException {
		 // no response available for this service
	}

	@Override
	public byte[] writeDataToArray() {
		return this.array;
	}

}
