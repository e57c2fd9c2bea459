package com.lanbelor.translog.log.obj;

/** Fixed descriptions of STL contents. */
public enum STLContentDescriptions { XmlAsByte }
