/*
 * Lists the classification parts that a configuration can refer to.
 */
package com.lanbelor.xds.cfg;

public enum ClassificationAttribute
{
	NODE_REPRESENTATION,
	VALUE,
	SCHEMAS
}
