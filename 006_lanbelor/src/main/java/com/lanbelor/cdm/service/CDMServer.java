/*
 * Runs as an HTTP service that logs its start and stop. It logs each alive trigger with the
 * service key, then lets the base class answer it.
 */
package com.lanbelor.cdm.service;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.log.msg.STL;

public class CDMServer extends SusiHttpService
{
    private static final long serialVersionUID = 7102544964441499518L;

    protected void serviceStart(STL l) throws Throwable
    {
        l.info("CDMServer start");
    }

    protected void serviceStop(STL l) throws Throwable
    {
        l.info("CDMServer stop");
    }

    @Override
    public SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiService service) throws SException
    {
        l.debug("received alive trigger for :" + getKey());

        // The response comes unchanged from SusiHttpService.
        return super.alive(l, service);
    }
}
