/*
 * Declares the contract that all services share: queries for state and location, the recursive
 * liveness check and status report, and hooks that run after the main service starts or stops,
 * with flags telling whether those hooks ran.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.translog.log.msg.STL;

public interface SusiBaseService extends SusiObject {

    public ServiceRunningStatus status();

    public boolean started();
    
    public String location();

    public boolean isMainService();
    
    public boolean returnInternalExceptionInfo();

    public SExceptionInfoBase getDefaultExternalableException();
    
    /**
     * Returns NOT_REPEATED when this service was already checked in the same run.
     */
    public SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiService rqService) throws SException;
    
    public void afterStartingMainService(STL l) throws Throwable;
    
    public boolean isAfterStartingMainServiceCalled();
    
    public void afterStoppingMainService(STL l) throws Throwable;

    public boolean isAfterStoppingMainServiceCalled();
    
    public Object statusReport(STL l, SusiBaseServiceImpl.StatusAliveFormat format) throws Throwable;
}
