package com.lanbelor.translog.log.obj;

/** Whether a factory binds the STLs it creates to the creating thread. */
public enum STLCurrentThreadPolicy { AddToCurrentThread, DoNotAddToCurrentThread }
