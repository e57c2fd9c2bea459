/*
 * Extends the base service contract with what a running service provides: logging through a log
 * factory and per-action log instances, access to its parent and to matching child services,
 * exception handling for a transaction, and starting or stopping it as the main service. It also
 * lists the transactions for a handler stack and resolves file locations.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;

import java.io.File;
import java.util.List;

public interface SusiService extends SusiBaseService {

    public STLFacBase<?> stlFac();

    public ServiceRunningStatus status();
    
    public boolean started();
    
    public String location();
    
    public STL stlInstance(STLAction a);

    public SusiService parentService();
    
    public HandlerTerminationCondition handleExceptions(SusiTransactionInstance t, boolean silent) throws SException;
    
    public void startMainService(STL l) throws Exception;
    
    public void stopMainService(STL l, boolean reloadCfg) throws Exception;

    public void stopMainService(STL l) throws Exception;

    public boolean isMainService();
    
    public List<SusiService> matchingChildServices(String hrViewName, String filterMode) throws CodeSystemException;
    
    public List<SusiTransaction> transactionsForStack(HandlerStackRegistry.HandlerStack stack); 
    
    /**
     * Each group of three resolves a file name within one area, configuration, data or work, at
     * device, actor or service scope.
     */
    public File cfgFileDevice(String filename);
    public File cfgFileActor(String filename);
    public File cfgFileService(String filename);

    public File dataFileDevice(String filename);
    public File dataFileActor(String filename);
    public File dataFileService(String filename);

    public File wrkFileDevice(String filename);
    public File wrkFileActor(String filename);
    public File wrkFileService(String filename);
    
    public SusiService isInstanceOf(Class<?> clazz) throws SException;
}
