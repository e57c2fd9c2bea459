/*
 * The contract shared by the DICOM and STOW-RS senders: store one attachment, then drain the
 * remaining bytes of its stream.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.translog.log.msg.STL;

import java.io.InputStream;

public interface storeI {
    void store(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception;
    void readInputTillBoundary(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception;
}
