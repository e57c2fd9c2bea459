package com.lanbelor.translog.log.obj;

/** Kind of process a transaction log belongs to (attribute "type" of a service). */
public enum STLType { Backend, Frontend, Daemon }
