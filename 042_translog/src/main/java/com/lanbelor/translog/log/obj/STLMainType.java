package com.lanbelor.translog.log.obj;

/** Which kind of STL a record was written by. */
public enum STLMainType { STL, STLSoap }
