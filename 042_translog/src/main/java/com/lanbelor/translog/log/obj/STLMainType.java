package com.lanbelor.translog.log.obj;

/** Which kind of STL a record was written by (given to STL.reInit). */
public enum STLMainType { STLSoap }
