/*
 * Adapts an already open InputStream and a given content type to the activation DataSource
 * interface for reading only.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import jakarta.activation.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputDataSource implements DataSource {

    private String ContentType = null;
    private InputStream sourceIn = null;


    public InputDataSource(InputStream in, String ContentType) throws Exception {
        this.ContentType = ContentType;
        sourceIn=in;
    }

    public String getContentType() {
        return  ContentType;
    }

        public InputStream getInputStream() throws IOException {
            // Returns the same stream object on every call, so its content can be read only once
            // overall.
            return sourceIn;
    }

    public String getName() {
        // The name is derived from this object's hash code.
        return  "InputDataSource"+this.hashCode();
    }

    public OutputStream getOutputStream() throws IOException {
        // Writing is not supported; null is returned.
        return null;
    }



}
