package com.lanbelor.translog.log.obj;

/** The installation a transaction log comes from (attribute "device" of a service). */
public enum STLDevice { SUSI, SGW, SpiritHealthServiceBus, A2R2Client }
