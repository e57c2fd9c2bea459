package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.susi.core.SusiMain;

public class NettyServerMain extends SusiMain<V2Server> {

    public NettyServerMain(String[] args, Class<?> classToStart, String cs) {
        super(args, (Class<V2Server>) classToStart, cs);
    }

    public static void main(String[] args) throws Exception {
        COBClassModelHL7V2Server.init();
        new NettyServerMain(args, V2Server.class, "V2Server").start();
    }
}
