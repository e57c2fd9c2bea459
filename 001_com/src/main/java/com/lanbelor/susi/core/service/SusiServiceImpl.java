/*
 * Supplies the common behaviour of a configured service node. On afterInitCS it sets the state
 * attribute to UNKOWN, builds the log factory from the type, device and actor attributes, and
 * derives a location string. It also groups its transactions by handler stack and keeps only the
 * active start and stop audit instances. Starting and stopping are delegated to
 * SusiServiceStartStop, which calls back into the failure and after-start/after-stop hooks here,
 * and these send the configured audits. Once running, the state attribute gates filterData, and
 * the log factory's device and actor names shape every cfg, data and wrk path resolver.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.audit.client.AuditAccess;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.audit.client.AuditInstanceBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBMatcher;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.reflection.ClassForName;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.audit.AuditValuesResolverCOB;
import com.lanbelor.susi.core.audit.AuditValuesResolverSTL;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.susi.core.service.transaction.StatusCheckTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SusiServiceImpl extends SusiBaseServiceImpl implements SusiService {
	private static final long serialVersionUID = -6281768512906997769L;
	/**
	 * Set by initSTLFac during afterInitCS; initLocation, stlInstance, stlFac, toServiceInfoString
	 * and all cfg/data/wrk file resolvers dereference it, so they need afterInitCS to have run
	 * first.
	 */
	protected STLFacBase<?> logFac = null;
	/**
	 * Attribute key holding the running state as a ServiceRunningStatus name; SusiServiceStartStop
	 * writes each start and stop transition under it, and status() is compared against those
	 * values.
	 */
	public static final String TAG_STATE = "state";
	
	/**
	 * Transactions grouped by handler stack, in the order filter().transactionList() yields them;
	 * filled only through initOneTransaction and read by transactionsForStack and
	 * toServiceInfoString.
	 */
	private HashMap<HandlerStackRegistry.HandlerStack, ArrayList<SusiTransaction>> stackTransactions = new HashMap<HandlerStackRegistry.HandlerStack, ArrayList<SusiTransaction>>();

	/**
	 * Null means no active audit of that kind is configured, in which case sendAudit only writes a
	 * trace line.
	 */
	private AuditInstanceBase startAudit = null;
	private AuditInstanceBase stopAudit = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The state stays UNKOWN until SusiServiceStartStop records a start or stop transition.
		getAttributes().put(TAG_STATE, ServiceRunningStatus.UNKOWN.name());
		// Order matters: initLocation reads device, actor and actor instance from logFac, so the
		// factory must exist before it runs.
		initSTLFac();
		initLocation();
		initTansactions();

  	// Looks up the configuration item named after the start audit; an item that is present but
  	// inactive is dropped, so no audit is sent for it.
  	startAudit = (AuditInstanceBase)getCI(AuditAccess.AUDIT.StartAudit.name());
  	if (startAudit!=null) {
  		if (!((COB)startAudit).isActive()) {
  			startAudit = null;
  		}
  	}
  	
  	stopAudit = (AuditInstanceBase)getCI(AuditAccess.AUDIT.StopAudit.name());
  	if (stopAudit!=null) {
  		if (!((COB)stopAudit).isActive()) {
  			stopAudit = null;
  		}
  	}
	}

	
	/**
	 * StatusCheckTransaction entries are skipped here because initOneTransaction rejects them with
	 * an exception.
	 */
	protected void initTansactions() throws CodeSystemException {
		IteratorCOB<SusiTransaction> trans = filter().transactionList();
		for (SusiTransaction t : trans) {
			if (t instanceof StatusCheckTransaction) {
				continue;
			}
			initOneTransaction(t);
		}
	}

	protected void initOneTransaction(SusiTransaction t) throws CodeSystemException {
		if (t instanceof StatusCheckTransaction) {
			throw new CodeSystemException("StatusCheckTransaction not supported in handler stack");
		}
		// The list for a stack is created on its first transaction; a transaction passed in twice
		// is stored twice.
		ArrayList<SusiTransaction> trans4Stack = stackTransactions.get(t.handlerStackName());
		if (trans4Stack==null) {
			trans4Stack = new ArrayList<SusiTransaction>();
			stackTransactions.put(t.handlerStackName(), trans4Stack);
		}
		trans4Stack.add(t);
	}

	protected void initLocation() throws CodeSystemException {
		// Joins host name, device, actor and actor instance with '/'; for example, host h1, device
		// D and actor A give h1/D/A/ followed by the actor instance's string form.
		location = STLHost.localHostName() + "/" + logFac.getDevice() + "/" + logFac.getActor() + "/" + logFac.getActorInstance();
	}

	protected void initSTLFac() throws CodeSystemException {
		// use the SOAP log factory if it is on the classpath, the plain base factory otherwise
		ClassForName<STLFacBase<STL>> forName = new ClassForName("com.lanbelor.translog.soap.STLFacSoap", true);
		// hasInitError means the SOAP factory class could not be loaded, and an instantiation
		// error is wrapped in CodeSystemException. In both branches the type, device and actor
		// attributes go through valueOf, which throws IllegalArgumentException for a name that is
		// no enum constant, and the service key becomes the actor instance.
		if (!forName.hasInitError()) {
			try {
				logFac = (STLFacBase) forName.instance();
			}
			catch(Exception e) {
				throw new CodeSystemException(e);
			}
			logFac.init(STLType.valueOf(getAttrValNotNull("type")), STLDevice.valueOf(getAttrValNotNull("device")),
					STLActor.valueOf(getAttrValNotNull("actor")), new STLActorInstance(getKey()), null,
					STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		}
		else {
			logFac = new STLFacBase(STLType.valueOf(getAttrValNotNull("type")),
					STLDevice.valueOf(getAttrValNotNull("device")), STLActor.valueOf(getAttrValNotNull("actor")),
					new STLActorInstance(getKey()), null, STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		}
	}

	@Override
	public boolean filterData(SusiTransactionData data, STL l) throws CodeSystemException {
		// Data passes only while the service is STARTED; in any other state, such as STARTING or
		// STOPPING, false is returned before the base filter runs.
		if (status()!=ServiceRunningStatus.STARTED) {
			if (l.shouldLog().debug()) {
				l.debug("filterData - Service :" + getKey() + " is NOT started - return FALSE");
			}
			return false;
		}
		return super.filterData(data, l);
	}

	@Override
	public List<SusiService> matchingChildServices(String path, String attrFilter) throws CodeSystemException {
		return new COBMatcher(path, attrFilter).getMatchingChilds(this);
	}

	@Override
	public STL stlInstance(STLAction action) {
		return logFac.instantiate(action);
	}

	@Override
	public void startMainService(STL stl) throws Exception {
		(new SusiServiceStartStop(this)).startMainService(stl);
	}
	
	@Override
	public void stopMainService(STL stl, boolean undeploy) throws Exception {
		// Undeploy must run even when stopping fails, so the stop error is held, undeploy runs,
		// and the held error is rethrown afterwards; an exception from undeploy itself would
		// propagate instead.
		Exception ee = null;
		try {
			(new SusiServiceStartStop(this)).stopMainService(stl, undeploy);
		}
		catch(Exception e) {
			ee = e;
		}
		if (undeploy) {
			susiCfg().undeploy();
		}
		if (ee!=null) {
			throw ee;
		}
	}

	@Override
	public void stopMainService(STL stl) throws Exception {
		stopMainService(stl, false);
	}

	@Override
	public SusiService parentService() {
		return (SusiService)getParent();
	}

	@Override
	public STLFacBase<?> stlFac() {
		return logFac;
	}
	
	/**
	 * Builds a standalone backend log for core classes that does not depend on any service's
	 * factory, using the class name as actor instance.
	 */
	public static STL coreStl(Class<?> c, STLAction action) {
		return new SLog(STLType.Backend, STLDevice.SUSI, STLActor.CoreService, new STLActorInstance(SUtil.classNameFromClass(c)), action, null);
	}

	public String toServiceInfoString(boolean addTransactions, boolean addClass) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		toServiceInfoString(sb, 0, addTransactions, addClass);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Appends this service's line, then, if requested, each handler stack with its transactions
	 * and the handlers for every step. It then recurses into the child services at level+1 for
	 * deeper indentation. Errors while reading handlers or children are printed and skipped so the
	 * dump still finishes. Each child must be a SusiServiceImpl for the cast to succeed.
	 */
	private void toServiceInfoString(StringBuffer sb, int level, boolean addTransactions, boolean addClass) {
		String levelStr = SUtil.getLevelString(level);
		sb.append(levelStr + "Service [" + getKey() + (addClass ? "/" + this.getClass() + "]" : "") + " device '" + stlFac().getDevice() + "' actor '" + stlFac().getActor() + "' is in state :" + status() + "\n");
		if (addTransactions) {
			Iterator<Map.Entry<HandlerStackRegistry.HandlerStack, ArrayList<SusiTransaction>>> it = stackTransactions.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<HandlerStackRegistry.HandlerStack, ArrayList<SusiTransaction>> e = it.next(); 
				sb.append(levelStr + "    HandlerStack :" + e.getKey() + "\n");
				for (SusiTransaction t : e.getValue()) {
					sb.append(levelStr + "      " + t.getKey() + (addClass ? "[" + t.getClass().getName() + "]" : "") + " \n");
					for (SusiHandlerStep step : t.handlerStack().steps()) {
						try {
							ArrayList<SusiObject> handlers = t.handlerForStep(step);
							for (SusiObject o : handlers) {
								sb.append(levelStr + "         STEP " + step + " " + o.getKey() + (addClass ? "[" + o.getClass().getName() + "]" : "") + " \n");
							}
						}
						catch (CodeSystemException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
		try {
			IteratorCOB<SusiService> childs = filter().serviceList();
			for (SusiService s : childs) {
				((SusiServiceImpl)s).toServiceInfoString(sb, level+1, addTransactions, addClass);
			}
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
	}


	@Override
	public ArrayList<SusiTransaction> transactionsForStack(HandlerStackRegistry.HandlerStack stack) {
		// Returns null, not an empty list, for a stack with no registered transactions.
		return stackTransactions.get(stack);
	}


	@Override
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		// Returns CONTINUE regardless of the transaction or the partialErrors flag.
		return HandlerTerminationCondition.CONTINUE;
	}



	@Override
	public File cfgFileDevice(String path) {
		// A path starting with the separator counts as absolute and is returned as is; otherwise
		// it resolves under mainCfgDir/<device>. For example, on Unix mainCfgDir /cfg, device D
		// and path a.xml give /cfg/D/a.xml.
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainCfgDir() + File.separatorChar + logFac.getDevice().name(), path);
	}

	@Override
	public File cfgFileActor(String path) {
		// Same absolute-path rule as cfgFileDevice, with the actor added: /cfg, D, actor A and
		// a.xml give /cfg/D/A/a.xml.
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainCfgDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name(), path);
	}

	@Override
	public File cfgFileService(String path) {
		// Adds the service key as the last level: with key svc, the example becomes
		// /cfg/D/A/svc/a.xml.
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainCfgDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name() + File.separatorChar + getKey(), path);
	}

	/**
	 * The data* and wrk* methods resolve relative paths the same way as the cfg* methods, but
	 * under mainDataDir and mainWrkDir.
	 */
	@Override
	public File dataFileDevice(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainDataDir() + File.separatorChar + logFac.getDevice().name(), path);
	}

	@Override
	public File dataFileActor(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainDataDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name(), path);
	}

	@Override
	public File dataFileService(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainDataDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name() + File.separatorChar + getKey(), path);
	}

	@Override
	public File wrkFileDevice(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainWrkDir() + File.separatorChar + logFac.getDevice().name(), path);
	}

	@Override
	public File wrkFileActor(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainWrkDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name(), path);
	}

	@Override
	public File wrkFileService(String path) {
		if (path.startsWith(File.separatorChar+"")) {
			return new File(path);
		}
		return new File(((SusiCfg)getCS()).mainWrkDir() + File.separatorChar + logFac.getDevice().name() + File.separatorChar + logFac.getActor().name() + File.separatorChar + getKey(), path);
	}

	@Override
	protected void serviceStart(STL stl) throws Throwable {
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
	}
	

	@Override
	protected void serviceStartFailed(STL stl, Throwable th) {
		super.serviceStartFailed(stl, th);
		// Any audit failure is rethrown unchecked because this hook declares no checked
		// exceptions; the base handling in super has already run by then.
		try {
			sendAudit(startAudit, stl, "serviceStartFailed", AuditEventOutcomeIndicator.SERIOUSFAILURE, "serviceStartFailed", th.getMessage());
		}
		catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}
	

	@Override
	protected void serviceStopFailed(STL stl, Throwable th) {
		super.serviceStopFailed(stl, th);
		try {
			sendAudit(stopAudit, stl, "serviceStopFailed", AuditEventOutcomeIndicator.SERIOUSFAILURE, "serviceStopFailed", th.getMessage());
		}
		catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public void afterStoppingMainService(STL l) throws Throwable {
		// The base hook runs first, so if it throws, the success audit is not sent.
		super.afterStoppingMainService(l);

		// audit
		sendAudit(stopAudit, l, "serviceStop", AuditEventOutcomeIndicator.SUCCESS, "0", "no error");
	}


	@Override
	public void afterStartingMainService(STL l) throws Throwable {
		// The base hook runs first, so if it throws, the success start audit is not sent.
		super.afterStartingMainService(l);

		// audit
		sendAudit(startAudit, l, "serviceStart", AuditEventOutcomeIndicator.SUCCESS, "0", "no error");

	}

	private void sendAudit(AuditInstanceBase auditInst, STL l, String actionName, AuditEventOutcomeIndicator outcome, String code, String msg) throws Throwable {
  	if (auditInst!=null) {
  		l.debug(actionName + " called for service '" + buildCfgHierarchyInfo() + "' - start to process '" + actionName + "' audit");
  		// The log must be an STLGenUtils for both casts. The resolvers let the audit take values
  		// from this service and from the log. The code and the message go into the data map both
  		// separately and combined; for example, code 0 and message no error give [0] no error.
  		AuditBase audit = auditInst.createBase((STLGenUtils) l);
  		audit.setAuditSender(buildCfgHierarchyInfo());
  		audit.addValuesResolver(new AuditValuesResolverCOB(this));
  		audit.addValuesResolver(new AuditValuesResolverSTL(l));
  		audit.getEventIdentification().setEventOutcomeIndicator(outcome);
  		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_CODE.name(), code);
  		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_MSG.name(), msg);
  		audit.addToDataMap(AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG.name(), "[" + code + "] " + msg);
  		audit.send((STLGenUtils) l);
  	}
  	else {
  		l.trace("NO '" + actionName + "' audit configured for servcie :" + buildCfgHierarchyInfo() + ", do not audit '" + actionName + "'");
  	}
	}
	

	@Override
	public SusiService isInstanceOf(Class<?> c) throws SException {
		// isInstance also accepts subclasses and implemented interfaces; on a match this is
		// returned for chaining, otherwise WrongServiceClassInstance names both classes.
		if (!c.isInstance(this)) {
			throw new SException(SExceptionInfo.WrongServiceClassInstance, "expected '" + c.getName() + "' but is '" + this.getClass().getName() + "'", buildCfgHierarchyInfo());
		}
		return this;
	}
	
}
