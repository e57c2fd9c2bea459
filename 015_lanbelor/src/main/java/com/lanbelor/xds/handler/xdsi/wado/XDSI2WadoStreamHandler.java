package com.lanbelor.xds.handler.xdsi.wado;

import com.lanbelor.xds.handler.XDSI2WadoHandler;

/**
 * Answers a RAD-69 retrieve with the instances fetched over WADO (XDSI2WadoHandler); the xdsi
 * package names it XDSI2WadoStreamHandler.
 */
public class XDSI2WadoStreamHandler extends XDSI2WadoHandler {
}
