/*
 * Declares three shared String constants whose values are handler identifiers close to the
 * constant names.
 */
package com.lanbelor.xds.handler.xdsi.wado;

public interface xdsiWado
{
   public static final String XDSI2WadoStreamHandlerQIDoDataStudy = "XDSI2WadoStreamHandlerQIDODataStudy";

   public static final String XDSI2WadoStreamHandlerQIDOData = "XDSI2WadoStreamHandlerQIDOData";

   public static final String XDSI2WadoStreamHandleWADOData = "XDSI2WadoStreamHandleWADOData";

}
