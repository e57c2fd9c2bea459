/*
 * Gives services a shared base that finishes configuration setup, keeps the running state in the
 * "state" attribute, and runs a recursive liveness check and status report over the tree of child
 * services. afterInitCS must run first, because it caches the location, sets the state to UNKOWN
 * and picks up the optional status check transaction. alive() walks the tree and stores
 * StatusCheckRsp entries for each service in statusChecks. statusReport() then renders those
 * stored checks into a nested XML or JSON report, where a service is FAILED if any of its own
 * checks or any descendant failed.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.transaction.StatusCheckTransaction;
import com.lanbelor.susi.core.service.transaction.StatusCheckTransactionInstanceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class for basic service implementation, basic service is all service types implementation can be extended from e.g.
 * Susi service or even a folder service.
 */
public abstract class SusiBaseServiceImpl extends SusiObjectImpl implements SusiBaseService {

    /**
     * Result of alive(): NOT_REPEATED comes back when the same service was already visited in the
     * current run, and callers count only ERROR as a failure.
     */
    public static enum StatusAliveRsp {
        SUCCESS, ERROR, NOT_REPEATED
    }
    
    /**
     * Selects what statusReport(STL, StatusAliveFormat) returns: XML gives a DOM Element, and any
     * other value gives a JSONObject.
     */
    public static enum StatusAliveFormat {
        XML, JSON
    }

    /**
     * tag associated to the state of an object
     */
    public static final String TAG_STATE = "state";
    
	private static final long serialVersionUID = -6948462487240206003L;

	/**
	 * Only the base afterStartingMainService and afterStoppingMainService set these flags, so an
	 * override that skips the super call leaves them false.
	 */
	private boolean afterStartingMainServiceCalled = false;
	private boolean afterStoppingMainServiceCalled = false;
	
    /**
     * Built in afterInitCS from the local host name, a slash and the configuration hierarchy path;
     * it is null before that.
     */
    protected String location;
    
    /**
     * Checks gathered for this service by the last alive() run; the list stays null until the
     * first addCheck and is reset to null at the start of each alive().
     */
    private List<StatusCheckRsp> statusChecks  = null;

    /**
     * Null means not configured, and returnInternalExceptionInfo then falls back to the production
     * flag.
     */
    private Boolean returnInternalException = null;

    /**
     * The single StatusCheckTransaction child found at init, or null if none is configured.
     */
    private SusiTransaction statusCheckTransaction = null;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // by now all attibutes should be set so we can proceed with the rest
        if (getAttributes()==null)
            setAttributes(new HashMap<>());

        // an explicitly configured value decides whether internal exception info is returned
        String retExtError = getAttrVal("returnInternalException", null);
        // Boolean.parseBoolean turns any value other than "true" (case ignored) into false, so
        // only an absent attribute leaves the decision to the production flag.
        if(retExtError!=null)
            returnInternalException = Boolean.parseBoolean(retExtError);

        // set initial value for service state as UNKOWN
        getAttributes().put(TAG_STATE, ServiceRunningStatus.UNKOWN.name());

        // cache representation on location
        location = STLHost.localHostName() + "/" + buildCfgHierarchyInfo();


        // Filters the children down to StatusCheckTransaction instances and takes the first as
        // this service's status check. The code treats a null from next() as the end of matches,
        // so a second match aborts initialisation.
        Iterator<StatusCheckTransaction> itCheck = new IteratorCOBImpl(getChilds(), new COBIteratorFilter [] {new COBIteratorFilterClass(StatusCheckTransaction.class)});

        statusCheckTransaction = itCheck.next();
        if(itCheck.next()!=null)
            throw new CodeSystemException("only one status check transaction supported in one service instance");

        // The parent's init runs last, once this class's state and location are in place.
        super.afterInitCS();
    }
    
    /**
     * Concrete services implement these to start and stop their own resources.
     */
    protected abstract void serviceStart(STL l) throws Throwable;
    protected abstract void serviceStop(STL l) throws Throwable;

    /**
     * Can be overwritten to react on failed starts.<br/>
     * The object (this) may not be in a valid state! Don't initialize or start stuff here if serviceStart failed!
     * Only clean up stuff form startup in serviceStart()
     * @param l
     * @param e
     */
    protected void serviceStartFailed(STL l, Throwable e){
    	
    }

    /**
     * Can be overwritten to react on failed stops.
     * @param l
     * @param e
     */
    protected void serviceStopFailed(STL l, Throwable e){

    }

    
    /**
     * Is being called when a service is being undeployed 
     * (e.g. after shutdown or after reload with previous deployed services)
     */
    protected void undeploy(STL l){
    	
    }

    @Override
    public ServiceRunningStatus status(){
        // An unset state reads as UNKOWN; any other stored text must match a ServiceRunningStatus
        // name exactly, or valueOf throws IllegalArgumentException.
        String state = getAttrVal(TAG_STATE);
        if(state==null)
            return ServiceRunningStatus.UNKOWN;
        return ServiceRunningStatus.valueOf(state);
    }

    @Override
    public boolean started(){
        return status()==ServiceRunningStatus.STARTED;
    }

    @Override
    public String location(){
        return location;
    }

    @Override
    public boolean isMainService(){
        // Reads the mainService attribute and defaults to false when it is absent.
        return getAttrValBool(COBAttribute.mainService.name(), false);
    }
    
	@Override
	public void afterStartingMainService(STL l) throws Throwable{
		afterStartingMainServiceCalled = true;
	}
	
	@Override
	public void afterStoppingMainService(STL l) throws Throwable{
		afterStoppingMainServiceCalled = true;
	}
	
	@Override
	public boolean isAfterStartingMainServiceCalled(){
		return afterStartingMainServiceCalled;
	}
	
	@Override
	public boolean isAfterStoppingMainServiceCalled(){
		return afterStoppingMainServiceCalled;
	}
	
	@Override
    public StatusAliveRsp alive(STL l, SusiService rqService) throws SException{
		
		// prevent double check here!
		if(serviceAliveDone(l))
			return StatusAliveRsp.NOT_REPEATED;
				
		// all old checks are obsolete now
		statusChecks = null;
		
		StatusAliveRsp success = StatusAliveRsp.SUCCESS;		
		
		// keep track on checked services in log property to prevent double check
		Set<Object> st = (Set)l.getProp("ServiceAliveCheck");
		if(st==null){
			st=new HashSet<Object>();
			l.addProp("ServiceAliveCheck", st);
		}
		// The service is marked before its children are visited, so a path that leads back to this
		// service stops at serviceAliveDone.
		st.add(this);
		
		// is inactive
		if(!active()){
			// An inactive service counts as a successful check, and its children are not visited.
			addCheck(new StatusCheckRsp(this, true, STLLevel.INFO, "not active"));
    		l.debug("service is not alive ["+buildCfgHierarchyInfo()+"]");
    		return StatusAliveRsp.SUCCESS;
		}

		// is stopped then skip check for children but fail
		if(!started()){
			// An active but stopped service fails without checking its children; the error is both
			// stored as a check and logged.
			addCheck(new StatusCheckRsp(this, true, STLLevel.ERROR, null, new SException(SExceptionInfo.ServiceNotStarted, location())));
    		l.error(new SException(SExceptionInfo.ServiceNotStarted, location()));
			return StatusAliveRsp.ERROR;
		}
		
		
        // start with filter for all available subservices and thier individual checks (BaseService check)
        IteratorCOB<SusiBaseService> childServices;
        try{
            // If the child list cannot be read, the check fails before the status check
            // transaction runs.
            childServices = filter().serviceBaseList();
        }
        catch (CodeSystemException e){
            addCheck(new StatusCheckRsp(this, true, STLLevel.ERROR, null, new SException(SExceptionInfo.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e)));
            l.error(e);
            return StatusAliveRsp.ERROR;
        }
        
        // no transaction will be called if no service was configured here
        if(statusCheckTransaction!=null){
        	StatusCheckTransactionInstanceImpl trans = null;
            try{
                // A failing transaction sets ERROR, but the children are still checked afterwards.
                // The checks the instance gathered are appended even after a failure, as long as
                // the constructor succeeded.
                trans = new StatusCheckTransactionInstanceImpl(statusCheckTransaction, l, rqService);
                trans.execute();
            }
            catch (Throwable e){
                addCheck(new StatusCheckRsp(this, false, STLLevel.ERROR, null, new SException(SExceptionInfo.ExecutionOfStatusCheckTransactionFaile, e.getMessage(), buildCfgHierarchyInfo(), e)));
                l.error(e);
                success = StatusAliveRsp.ERROR;
            }
            if(trans!=null){
	            if(statusChecks==null)
	                statusChecks = new ArrayList<StatusCheckRsp>();
	            statusChecks.addAll(trans.getChecks());
            }
        }
        
		// loop all child services
        if(l.shouldLog().debug()){
        	// Counting the children only happens when debug logging is enabled.
        	l.debug("by now service is fine ["+buildCfgHierarchyInfo()+"] => continue checking '"+childServices.calculateCount()+"' child services");
        }

        for (SusiBaseService service : childServices){
        	try {
				StatusAliveRsp rsp = service.alive(l, rqService);
				// Only ERROR downgrades the result; SUCCESS and NOT_REPEATED from a child leave it
				// unchanged. For example, two healthy children and one failing child give ERROR
				// for this service, and all three are still checked.
				if(rsp.equals(StatusAliveRsp.ERROR)){
					success = rsp;
					l.warn("Child Service :" + service.buildCfgHierarchyInfo() + " - is NOT alive");
				}else{
					l.debug("Child Service :" + service.buildCfgHierarchyInfo() + " - is alive with response :" + rsp );
				}
			} catch (Throwable th) {					
				  // An exception thrown by a child is recorded on this service and makes the
				  // result ERROR, and the remaining children are still checked.
				  addCheck(new StatusCheckRsp(this, true, STLLevel.ERROR, null, new SException(SExceptionInfo.ChildServiceStatusCheckFailed, th.getMessage(), buildCfgHierarchyInfo(), th)));
		          l.error(th);
		          success = StatusAliveRsp.ERROR;
			}
        }
        l.debug("SusiBaseService :" + buildCfgHierarchyInfo() + " - is alive");
        return success;
    }

	/**
	 * add a new entry to the check list
	 * @param check
	 */
	public void addCheck(StatusCheckRsp check){
		if(statusChecks==null)
			statusChecks = new ArrayList<StatusCheckRsp>();
		statusChecks.add(check);
	}
	
	
	/**
	 * @return only the list or <i>null</i> if no checks exists
	 */
	public List<StatusCheckRsp> getChecks(){
		// Returns the field itself; null means no check has been recorded since the last alive().
		return statusChecks;
	}

    @Override
    public Object statusReport(STL l, StatusAliveFormat format) throws Throwable{
        // XML builds a namespaced DOM, and every other format value takes the JSON branch.
        if (format.equals(StatusAliveFormat.XML)){
            DocumentBuilderFactory objBuilderFactory = null;
            DocumentBuilder objBuilder = null;
            DOMImplementation objDom = null;
            Document objDocument = null;
            
            objBuilderFactory = DocumentBuilderFactory.newInstance();
            objBuilderFactory.setNamespaceAware(true);
            objBuilderFactory.setValidating(true);
            objBuilder = objBuilderFactory.newDocumentBuilder();
            objDom = objBuilder.getDOMImplementation();
            // The report root is StatusReport in the status namespace; this root Element is
            // returned, not the Document.
            objDocument = objDom.createDocument("urn:status-report.example/status", "StatusReport", null);
            Element status = objDocument.getDocumentElement();
            status.setAttribute("creationTime", new Date()+"");
            status.setAttribute("hostName", SUtil.localHost().getHostName());
            status.setAttribute("hostAddress", SUtil.localHost().getHostAddress());
            
            // The overall status is written after the recursive walk, because it depends on every
            // service's result.
            boolean success = statusReport(status, l, format);
            status.setAttribute("status", success?"SUCCESS":"FAILED");
            return status;
        }
        else {
            JSONObject status = new JSONObject();
            
            status.put("creationTime", new Date()+"");
            status.put("hostName", SUtil.localHost().getHostName());
            status.put("hostAddress", SUtil.localHost().getHostAddress());
            
            // A mutable placeholder is stored under "status" first and filled in after the walk.
            // Its toString yields the final SUCCESS or FAILED, or notSet if it was never filled.
            StatusString statusStr = new StatusString();
            status.put("status", statusStr);

            boolean success = statusReport(status, l, format);
            statusStr.value(success?"SUCCESS":"FAILED");
            return status;
        }
    }
    /**
     * The setter is private, so only the enclosing class can change the text.
     */
    public static class StatusString{
        private String value = "notSet";
        private void value(String value){
            this.value = value;
        }
        @Override
        public String toString(){
            return value;
        }
    }
    
    /**
     * Adds this service to parent as an object keyed by its hierarchy path, renders its stored
     * checks into a "Check" array through append, then recurses into the children. It returns
     * false if any own check or any child failed.
     */
    private boolean statusReport(JSONObject parent, STL l, StatusAliveFormat format) throws Exception{
        
        JSONObject service = new JSONObject();
        parent.put(buildCfgHierarchyInfo(), service);
        service.put("state", status()+"");
        StatusString status = new StatusString();
        service.put("status", status);
        
        // loop all checks
        List<StatusCheckRsp> checks = getChecks();
        boolean success = true;
        if(checks!=null){
            for(StatusCheckRsp check: checks){
                JSONObject checkE = new JSONObject();
                service.append("Check", checkE);
                if(!check.isSuccess())
                    success = false;
                checkE.put("status", check.isSuccess()?"SUCCESS":"FAILED");
                
                if(check.level()!=null)
                    checkE.put("severity", check.level().name());
                
                if(check.msg()!=null)
                    checkE.put("message", check.msg());
            }
        }
        
        // loop all child services
        IteratorCOB<SusiBaseService> childServices = null;
        try{
            childServices = filter().serviceBaseList();
        }
        catch (CodeSystemException e){
            // This check is added to statusChecks after this service's checks were already
            // rendered above. It only appears in a later report, and the next alive() clears it.
            addCheck(new StatusCheckRsp(this, true, STLLevel.ERROR, null, new SException(SExceptionInfo.UnableToAccessConfigEntry, location())));
            l.error(e);
            success = false;
        }
        if(childServices!=null){
               for(SusiBaseService s: childServices){
                // The cast requires every child in the service list to be a SusiBaseServiceImpl.
                if(!((SusiBaseServiceImpl)s).statusReport(service, l, format))
                    success = false;
               }
        }
        status.value(success?"SUCCESS":"FAILED");
        return success;
    }

    /**
     * Mirrors the JSON variant but builds a Service element in the status namespace with key and
     * state attributes, plus one Check child element for each stored check.
     */
    private boolean statusReport(Element parent, STL l, StatusAliveFormat format){
        
        Element service = parent.getOwnerDocument().createElementNS("urn:status-report.example/status", "Service");
        parent.appendChild(service);
        service.setAttribute("key", buildCfgHierarchyInfo());
        service.setAttribute("state", status()+"");
        
        // loop all checks
        List<StatusCheckRsp> checks = getChecks();
        boolean success = true;
        if(checks!=null){
            for(StatusCheckRsp check: checks){
                Element checkE = parent.getOwnerDocument().createElementNS("urn:status-report.example/status", "Check");
                service.appendChild(checkE);
                if(!check.isSuccess())
                    success = false;
                checkE.setAttribute("status", check.isSuccess()?"SUCCESS":"FAILED");
                
                if(check.level()!=null)
                    checkE.setAttribute("severity", check.level().name());
                
                if(check.msg()!=null)
                    checkE.setAttribute("message", check.msg());
            }
        }
        
        // loop all child services
        IteratorCOB<SusiBaseService> childServices = null;
        try{
            childServices = filter().serviceBaseList();
        }
        catch (CodeSystemException e){
            addCheck(new StatusCheckRsp(this, true, STLLevel.ERROR, null, new SException(SExceptionInfo.UnableToAccessConfigEntry, location())));
            l.error(e);
            success = false;
        }
        if(childServices!=null){
               for(SusiBaseService s: childServices){
                if(!((SusiBaseServiceImpl)s).statusReport(service, l, format))
                    success = false;
               }
        }
        // Set after the children are walked, so a service whose own checks pass but which has one
        // failing grandchild is marked FAILED, as is every ancestor on that path.
        service.setAttribute("status", success?"SUCCESS":"FAILED");
        return success;
    }
    
    @Override
    public boolean returnInternalExceptionInfo(){
        // An explicitly configured value wins; otherwise internal info is returned only outside
        // production.
        if(returnInternalException!=null)
            return returnInternalException;
        return !susiCfg().isProduction();
    }

    @Override
    public SExceptionInfoBase getDefaultExternalableException(){
        // undefined overwrite in subclass
        return null;
    }    
	
	/**
	 * True only if this service is already in the visited set held by the given STL; membership
	 * follows the set's equals and hashCode.
	 */
	protected boolean serviceAliveDone(STL l){
		Set st=(Set)l.getProp("ServiceAliveCheck");
		if(st!=null){
			if(st.contains(this)){
				return true;
			}
		}
		return false;
	}
	
}
