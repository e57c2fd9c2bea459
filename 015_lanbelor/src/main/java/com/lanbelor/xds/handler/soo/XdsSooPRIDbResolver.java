/*
 * Subclass that inherits all SOO lookup behaviour of XdsSooDbResolver unchanged.
 */
package com.lanbelor.xds.handler.soo;

public class XdsSooPRIDbResolver extends XdsSooDbResolver {
}
