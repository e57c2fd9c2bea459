/*
 * Receives HTTP requests and runs them through configured SUSI services. Every HTTP method goes
 * through doPost, which does these steps in order: it builds a log object seeded from request
 * headers, may buffer the body, picks one matching service and then one transaction through
 * SusiInstanceDataFilter, and executes a transaction instance. initService resolves the services
 * from the SUSI_CS code system and the susiJoinPath init parameter, starts them, and merges pool
 * settings (buffering, size limit, concurrency limit, buffer processors) from their attributes. As
 * a configuration watcher, unloaded takes the write lock and reloaded rebuilds the services and
 * then releases it, while each request holds the read lock. SusiHttpInputData wraps the request
 * input either as the live stream or as a buffered copy.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBMatcher;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.SUSIServiceWatcher;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLMainType;
import com.lanbelor.translog.log.obj.STLRequestSize;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * init registers the servlet as a watcher and destroy removes it. The callbacks must arrive as
 * unloaded then reloaded, because unloaded takes the write lock that reloaded releases.
 */
public class SusiHttpServer extends HttpServlet implements SUSIServiceWatcher
{
	private static final long								serialVersionUID		= -1207265486478959943L;
	/**
	 * Holds the first comma-separated part of the susiJoinPath init parameter, or the servlet name
	 * when that parameter is absent. It selects which services this servlet serves.
	 */
	protected String										susiJoinPath;
	/**
	 * Holds the second comma-separated part of susiJoinPath, which is passed to COBMatcher
	 * together with the path. It is null when the parameter has no comma, and any further parts
	 * are ignored.
	 */
	protected String										susiJoinPathFilter;
	/**
	 * Stays null until initService resolves it. While it is null, getSTL throws and getService
	 * reports ServicesNotInitialized.
	 */
	protected List<SusiHttpService>							services				= null;
	/**
	 * When this is false, init loads no services and a subclass has to call initService itself.
	 */
	private boolean											initService				= true;
	/**
	 * Holds the PrePost-stack transactions of all services without duplicates, rebuilt on each
	 * initService.
	 */
	protected List<SusiTransaction> 						prePostTransactions 	= new ArrayList<>();
	protected SusiCfg										susi;
	/**
	 * Holds the context path plus the servlet name; for example "/app" and "svc" give "/app/svc".
	 * setContextExt removes it from the request URI.
	 */
	private String											cfgTarget;
	/**
	 * Each request holds the read lock, and a configuration reload holds the write lock from
	 * unloaded until reloaded. The lock is non-fair.
	 */
	protected ReentrantReadWriteLock						lock					= new ReentrantReadWriteLock(false);
	/**
	 * Taken from the services' stopMatchFilter attribute and passed to SusiInstanceDataFilter when
	 * picking both the service and the transaction.
	 */
	private Boolean											stopMatchFilter			= null;
	/**
	 * This flag, copyInputBuffer, a size limit or any buffer processor makes getHttpInput read the
	 * whole body into memory.
	 */
	private Boolean											logHttpBuffer			= false;
	protected Boolean										copyInputBuffer			= false;
	/**
	 * A value of -1 means no limit. Otherwise getHttpInput fails once the buffered body grows past
	 * this many bytes.
	 */
	protected Long											maxInputBufferSize      = Long.parseLong("-1");
	/**
	 * Holds maxConcurrentMessages permits, and is null when concurrency limiting is off.
	 */
	protected Semaphore										semaphore				= null;
	protected Integer										maxConcurrentMessages	= null;
	/**
	 * doPost compares the waiting-queue length against this value when no permit is free. Each
	 * service's default is 100.
	 */
	protected Integer										maxBlockingMessages		= null;
	/**
	 * Holds the buffer processors of all services, deduplicated and kept in first-seen order.
	 * getHttpInput runs them over the buffered body.
	 */
	private List<HttpBufferProcessor>						httpBufferProcessors 	= new ArrayList<>();

	/**
	 * Uses the first service's logger factory, or a core logger when there are no services, and
	 * links the log to the caller's IDs from HTTP headers. A non-empty transportID becomes
	 * contextRefID. messageID is used only when no transportID header is sent at all.
	 */
	protected STLSoap getSTL(final STLAction _action, final HttpServletRequest _httpRq) throws ServletException
	{
		STLSoap stl;
		if (services == null)
			throw new ServletException("SusiHttpService with susiJoinPath :" + susiJoinPath + "/" + susiJoinPathFilter + " is NOT initialized");
		if (services.size() == 0)
			stl = SusiHttpService.coreStlSoap(this.getClass(), _action != null ? _action : STLAction.Action_HttpRequest);
		else
			stl = services.get(0).stlInstance(_action != null ? _action : new STLAction("httpRequest", susiJoinPath));
		
		String contextID	= _httpRq.getHeader("contextID");
		String transportID	= _httpRq.getHeader("transportID");
		String messageID	= _httpRq.getHeader("messageID");
		
		if (contextID != null && contextID.length() > 0)
		{
			stl.debug("SusiHttpServer set received contextID :" + contextID + ", from http header");
			stl.contextID(contextID);
		}
		
		if (messageID != null && transportID == null && messageID.length() > 0)
		{
			stl.debug("SusiHttpServer set received messageID :" + messageID + ", from http header as contextRefID");
			stl.contextRefID(messageID);
		}
		
		if (transportID != null && transportID.length() > 0)
		{
			stl.debug("SusiHttpServer set received transportID :" + transportID + ", from http header as contextRefID");
			stl.contextRefID(transportID);
		}
		
		return stl;
	}
	
	/**
	 * Returns null rather than throwing when services are unset or empty. initService uses it to
	 * retarget the init log to the first service.
	 */
	public SusiHttpService getFirstService()
	{
		if (services != null && services.size() > 0)
			return services.get(0);
		return null;
	}
	
	/**
	 * This hook runs at the start of every initService, reloads included, before the code system
	 * is read. It is empty here.
	 */
	protected void initCOBClassModel(final ServletConfig config) throws ServletException
	{
	}
	
	public SusiHttpServer()
	{
		super();
	}
	
	public SusiHttpServer(final boolean initService)
	{
		super();
		this.initService = initService;
	}
	
	/**
	 * Meant for servlets that serve exactly one service. With no services it returns null or
	 * throws, depending on the flag, and with two or more it always throws.
	 */
	public SusiHttpService getMainService(final boolean _throwErrorIfNull) throws ServletException
	{
		if (services == null || services.size() == 0)
		{
			if (_throwErrorIfNull)
				throw new ServletException("no MAIN service found for susiJoinPath :" + susiJoinPath + "" + susiJoinPathFilter);
			return null;
		}
		
		if (services.size() == 1)
			return services.get(0);
		throw new ServletException("unable to return Main service - multiple services found");
	}
	
	public List<SusiHttpService> services()
	{
		return services;
	}
	
	@Override
	public void init(final ServletConfig config) throws ServletException
	{
		super.init(config);
		// Registering as a watcher happens before services load, so a configuration reload can
		// later rebuild them through unloaded/reloaded.
		SusiCfgImpl.addWatcher(this);
		// Builds cfgTarget from the context path and servlet name; for example, context "/app" and
		// servlet "svc" give "/app/svc".
		cfgTarget = getServletContext().getContextPath() + "/" + getServletName();
		
		super.init(config);
		if (initService)
		{
			// Both catch branches call logStartError, which always throws a ServletException
			// carrying the original cause.
			STL l = null;
			try
			{
				l = SusiServiceImpl.coreStl(this.getClass(), STLAction.Action_InitServletService);
				this.initService(l, false);
			}
			catch (final RuntimeException e)
			{
				this.logStartError(e, l, config);
				throw e;
			}
			catch (final Throwable e)
			{
				this.logStartError(e, l, config);
			}
			finally
			{
				// The init log is committed even on failure, so the alert written by logStartError
				// is flushed.
				if (l != null)
					l.commitCatched();
			}
		}
	}
	
	/**
	 * Falls back to a console logger when the init log could not be created, then reports the
	 * failure to SusiCfgImpl and throws.
	 */
	protected void logStartError(final Throwable e, final STL l, final ServletConfig config) throws ServletException
	{
		STL _l = l;
		if (_l == null)
			_l = new STLSysOut();
		_l.alert("Unable to init SUSI service for servlet name '" + config.getServletName() + "'", e);
		
		SusiCfgImpl.startupFailed(e, _l);
		
		throw new ServletException("Unable to load Spirit SUSI service for servlet name '" + config.getServletName() + "'" + e.getMessage(), e);
	}
	
	@Override
	public void destroy()
	{
		SusiCfgImpl.removeWatcher(this);
		// the servlet that started its services stops them again when the container stops it
		if (services != null)
		{
			final STL l = SusiServiceImpl.coreStl(this.getClass(), STLAction.Action_UnloadService);
			// Each started service is stopped on its own. A failure is logged and the loop moves
			// on to the next service, and one log collects every result.
			for (final SusiHttpService s : services)
			{
				try
				{
					if (s.started())
						s.stopMainService(l);
				}
				catch (final Exception e)
				{
					l.error("Unable to stop MAIN service '" + s.getKey() + "' :" + e.getMessage(), e);
				}
			}
			l.commitCatched();
		}
		super.destroy();
	}
	
	/**
	 * Lets subclasses built with initService false load their services later, using their own log
	 * that is committed afterwards.
	 */
	protected void initService() throws ServletException
	{
		final STL l = SusiServiceImpl.coreStl(this.getClass(), STLAction.Action_InitServletService);
		try
		{
			this.initService(l, false);
		}
		finally
		{
			l.commitCatched();
		}
	}
	
	/**
	 * Resolves the services, starts any that are not yet started, and derives the pooled settings
	 * from their attributes. Any failure is logged as an alert and rethrown wrapped in a
	 * ServletException.
	 */
	protected void initService(final STL l, final boolean reload) throws ServletException
	{
		try
		{
			// Every pooled setting is reset before the service loop, so a reload does not keep
			// values from the previous configuration. prePostTransactions and httpBufferProcessors
			// are cleared before the service loop and rebuilt from the current services.
			maxConcurrentMessages	= null;
			maxBlockingMessages		= null;
			maxConcurrentMessages	= null;
			maxInputBufferSize		= Long.parseLong("-1");
			copyInputBuffer			= false;
			stopMatchFilter			= null;
			logHttpBuffer			= false;
			l.trace("start to init COB ClassModel");
			this.initCOBClassModel(getServletConfig());
			
			// SUSI_CS is read from the context-wide init parameters, not from this servlet's own
			// parameters.
			final String susiCS = getServletConfig().getServletContext().getInitParameter("SUSI_CS");
			l.debug("SUSI_CS initParam is :" + susiCS);
			if (susiCS == null || susiCS.trim().length() == 0)
				throw new ServletException("Unable to find mandatory SUSI_CS as initParam in web.xml");
			
			l.trace("init the SUSICfgAccess for CS :" + susiCS);
			// A code system that is named but missing is not treated as an error. The method
			// returns and services keep their previous value, which is null on the first init.
			if (!CSStoreImpl.instance().exists(susiCS))
			{
				l.notice("init the SUSICfgAccess for CS :" + susiCS + " - does not exist - do not init services");
				return;
			}
			
			susi = (SusiCfg) new SUSICfgAccess(susiCS).cs();
			
			susiJoinPath = getServletConfig().getInitParameter("susiJoinPath");
			l.trace("susiJoinPath initParam is :" + susiJoinPath);
			if (susiJoinPath != null)
			{
				l.debug("init SusiHttpServer '" + getServletName() + "' with susiJoinPath :" + susiJoinPath);
				// For example, "a/b,f" gives the path "a/b" and the filter "f", while "a/b" alone
				// gives a null filter.
				final String[] filter = susiJoinPath.split(",");
				susiJoinPath = filter[0];
				susiJoinPathFilter = filter.length > 1 ? filter[1] : null;
				l.trace("calling COBMatcher with :" + susiJoinPath + "(" + susiJoinPathFilter + ")");
				services = new COBMatcher(susiJoinPath, susiJoinPathFilter).getMatchingChilds(susi);
				
				// Each matched child that is a plain service is replaced in place by a
				// SusiHttpService with the same attributes and children. This lets later casts to
				// SusiHttpService succeed.
				for (int i = 0; i < services.size(); i++)
				{
					final SusiService s = services.get(i);
					if ( !(s instanceof SusiHttpService))
					{
						final SusiHttpService sht = new SusiHttpService();
						sht.setAttributes(s.getAttributes());
						sht.setChilds(s.getChilds());
						sht.afterInitCS();
						services.set(i, sht);
					}
				}
			}
			else
			{
				susiJoinPath = this.getServletName();
				l.trace("susiJoinPath initParam is null - use servletName as direct service access:" + susiJoinPath);
				
				// Without susiJoinPath the servlet name is looked up directly, and the cast
				// expects the found object to be a SusiHttpService.
				final SusiHttpService s = (SusiHttpService) susi.filter().findObject(susiJoinPath, false);
				if (s == null)
				{
					l.warn("SusiService '" + susiJoinPath + "' not found - unable to start");
					return;
				}
				services = new ArrayList<>();
				services.add(s);
			}
			
			// Retargets the init log to the first service's device, actor and key. On a reload the
			// log also gets the avoidReInit property.
			final SusiService serv = this.getFirstService();
			if (serv != null)
			{
				l.reInit(null, serv.stlFac().getDevice(), serv.stlFac().getActor(),
						new STLActorInstance(serv.getKey()), null, STLType.Backend);
				l.relogErrorCallBackContents();
				
				if (reload)
					l.addProp("avoidReInit", "true");
			}
			
			prePostTransactions.clear();
			httpBufferProcessors.clear();
			for (final SusiHttpService s : services)
			{
				l.debug("found potential service instance :" + s.getKey());
				// nothing else starts the services behind a servlet: the first servlet to load one starts it
				if (!s.started())
					s.startMainService(l);
				
				// For each pooled setting the value of the last service is kept, and a notice is
				// logged when it differs from the value currently held.
				boolean b = s.getAttrValBool("stopMatchFilter", false);
				if (stopMatchFilter != null && stopMatchFilter != b)
					l.notice("Differnt stopMatchFilter configured for potential service pool - service :" + s.getKey());
				stopMatchFilter = b;

				b = s.getAttrValBool("logHttpBuffer", false);
				if (logHttpBuffer != null && logHttpBuffer != b)
					l.notice("Differnt logHttpBuffer configured for potential service pool - service :" + s.getKey());
				logHttpBuffer = b;

				if (logHttpBuffer && s.susiCfg().isProduction())
				{
					l.warn("logHttpBuffer is enabled and production == true - logHttpBuffer will dump assertions and attachments to the log, this should be disabled in production");
				}
				
				b = s.getAttrValBool("copyInputBuffer", false);
				if (copyInputBuffer != null && copyInputBuffer != b)
					l.notice("Differnt copyInputBuffer configured for potential service pool - service :" + s.getKey());
				copyInputBuffer = b;
				
				// The size string is converted to bytes by SBaseUtil.fromSizeUnit2Bytes before it
				// is compared with the held value.
				final long mb = SBaseUtil.fromSizeUnit2Bytes(s.getAttrVal("maxInputBufferSize", "-1"));
				if (maxInputBufferSize != null && maxInputBufferSize.intValue() != mb)
					l.notice("Differnt maxInputBufferSize configured for potential service pool - service :" + s.getKey());
				maxInputBufferSize = mb;
				
				final int maxC = s.getAttrValInt("maxConcurrentMessages", -1);
				if (maxConcurrentMessages != null && maxConcurrentMessages != maxC)
					l.notice("Differnt maxConcurrentMessages configured for potential service pool - service :" + s.getKey());
				maxConcurrentMessages = maxC;
				
				final int maxB = s.getAttrValInt("maxBlockingMessages", 100);
				if (maxBlockingMessages != null && maxBlockingMessages != maxB)
					l.notice("Differnt maxBlockingMessages configured for potential service pool - service :" + s.getKey());
				maxBlockingMessages = maxB;
				
				// PrePost transactions and buffer processors are merged across services with
				// contains checks, so an instance shared by several services is added once.
				List<SusiTransaction> trans = s.transactionsForStack(HandlerStackRegistry.HandlerStack.PrePost);
				if (trans != null)
				{
					for (final SusiTransaction t : trans)
					if (prePostTransactions.contains(t) == false)
						prePostTransactions.add(t);
				}
				for (final HttpBufferProcessor proc : s.httpInputBufferProcessors()) 
					if (httpBufferProcessors.contains(proc) == false)
						httpBufferProcessors.add(proc);
			}
			// A value of 0 or the default -1 leaves semaphore null, which turns off concurrency
			// limiting in doPost. A reload to 0 or -1 clears a previous semaphore.
			if (maxConcurrentMessages != null && maxConcurrentMessages > 0)
			{
				// A new non-fair semaphore is created on every init. Requests still running on the
				// old one release to it through doPost's local copy.
				semaphore = new Semaphore(maxConcurrentMessages, false);
			}
			else
				semaphore = null;
			l.info("init SusiHttpServer '" + getServletName() + "' with susiJoinPath '" + susiJoinPath +
					(susiJoinPathFilter != null ? "," + susiJoinPathFilter : "") + "' done - found :" + services.size() + ", instances" +
					", copyInputBuffer: " + copyInputBuffer + ", maxInputBufferSize :" + maxInputBufferSize +
					", maxConcurrentMessages:" + maxConcurrentMessages + ", maxBlockingMessages :" + maxBlockingMessages +
					", stopMatchFilter :" + stopMatchFilter);
		}
		catch (final Throwable e)
		{
			l.alert("Unable to init servlet '" + getServletName() + "' :" + e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	/**
	 * Delegates to the static form with this servlet's services, stopMatchFilter, cfgTarget and
	 * name.
	 */
	public SusiHttpService getService(final SusiHttpTransactionData _httpRqContent, final STLSoap l) throws SException
	{
		return getService(_httpRqContent, l, services, stopMatchFilter, cfgTarget, getServletName(), this.getClass());
	}

	/**
	 * Picks the one service of the servlet's services that takes the request (the form other
	 * servlets, e.g. the FHIR server, share).
	 */
	public static SusiHttpService getService(final SusiHttpTransactionData _httpRqContent, final STLSoap l, final List<SusiHttpService> services,
			final Boolean stopMatchFilter, final String cfgTarget, final String servletName, final Class<?> caller) throws SException
	{
		// The argument checks come before startPart, so these failures open no log part. Once the
		// part is open, it is closed on both success and CodeSystemException.
		if (_httpRqContent == null)
			throw new SException(SExceptionInfoSoap.HTTPTransactionDataIsNull, servletName + "getService/");
		if (l == null)
			throw new SException(SExceptionInfoSoap.STLPassedIsNull, servletName + "getService/");
		if (services == null)
			throw new SException(SExceptionInfoSoap.ServicesNotInitialized, servletName + "getService/");
		if (services.size() == 0)
			throw new SException(SExceptionInfoSoap.NOServicesAvailable, servletName + "getService/");
		l.startPart(caller, "getService");
		
		// contextExt is first computed against the servlet-level cfgTarget. getTransaction may
		// narrow it further using the service's context path.
		_httpRqContent.cfgTarget = cfgTarget;
		setContextExt(_httpRqContent, cfgTarget, l);
		
		SusiHttpService service = null;
		try
		{
			service = (SusiHttpService) new SusiInstanceDataFilter().uniqueService(services, _httpRqContent, l, stopMatchFilter);
			if (service == null)
				throw new CodeSystemException("Null Service returned from SusiInstanceDataFilter");
		}
		catch (final CodeSystemException e2)
		{
			l.stopActPart();
			throw new SException(SExceptionInfo.UnableToLocateUniqueService, _httpRqContent.httpRqContent().getRequestURL(), e2);
		}
		// Caches the chosen service on the request data under "SusiService".
		_httpRqContent.storeCachedObject("SusiService", service);
		
		l.trace("found unique service instance :" + service.getKey());
		l.stopActPart();
		return service;
	}

	/**
	 * Picks the single transaction of the given handler stack that matches the request. With
	 * _errorIfNotFound false, a missing stack returns null and a failed match may return null
	 * instead of throwing. The result, possibly null, is cached under "SusiTransaction", and the
	 * log part is closed in finally on every path.
	 */
	public SusiHttpTransaction getTransaction(final SusiHttpService	service,
											  final SusiHttpTransactionData _httpRqContent,
											  final HandlerStackRegistry.HandlerStack _stack, final STLSoap l, final boolean _errorIfNotFound) throws SException
	{
		l.startPart(this.getClass(), "getTransaction");
		try
		{
			// A service with a context path recomputes contextExt against cfgTarget plus that
			// path. For example, "/app/svc" and "v1" strip "/app/svc/v1" from the URI.
			if (service.contextPath().length() > 0)
				setContextExt(_httpRqContent, cfgTarget + "/" + service.contextPath(), l);

			SusiHttpTransaction	transaction	= null;
			final ArrayList<SusiTransaction> trans = service.transactionsForStack(_stack);
			if (trans == null)
			{
				if (_errorIfNotFound)
					throw new CodeSystemException("NO Transaction found for HandlerStack :" + _stack);
				return null;
			}

			transaction = (SusiHttpTransaction) new SusiInstanceDataFilter().uniqueTransaction(trans, _httpRqContent, l, _errorIfNotFound, stopMatchFilter);
			if (transaction == null && _errorIfNotFound)
				throw new CodeSystemException("Null Transaction returned from SusiInstanceDataFilter");
			
			if (transaction != null)
			{
				l.trace("found unique transaction instance :" + transaction.getKey());
				// When the transaction names an action for logging, the log is renamed to that
				// action. A failure to rename is only logged as a notice.
				final String actionForLog = transaction.actionForLog(l);
				if (actionForLog != null)
				{
					try
					{
						l.reInit(null, null, null, new STLActorInstance(service.getKey()), new STLAction(actionForLog),
								null);
						l.relogErrorCallBackContents();
					}
					catch (Exception e)
					{
						l.notice(e);
					}
				}
			}

			_httpRqContent.storeCachedObject("SusiTransaction", transaction);
			return transaction;
		}
		catch (final CodeSystemException e2)
		{
			try
			{
				// Before the lookup error is thrown, the log is retargeted to the service's actor
				// and key, so the failure is recorded against that service.
				l.reInit(STLMainType.STLSoap, l.getDevice(), service.stlFac().getActor(), new STLActorInstance(service.getKey()), l.getAction(),
						l.getType());
				l.relogErrorCallBackContents();
			}
			catch (Exception e)
			{
				l.error(e);
			}
			throw new SException(SExceptionInfo.UnableToLocateUniqueTransaction, _httpRqContent.httpRqContent().getRequestURL(), e2);
		}
		finally
		{
			l.stopActPart();
		}
	}

	/**
	 * Each call starts again from the full request URI, so a second call with a longer target
	 * replaces the result of the first.
	 */
	private static void setContextExt(final SusiHttpTransactionData _httpRqContent, final String cfgTarget, final STL l)
	{
		if (l.shouldLog().trace())
			l.trace("setContextExt URI is :" + _httpRqContent.httpRqContent().getRequestURI() + ", cfgTarget is :" + cfgTarget);
		// cfgTarget is matched literally and only its first occurrence is removed.
		// For example "/app/svc/x/y" with cfgTarget "/app/svc" gives "/x/y" and then "x/y". At
		// most two leading slashes are stripped.
		_httpRqContent.contextExt = _httpRqContent.httpRqContent().getRequestURI().replaceFirst(Pattern.quote(cfgTarget), "");
		if (_httpRqContent.contextExt.startsWith("/"))
		{
			_httpRqContent.contextExt = _httpRqContent.contextExt.substring(1, _httpRqContent.contextExt.length());
			if (_httpRqContent.contextExt.startsWith("/"))
				_httpRqContent.contextExt = _httpRqContent.contextExt.substring(1, _httpRqContent.contextExt.length());
		}
		
		if (l.shouldLog().trace())
			l.trace("set new contextExt :" + _httpRqContent.contextExt);
	}
	
	/**
	 * PUT, DELETE and GET all delegate to doPost, so every HTTP method takes one processing path.
	 */
	@Override
	public void doPut(final HttpServletRequest httpRq, final HttpServletResponse httpRsp) throws ServletException, IOException
	{
		this.doPost(httpRq, httpRsp);
	}
	
	@Override
	public void doDelete(final HttpServletRequest httpRq, final HttpServletResponse httpRsp) throws ServletException, IOException
	{
		this.doPost(httpRq, httpRsp);
	}
	
	@Override
	public void doGet(final HttpServletRequest httpRq, final HttpServletResponse httpRsp) throws ServletException, IOException
	{
		this.doPost(httpRq, httpRsp);
	}
	
	/**
	 * For each request this gets a log object, a permit when limiting is on, then the read lock,
	 * reads the body, looks up the service and runs the transaction. Every failure is logged and
	 * rethrown as the ServletException built by handleError. The finally block releases the permit
	 * and the lock and commits the log.
	 */
	@Override
	public void doPost(final HttpServletRequest httpRq, final HttpServletResponse httpRsp) throws ServletException, IOException
	{
		STLSoap l = null;
		
		try
		{
			l = this.getSTL(null, httpRq);
		}
		catch (final Throwable t)
		{
			// Here l is still null, so logAndGetError4Throw prints the SException's stack trace
			// instead of logging it.
			throw logAndGetError4Throw(new SException(SExceptionInfo.UnableToInstantiateSTL, httpRq.getRequestURL() + "", t), l);
		}

		// The field is read only once, so the release in finally uses the same semaphore even if a
		// reload replaces the field in the meantime.
		final Semaphore sem = semaphore;
		boolean semLocked = false;
		boolean readLocked = false;

		try
		{
			if (sem != null)
			{
				// The queue is checked only when no permit is free, and only as a snapshot. With
				// maxBlockingMessages 100 and 101 threads already waiting, the request is
				// rejected; with fewer waiting, it blocks in acquire.
				if (sem.availablePermits() < 1)
				{
					final int qLen = sem.getQueueLength();
					l.notice("NO more available permits from the semaphore for concurrent processing - queueLength: " + qLen + ", maxConcurrentMessages :" + maxConcurrentMessages);
					if (qLen > maxBlockingMessages)
						throw new SException(SExceptionInfo.MaxNumberOfBlockingMessagesExceeded,
								"maxConcurrentMessages :" + maxConcurrentMessages + ", maxBlockingMessages :" + maxBlockingMessages + ", queueLength :" + qLen, httpRq.getRequestURL() + "");
				}
				// The flag is set after acquire(), so an interrupted acquire() releases nothing.
				sem.acquire();
				semLocked = true;
			}
			// This flag is set before lock(), so the unlock in finally
			// depends on lock() returning normally.
			readLocked = true;
			lock.readLock().lock();
			
			
			l.startPart(this.getClass(), "doPost");
			
			
			// Each request is handled as synchronous HTTP. The body is read before the service is
			// chosen, so any buffer processor results are already stored on the input data at that
			// point.
			SusiHttpTransactionData	data	= new SusiHttpTransactionData(SusiHttpTransactionData.SusiHttpSoapVersion.HTTP, SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, httpRq, httpRsp);
			data.inputData(this.getHttpInput(l, httpRq));
			data.server(this);
			data.httpRqContent =  l.addHttpRequest(httpRq, null);
			
			final SusiHttpService service = this.getService(data, l);
			processHttpTransaction(service, data, l);
		}
		catch (final Throwable e)
		{
			// An SException is passed on as it is; any other throwable is wrapped as an unexpected
			// error that carries its message and the request URL.
			if (e instanceof SException)
				throw logAndGetError4Throw(e, l);
			throw logAndGetError4Throw(new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingHttpPostCall, e.getMessage(), httpRq.getRequestURL() + "", e), l);
		}
		finally
		{
			if (sem != null && semLocked)
				sem.release();
			if (readLocked)
				lock.readLock().unlock();
			
			l.stopActPart();
			l.commitCatched();
		}
	}

	/**
	 * Requires an HttpReceiving transaction, creates an instance of it, and renames the log to the
	 * service and transaction key before executing. A failed rename is only noted, and the
	 * instance's own log part is closed even when execute throws.
	 */
	protected void processHttpTransaction(final SusiHttpService	service,
			final SusiHttpTransactionData data, final STLSoap l) throws SException
	{
		final SusiHttpTransaction	transaction	= this.getTransaction(service, data, HandlerStackRegistry.HandlerStack.HttpReceiving, l, true);
		final SusiHttpTransactionInstance trans = transaction.createTransactionInstance(data, service, transaction, l);

		try
		{
			l.reInit(STLMainType.STLSoap, service.stlFac().getDevice(), service.stlFac().getActor(), new STLActorInstance(service.getKey()),
					new STLAction(transaction.getKey()), service.stlFac().getType());
			l.relogErrorCallBackContents();
		}
		catch (Exception e)
		{
			l.notice(e);
		}
		trans.stl().startPart(this.getClass(), "executeHttp");
		try
		{
			trans.execute();
		}
		finally
		{
			trans.stl().stopActPart();
		}
	}

	/**
	 * A ServletException from initService is logged and not rethrown, so the reload notification
	 * itself always completes.
	 */
	public void reloaded(final STL l)
	{
		try
		{
			l.debug("received reload for SusiHttpServer '" + getServletName() + "' - reInitServices and unlock");
			// Services are rebuilt while the write lock from unloaded() is still held, so no
			// request sees a half-built service list. The write lock is released in the finally
			// block, also when initService throws.
			this.initService(l, true);
		}
		catch (final ServletException e)
		{
			l.error("Error reloading SusiHttpServer '" + getServletName() + "' :" + e.getMessage(), e);
		}
		finally
		{
			l.trace("unlock SusiHttpServer '" + getServletName() + "'");
			lock.writeLock().unlock();
		}
	}

	/**
	 * Waits until every running request has released its read lock, then keeps the write lock so
	 * new requests wait until reloaded releases it.
	 */
	public void unloaded(final STL l)
	{
		l.debug("received unloaded for SusiHttpServer '" + getServletName() + "' - lock service");
		lock.writeLock().lock();
	}

	/**
	 * Resolves path below /WEB-INF/ of the web application, and throws an IOException naming the
	 * resource when it is absent.
	 */
	public InputStream getInputStream(final String path) throws IOException
	{
		String resource = "/WEB-INF/" + path;
		URL url = this.getServletContext().getResource(resource);
		if (url == null)
			throw new IOException("Resource '" + resource + "' for inputStream not found");
		return url.openStream();
	}

	public String cfgTarget()
	{
		return cfgTarget;
	}
	
	/**
	 * Logs the exception to l when one is given and prints its stack trace otherwise. It returns
	 * the exception rather than throwing it, so the caller throws it.
	 */
	public ServletException logAndGetError4Throw(SException e, STLSoap l)
	{
		if (l != null)
			e.log(l);
		else
			e.printStackTrace();
			
		return handleError(e);
	}
	/**
	 * Routes an SException to the overload above. For any other throwable, l must not be null.
	 */
	public ServletException logAndGetError4Throw(Throwable e, STLSoap l)
	{
		if (e instanceof SException)
			return logAndGetError4Throw((SException) e, l);
		l.error(e);
		return handleError(e);
	}
	
	/**
	 * Outside production the cause reaches the container unchanged, or wrapped. In production, or
	 * when no configuration is loaded, a generic message with one placeholder stack frame is
	 * returned and the cause is not attached.
	 */
	private ServletException handleError(Throwable e)
	{
		if (susi != null && susi.isProduction() == false)
		{
			if (e instanceof ServletException)
				return (ServletException) e;
			return new ServletException(e);
		}
		
		// hide the internal stack trace from the caller
		ServletException ee = new ServletException("An error occurred while processing the request");
		ee.setStackTrace(new StackTraceElement[] { new StackTraceElement("ErrorOccured", "processing", "the request", -1) });
		return ee;
	}

	public String getSusiJoinPath()
	{
		return susiJoinPath;
	}
	
	/**
	 * With every buffering feature off, the request stream is left unread and wrapped as it is.
	 * Otherwise the whole body is read into memory, its size is recorded on the log, and it is
	 * optionally dumped. Each buffer processor then runs over the copy in order.
	 */
	public SusiHttpInputData getHttpInput(STL l, final HttpServletRequest http_request) throws IOException
	{
		if (copyInputBuffer == false && maxInputBufferSize == -1 && logHttpBuffer == false && httpBufferProcessors.size() <= 0)
		{
			return new SusiHttpInputData(http_request, null, null);
		}
		l.startPart(this.getClass(), "readInputStream");
		l.getActPart().setIsCommunicationPart();
		
		ByteArrayOutputStream	out	= new ByteArrayOutputStream();
		InputStream				in	= http_request.getInputStream();
		
		byte[] b = new byte[10240];
		int readL = 0;
	
		if (l.shouldLog().trace())
			l.trace("Received HTTP - start to read input stream");

		while ( (readL = in.read(b)) != -1)
		{
			out.write(b, 0, readL);
			
			// The limit is checked after each chunk, so up to one chunk past it is consumed first.
			// With a limit of 1000, a first read of 10240 bytes already fails.
			if (maxInputBufferSize != -1 && out.size() > maxInputBufferSize)
			{
				l.stopActPart();
				throw new IOException("maximum input buffer size '" + maxInputBufferSize + "' exceeded - bytes consumed from stream :" + out.size());
			}
		}

		final byte[] data = out.toByteArray();
		l.setRqSize(new STLRequestSize(data.length));
		
		if (l.shouldLog().debug())
			l.debug("Received HTTP - buffer length :" + SBaseUtil.toSizeUnitString(data.length));
		
		if (logHttpBuffer != null && logHttpBuffer && l.shouldLog().traceContent())
			l.trace(new STLContentByteArray(data, "Received HTTP buffer"));
		
		final ByteArrayInputStream newIn = new ByteArrayInputStream(data);
		l.stopActPart();
		
		final SusiHttpInputData bufferData = new SusiHttpInputData(http_request, newIn, data);
		for (final HttpBufferProcessor proc : httpBufferProcessors)
		{
			if (l.shouldLog().trace())
				l.trace("call HttpBufferProcessor :" + proc.getClass().getName());
			try
			{
				proc.processBuffer(bufferData, l);
			}
			catch (final Exception e)
			{
				// A processor failure comes out as an IOException, which doPost wraps as an
				// unexpected error.
				throw new IOException(e);
			}
		}
		return bufferData;
	}
	
	/**
	 * Holds either the live request stream, loaded lazily, or a buffered stream together with its
	 * bytes. isCopied is set at construction from whether a stream was passed, and in() or data()
	 * never change it.
	 */
	public class SusiHttpInputData
	{
		private InputStream						in;
		private HttpServletRequest				http_request;
		private byte[]							data;
		private boolean							isCopied					= false;
		private Map<String, Object>				bufferProcessorResults		= null;
		
		public SusiHttpInputData(final HttpServletRequest http_request, final InputStream in, final byte[] data)
		{
			this.in = in;
			this.data = data;
			this.http_request = http_request;
			if (this.in != null)
				this.isCopied = true;
		}
		
		/**
		 * The map is created lazily, so bufferProcessorResults returns null until a processor has
		 * added a result.
		 */
		public void addBufferProcessorResult(final String id, final Object result)
		{
			if (bufferProcessorResults == null)
				bufferProcessorResults = new HashMap<>(3);
			bufferProcessorResults.put(id, result);
		}
		
		public Map<String, Object> bufferProcessorResults()
		{
            return bufferProcessorResults;
		}
		
		public boolean isInputCopied()
		{
			return isCopied;
		}
		
		/**
		 * Closes the container's request stream, even when the body was buffered.
		 */
		public void close() throws IOException
		{
			http_request.getInputStream().close();
		}
		
		/**
		 * On the first call with no buffered stream, this takes the request stream and keeps it,
		 * so later calls return the same stream, which may already be consumed.
		 */
		public InputStream inputStream() throws IOException
		{
			if (in == null)
				in = http_request.getInputStream();
            
            return in;
        }
        
        public void in(final InputStream in) throws IOException
        {
            this.in = in;
        }
        
        public void data(final byte[] newData) throws IOException
        {
			data = newData;
        }
		
		/**
		 * When nothing was buffered, the first call drains inputStream into memory and caches the
		 * bytes, and afterwards the request stream is at its end.
		 */
		public byte[] data() throws IOException
		{
			if (data == null)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[2048];
				int readL = 0;
				InputStream inTmp = this.inputStream();
				while ( (readL = inTmp.read(b)) != -1)
					out.write(b, 0, readL);
				
				data = out.toByteArray();
			}
			return data;
		}

		/**
		 * Dumps the body only when it was buffered at construction. Otherwise it logs a hint
		 * instead of consuming the live stream, and read errors are logged, not thrown.
		 */
		public void log(STLLevel level, STL l, String message)
		{
			if (message != null)
				l.log(level, message);
			try
			{
				if (this.isInputCopied() == false)
				{
					l.log(level, "http input is not copied - use 'copyInputBuffer' or 'maxInputBufferSize' in httpService config to enable inputData buffering");
				}
				else
				{
					byte[] data = this.data();
					l.log(level, "inputData length :" + data.length);
					l.log(level, new STLContentByteArray(data, "http input data"));
				}
			}
			catch (IOException e)
			{
				l.error(e);
			}
		}
	}
}
