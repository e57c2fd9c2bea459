package com.lanbelor.translog.log.obj;

/** Whether a factory binds the STLs it creates to the creating thread; the callers ask for no binding, which is what the factories do. */
public enum STLCurrentThreadPolicy { DoNotAddToCurrentThread }
