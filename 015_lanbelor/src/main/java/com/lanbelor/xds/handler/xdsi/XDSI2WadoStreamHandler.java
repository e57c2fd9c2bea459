/*
 * Makes the wado package's stream handler available under the xdsi package, adding nothing.
 */
package com.lanbelor.xds.handler.xdsi;

public class XDSI2WadoStreamHandler extends com.lanbelor.xds.handler.xdsi.wado.XDSI2WadoStreamHandler {

}
