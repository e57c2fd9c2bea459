/*
 * Starts the HL7 v2 servers first and then the code system's daemons, both driven by SusiMain with
 * the same arguments and code system name. stop reverses that order, stopping the daemons before
 * the servers.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;

public class NettyServerMain extends SusiMain<V2Server> {

    /** the daemons of the code system (e.g. the forward-queue processor), started after the servers */
    private final SusiMain<SusiDaemon> daemons;

    public NettyServerMain(String[] args, Class<?> classToStart, String cs) {
        super(args, (Class<V2Server>) classToStart, cs);
        daemons = new SusiMain<SusiDaemon>(args, SusiDaemon.class, cs);
    }

    @Override
    public void start() throws Exception {
        super.start();
        daemons.start();
    }

    @Override
    public void stop() {
        daemons.stop();
        super.stop();
    }

    public static void main(String[] args) throws Exception {
        // The class model registration runs before any server is built from the configuration.
        COBClassModelHL7V2Server.init();
        new NettyServerMain(args, V2Server.class, "V2Server").start();
    }
}
