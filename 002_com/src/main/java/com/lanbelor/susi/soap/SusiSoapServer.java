/*
 * Receives HTTP requests as a servlet, sorts each one into plain HTTP, SOAP 1.1 or SOAP 1.2,
 * parses SOAP bodies with SAAJ and dispatches them through configured transactions. doGet forwards
 * to doPost. doPost throttles with the inherited semaphore, holds the inherited read lock and
 * builds transaction data in createTransactionData. It then routes to handleHttp, handleSoap, or
 * handleSoapAsync when the message carries a WS-Addressing ReplyTo. handleSoap resolves service
 * and action, runs an optional PrePost transaction around the SoapReceiving transaction, and
 * either writes the response or posts it to the ReplyTo endpoint. The accepted protocol set is
 * built in initService and checked against every incoming request.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.fault.FaultCode;
import com.lanbelor.soap.fault.FaultProblemAction;
import com.lanbelor.soap.fault.FaultReason;
import com.lanbelor.soap.fault.FaultSubcode;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.handler.stack.PrePostHandlerStack;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransaction;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionData.SusiHttpSoapVersion;
import com.lanbelor.susi.http.SusiHttpTransactionData.SusiSoapSyncAsync;
import com.lanbelor.susi.http.SusiHttpTransactionData.SusiSoapType;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLResponseSize;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.translog.soap.contents.STLHttpRqContent;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SusiSoapServer extends SusiHttpServer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily on first SOAP 1.1 or 1.2 request; transient, so after deserialization they
	 * are null and get rebuilt on the next use.
	 */
	private transient MessageFactory soap11Factory = null;
	private transient MessageFactory soap12Factory = null;
	/**
	 * Filled by initService and read by createTransactionData, which rejects a request whose
	 * detected version is not in this set.
	 */
	private Set<SusiHttpSoapVersion> inetProtocols =null;
	
	
	/**
	 * Passes the flag straight to the superclass constructor; no SOAP-specific setup happens here,
	 * it is done in initService.
	 */
	public SusiSoapServer (boolean initService) {
		super(initService);
	}
	
	public SusiSoapServer() {}
	
	
	/**
	 * Runs the superclass initialisation first so services() is populated, then builds a fresh
	 * protocol set, so a reload replaces rather than merges the previous one.
	 */
	protected void initService (STL log, boolean reload) throws ServletException
	{
		super.initService(log, reload);
		
		inetProtocols = new HashSet<SusiHttpSoapVersion> ();

		if (services() != null)
		{
			for (SusiHttpService service : services())
			{
				String protocols = service.getAttrVal("inetProtocols");

				if (protocols != null)
				{
					// Each attribute value is uppercased and split on commas, e.g. "http,soap1_2"
					// gives HTTP and SOAP1_2; valueOf throws IllegalArgumentException for any
					// token that is not an exact constant name, so spaces around commas are not
					// tolerated.
					String[] prots = protocols.toUpperCase().split(",");
					for (String p : prots) {
						log.debug (service.buildCfgHierarchyInfo()+" => add supportedProtocol '"+p+"' to SOAP server");
						inetProtocols.add(SusiHttpSoapVersion.valueOf(p));
					}
				}
			}
		}
		
		// Only when no service configures the attribute: HTTP and SOAP1_2 are then accepted and
		// SOAP 1.1 requests are rejected.
		if (inetProtocols.size() == 0)
		{
			log.debug("NO supportedSoapVersions found, use HTTP and SOAP1_2 as default");
			inetProtocols.add(SusiHttpSoapVersion.HTTP);
			inetProtocols.add(SusiHttpSoapVersion.SOAP1_2);
		}	
	}
	
	/**
	 * GET requests go through exactly the same SOAP/HTTP detection and processing as POST.
	 */
	@Override
	public final void doGet (HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException 
	{
	    doPost (httpRequest, httpResponse);
	}
	
	@Override
	public final void doPost(HttpServletRequest httpRq, HttpServletResponse httpRsp) throws ServletException, IOException
	{
		STLSoap log = null;
		
		try {
			// The transaction log is created before anything else; if that fails, the error is
			// reported with a null log.
			log = getSTL (null, httpRq);
		}
		catch (Throwable e) { // unable to create a STL 
			throw logAndGetError4Throw (new SException (SExceptionInfo.UnableToInstantiateSTL, e.getMessage(), httpRq.getRequestURL()+"", e), log);
		}
		
		SusiHttpTransactionData transData = null;

		// Local copy so the release in finally targets the same semaphore instance that was
		// acquired.
		final Semaphore sem = semaphore;
		boolean semLocked = false;
		boolean readLocked = false;
		try {
			
			log.startPart (getClass(), "doPost");
			
			if (sem != null)
			{
				// With no free permit, the wait queue length decides: e.g. maxBlockingMessages 5
				// lets a sixth waiter in at queue length 5 but rejects at 6; otherwise acquire
				// blocks until a permit frees.
				if (sem.availablePermits() < 1) {
					int qLen = sem.getQueueLength();
					log.notice ("NO more available permits from the semaphore for concurrent processing - queueLength: "+qLen+", maxConcurrentMessages :"+maxConcurrentMessages);
					if (qLen > maxBlockingMessages.intValue()) {
						throw logAndGetError4Throw(new SException (SExceptionInfo.MaxNumberOfBlockingMessagesExceeded, "maxConcurrentMessages :"+maxConcurrentMessages+", maxBlockingMessages :"+maxBlockingMessages+", queueLength :"+qLen, httpRq.getRequestURL() + ""), log);
					}
				}
				
				try {
					sem.acquire();
					// Set only after acquire succeeds, so finally never releases a permit this
					// request did not take.
					semLocked = true;
				} catch (InterruptedException e) {
					throw logAndGetError4Throw(new SException (SExceptionInfo.UnableToAcquireLock, e.getMessage(), httpRq.getRequestURL()+"", e), log); 
				}
			}
			
			readLocked = true;
			// Read locks are shared, so many requests run together; it is held until finally,
			// including during handling.
			lock.readLock().lock();
			
			try {
				// Detection, version checks and SAAJ parsing happen here; any failure, including
				// an unsupported protocol, becomes UnableToCreateSoapRqFromServletInput.
				transData = createTransactionData (httpRq, httpRsp, log);
			}
			catch (Throwable e) { // unable to create SOAP Transaction
				throw logAndGetError4Throw(new SException (SExceptionInfoSoap.UnableToCreateSoapRqFromServletInput, e.getMessage(), httpRq.getRequestURL()+"", e), log);
			}
			// Gives the transaction data a back reference to this servlet for later processing
			// steps.
			transData.server (this);
	
			// Only SOAP requests get the SusiSoapTransactionData subtype; plain HTTP data is the
			// base class.
			if (transData instanceof SusiSoapTransactionData)
			{
				SusiSoapTransactionData data  = (SusiSoapTransactionData) transData;
				
				try 
				{
					if (transData.isSync())
						handleSoap (data, log);
					else 
					    handleSoapAsync (transData, log);
				}
				catch (Throwable e) {
					throw logAndGetError4Throw (new SException (SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage, e.getMessage(), httpRq.getRequestURL()+"", e), log);
				}
			}
			else { // no SOAP 
				handleHttp (transData, log);
			}
		}
		finally {
			
			// For async SOAP the permit and read lock are released here, while the worker thread
			// started by handleSoapAsync may still be running.
			if (sem != null && semLocked)
				sem.release();
				
			if (readLocked)
				lock.readLock().unlock();
			
			// For async requests the worker thread stops the log part and commits the log itself;
			// when data creation failed (null) the log is still committed here.
			if (transData == null || transData.isSync()) {
				log.stopActPart();
				log.commitCatched();
			}
		}
	}
	
	
	/*****************************************************************************************************************************
	 * 
	 * 
	 * SOAP Support
	 * 
	 * 
	 ******************************************************************************************************************************/
	private void handleSoap (SusiSoapTransactionData data, STLSoap log) throws ServletException
	{
		log.trace ("start to handle SOAP request");

		// A null result means the lookup failed and a fault has already been written, so nothing
		// more is done.
		SusiSoapService service = handleGetService (data, log);
		
		if (service != null)
		{
			// Null means the action is unknown or inactive and soapActionSupported has already
			// answered the request.
			SusiSoapAction action = soapActionSupported (service, data, log);

			if (action != null) // found service with supported action
			{
	    		SusiHttpTransactionInstance prePostTransInstance = null;
	    		SusiHttpTransactionInstance soapReceivingTransInstance = null;

	    		SusiHttpTransaction transPrePost = null;
	    		
	    		try {
					// execute PrePost Transaction
					transPrePost = getTransaction (service, data, HandlerStackRegistry.HandlerStack.PrePost, log, false); // no exception if not found
					
					
					if (transPrePost != null)
					{
						log.debug ("found PrePost transaction phase PRE for '"+transPrePost.getKey()+"' start to execute");
						
						prePostTransInstance = transPrePost.createTransactionInstance (data, service, transPrePost, log);
						
						// First of the two runs of the PrePost instance, before SoapReceiving; the
						// second, argument-less run follows at the POST step below.
						prePostTransInstance.execute (PrePostHandlerStack.POST, false);

						log.debug ("end execution of PrePost phase PRE for transaction '"+transPrePost.getKey()+"'");
					}
					else if (log.shouldLog().trace())
						log.trace ("NO PrePost transaction found");
					
					// If the first PrePost run recorded exceptions, SoapReceiving is skipped and
					// its instance stays null.
					if ( prePostTransInstance != null && prePostTransInstance.hasExceptions())
						log.notice ("PrePost transaction has errors - do not execute SoapReceiving transaction");
					else
					{
						// Unlike the PrePost lookup, this one passes true, so a missing
						// SoapReceiving transaction is not silently accepted.
						SusiHttpTransaction trans = getTransaction (service, data, HandlerStackRegistry.HandlerStack.SoapReceiving, log, true);
					
						log.debug ("found SoapReceiving transaction '"+trans.getKey()+"' start to execute");
			
						soapReceivingTransInstance = trans.createTransactionInstance (data, service, trans, log);
						
						// PrePost callbacks already executed are appended to the receiving
						// instance's list so they are tracked together.
						if (prePostTransInstance != null) // add PrePost callbacks to SoapReceiving
							soapReceivingTransInstance.executedCallBacks().addAll(prePostTransInstance.executedCallBacks());

	                    soapReceivingTransInstance.execute();
			
						log.debug ("end execution of SoapReceiving transaction '"+trans.getKey()+"'");
					}
	   				
			    	// The second PrePost run happens even when SoapReceiving was skipped because
			    	// of PrePost errors.
			    	if (prePostTransInstance != null)
			    	{
						log.debug ("found PrePost transaction phase POST for '"+transPrePost.getKey()+"' start to execute");

						prePostTransInstance.execute();
				
						log.debug ("end execution of PrePost phase POST for transaction '"+transPrePost.getKey()+"'");
			    	}
			    	
					// Checks run in this order: unhandled PrePost errors, unhandled SoapReceiving
					// errors, then a missing response; the first match answers with a fault and
					// ends handling.
					if (prePostTransInstance != null && !prePostTransInstance.allExceptionsHandled()) { // must be handled !! no error must be occur in pre_post
						rspWithSoapFault (data, service, new SException (SExceptionInfoSoap.PrePostErrorsNotHandledByServiceOrTransaction, prePostTransInstance.getKey(), data.httpRqContent().getRequestURL()+""), log);
						return;
					}
					else if (soapReceivingTransInstance != null && !soapReceivingTransInstance.allExceptionsHandled()) {
						rspWithSoapFault (data, service,  new SException (SExceptionInfoSoap.SoapReceivingErrorsNotHandledByServiceOrTransaction, soapReceivingTransInstance.getKey(), data.httpRqContent().getRequestURL()+""), log);
						return;
					}
					else if (data.soapRspMessage() == null && !data.isEmptySoapResponse()) {
						// When SoapReceiving was skipped its instance is null, so the PrePost key
						// names the transaction in the fault.
						rspWithSoapFault (data, service, new SException (SExceptionInfoSoap.SoapRspIsNullAfterTransactionProcessing, soapReceivingTransInstance != null ? soapReceivingTransInstance.getKey() : prePostTransInstance.getKey(), data.httpRqContent().getRequestURL()+""), log);
						return;
					}
					else if (data.isSync())
					{
						log.trace ("handle sync SOAP");
						try {
							response (data, log);
						}
						catch (SException e) {
							throw logAndGetError4Throw (e, log);
						}
					
					}
					else if (data.soapRspMessage() == null)
						log.trace ("empty SOAP response - nothing to answer to replyTo");
					else 
					{
						// Asynchronous requests with a response send it as a new SOAP request to
						// the ReplyTo address.
						log.trace ("handle async SOAP");

						try {
							log.addSoapResponse (data.soapRspMessage(), "SoapResponding");

							log.startPart (getClass(), "answerAsyncSoap");
						
							try
							{
								log.info ("start to answer async SOAP to replyTo :" + data.replyTo());
						
								// Prefers a configured endpoint for the ReplyTo URL; the fallback
								// is built from the URL alone, without any configuration.
								WSE wse = service.filter().wsEndoint4Url (data.replyTo());
								if (wse == null)
								{
									log.notice ("unable to resolve WSE via wsEndoint4Url :" + data.replyTo()+", having NO cfg for this WSE");
									wse = new WSEImpl (data.replyTo());
								}
								     
							    SusiSoapClient client = new SusiSoapClient (wse, null, log, data);
										
							    // The ReplyTo endpoint's answer is only logged, not processed
							    // further.
							    SOAPMessage soapRsp = client.processSoap(data.soapRspMessage());
							    
							    log.addResponseContent (new STLSoapTxtContent (soapRsp, "AsyncSoapResponseAnswer", false));
							    
							}
							finally {
	                            log.stopActPart();
							}
                    	}
                   		catch (Throwable e) {
                   			throw logAndGetError4Throw (e, log);
                   		}
					}
				} catch (SException e) {
					// Any SException from the steps above is turned into a service-specific SOAP
					// fault response.
					rspWithSoapFault (data, service, e, log);
				}

	    		log.trace ("end handling SOAP request");
			}
		}
	}
		
	private void handleSoapAsync (SusiHttpTransactionData transData, STLSoap log) throws ServletException, IOException
	{
		log.trace ("start to handle async SOAP request");
		
		// The input stream is taken from the stored input data before the request is wrapped, so
		// the worker reads the same data.
		final InputStream input = transData.inputData().inputStream();
		// the request and response stay the thread's until it completes the async context (no time limit)
		final AsyncContext async = transData.httpRq().startAsync();
		// A timeout of zero disables the container timeout, so only async.complete() in the worker
		// ends the exchange.
		async.setTimeout (0);
		// Replaces getInputStream with a blocking stream over the stored input: isReady always
		// reports true and non-blocking reads via a listener are refused.
		HttpServletRequest newRq = new HttpServletRequestWrapper(transData.httpRq())
		{
            @Override 
            public ServletInputStream getInputStream() throws IOException  {
                // Each call builds a new stream over the same underlying input, so reads continue
                // where the previous stream stopped.
                return new ServletInputStream() {
                	private boolean finished = false;
                	@Override
                    public int read() throws IOException {
                        int b = input.read();
                        // Becomes true once read returns -1, the end-of-stream marker.
                        finished = b < 0;
                        return b;
                    }
                	@Override
                	public boolean isFinished() {
                		return finished;
                	}
                	@Override
                	public boolean isReady() {
                		return true;
                	}
                	@Override
                	public void setReadListener(ReadListener readListener) {
                		throw new UnsupportedOperationException("no async read of the buffered SOAP input");
                	}
                };
            }
        };
        
		final SusiHttpTransactionData newData = transData;
        final STLSoap newLog = log;
        
        // The wrapper is installed both in the transaction data and in the logged request content
        // so later reads of the body go through it.
        newData.httpRq (newRq);
        transData.httpRqContent().setContent (newData.httpRq());
    	
        // One new thread per async request; handling continues there after doPost has returned.
        Thread thread = new Thread() {
        	
        	@Override
        	public void run() {
        		
        		try {
    				// A ServletException can only be logged here, since there is no caller left to
    				// throw it to.
    				handleSoap ((SusiSoapTransactionData) newData, newLog);
        		} catch (ServletException e) {
        			newLog.error (e);
        		}
        		finally {
        			// Takes over the log stop and commit that doPost skips for async data, then
        			// completes the async context to free the request and response.
        			newLog.stopActPart();
        			newLog.commitCatched();
        			async.complete();
        		}
        	}
        };
        
        // Started before the 202 is written, so the worker may run concurrently with the rest of
        // this method.
        thread.start();

        // the 202 alone: an error page would end the async context before the thread does, and a kept-alive
        // connection would hold the client's next request until the thread ends
        transData.httpRsp().setStatus (HttpServletResponse.SC_ACCEPTED);
        transData.httpRsp().setHeader ("Connection", "close");
        transData.httpRsp().getOutputStream().close();
	}

	/*****************************************************************************************************************************
	 * 
	 * 
	 * HTTP support
	 * 
	 * 
	 ******************************************************************************************************************************/
	
	private void handleHttp (SusiHttpTransactionData transData, STLSoap log) throws ServletException
	{
		// Service lookup and transaction processing both turn SExceptions into ServletExceptions
		// through logAndGetError4Throw.
		SusiHttpService service=null;
		
		try {
			service = getService (transData, log);
		}
		catch (SException e) {
			throw logAndGetError4Throw (e, log);
		}
		
		log.trace ("start to handle HTTP request");
		
		try {
			processHttpTransaction (service, transData, log);
		}
		catch (SException e) {
			throw logAndGetError4Throw (e, log);
		}
		
		log.trace ("end handling HTTP request");
	}
	
	
	
	/*****************************************************************************************************************************
	 * 
	 * 
	 * just helper 
	 * 
	 * 
	 ******************************************************************************************************************************/
	private SusiSoapService handleGetService (SusiSoapTransactionData data, STLSoap log) throws ServletException
	{
		try {
			return (SusiSoapService) getService (data, log);
		}
		catch (SException e) {
			e.log(log);
			
			// On lookup failure the first configured service builds the fault; without any
			// service, a plain ServletException is thrown.
			SusiSoapService service = (SusiSoapService) getFirstService();
			if (service != null)
				rspWithSoapFault (data, service, e, log);
			else
				throw new ServletException (e);
		}

		// Reached only after a fault response was written; callers treat null as already answered.
		return null;
	}
	
	
	private SusiHttpTransactionData createTransactionData (HttpServletRequest httpRq, HttpServletResponse httpRsp, STLSoap log) throws IOException, SOAPException, SException
	{
		log.startPart (this.getClass(), "createTransactionData");
		
		// The raw request is logged first and attached to the data in finally.
		STLHttpRqContent rqContent = log.addHttpRequest (httpRq, null);

		SusiHttpTransactionData data = null;

		try
		{
		    log.startPart (getClass(), "parseMimeHeaders");
	
		    MimeHeaders mime_headers = getMimeHeader (httpRq);
		    // Only the first SOAPAction value is considered later, and only when the request is
		    // not detected as SOAP 1.2.
		    String[] soapaction = mime_headers.getHeader ("soapaction");
		    String[] content_type = mime_headers.getHeader ("content-type");
		    
		    // MTOM is chosen when any Content-Type value contains multipart/related,
		    // case-insensitively; otherwise SIMPLE.
		    SusiSoapType soapType = SusiSoapType.SIMPLE;
		    
		    if (content_type != null) {
			    for (String ct : content_type) {
			    	if (ct.toLowerCase().contains("multipart/related")) {
			    		soapType = SusiSoapType.MTOM;
			    		break;
			    	}
			    }
		    }
	
		    log.stopActPart();
	
		    // A Content-Type containing soap+xml means SOAP 1.2; every other request is SOAP 1.1
		    // or plain HTTP, decided below by the SOAPAction header.
		    SusiHttpSoapVersion version = isSoap12 (content_type, log) ? SusiHttpSoapVersion.SOAP1_2 : SusiHttpSoapVersion.SOAP1_1;
		    
		    if (content_type != null && version == SusiHttpSoapVersion.SOAP1_2) 
		    {
		    	if (log.shouldLog().debug())
		    		log.debug ("is a SOAP1_2 transaction - content_type :"+SUtil.array2Str(content_type));
	
		    	// A rejected version throws SOAPException, which doPost reports as
		    	// UnableToCreateSoapRqFromServletInput.
		    	if (inetProtocols.contains(SusiHttpSoapVersion.SOAP1_2) == false) {
		    		log.warn ("received message with unsupported SOAP version 1.2");
				    throw new SOAPException ("unsupported SOAP version 1.2 message");
		    	}
		    	
		    	SusiHttpInputData inputData = null;
		    	
		        log.startPart (getClass(), "createSoap12Request");
		            
		        inputData = getHttpInput (log, httpRq);

		        // parse SOAP
		        log.trace ("start to createSoap12Request");
		        SOAPMessage soapRq = createSoap12Request (inputData, mime_headers, log);
		
		        STLSoapBaseContent soapRqContent = log.addSoapRequest (soapRq, "SoapReceived");
		            
		        // A WS-Addressing message ID is required here; getSoapMsgId throws if it cannot be
		        // read.
		        String msgId = getSoapMsgId (soapRq, log);
		            
		        // The WS-Addressing Action header wins; only when it is absent is the action
		        // parameter of the Content-Type used.
		        String soapAction = STLSoapUtil.getSOAPHeaderAction (soapRq.getSOAPHeader(), false);

		        if (soapAction == null) {
		        	log.trace ("Did not get SoapAction from SoapHeader, try to read from httpHeader");
		        	soapAction = getSoapActionFromHttp (content_type);
		        }
		            
		        // A usable ReplyTo address makes the transaction ASYNC, otherwise it is SYNC.
		        String replyTo = isAsynchrone (soapRq.getSOAPHeader(), log);
		
		        log.stopActPart();
		            
		        SusiSoapTransactionData datas =  new SusiSoapTransactionData(SusiHttpSoapVersion.SOAP1_2, replyTo == null ? SusiSoapSyncAsync.SYNC : SusiSoapSyncAsync.ASYNC, httpRq, httpRsp, soapAction, replyTo, soapRq, msgId);
		            
		        datas.soapRqContent (soapRqContent);
		        datas.soapType (soapType);
		        datas.inputData (inputData);
		        data = datas;
		    }
		    else {
		    	// Plain HTTP when there is no SOAPAction header or its first value is the
		    	// two-character literal "" (an empty quoted string).
		    	if (soapaction == null || soapaction[0].equals("\"\"")) // no SOAP 
		    	{
		    		log.debug ("is a HTTP transaction");
		    		
		    		if (inetProtocols.contains(SusiHttpSoapVersion.HTTP) == false) {
		    			log.warn ("plain HTTP messages are not supported");
					    throw new SOAPException ("unsupported plain HTTP message");
		    		}
		    		
		    		data = new SusiHttpTransactionData (SusiHttpSoapVersion.HTTP, SusiSoapSyncAsync.SYNC, httpRq, httpRsp);
		    		data.inputData (getHttpInput (log, httpRq));
		    	}
		    	else // SOAP 1.1
		    	{ 
			        if (log.shouldLog().debug())
			    		log.debug ("is a SOAP1_1 transaction - content_type :"+SUtil.array2Str(content_type));

			        if (inetProtocols.contains(SusiHttpSoapVersion.SOAP1_1) == false) {
			    		log.warn ("received message with unsupported SOAP version 1.1");
					    throw new SOAPException ("unsupported SOAP version 1.1 message");
			    	}
			        
			        SusiHttpInputData inputData = getHttpInput (log, httpRq);
	
			        // parse SOAP
			        SOAPMessage soapRq = createSoap11Request (inputData, mime_headers, log);
			        
			        // Accessing body and header makes SAAJ parse now, so malformed input fails
			        // inside this method rather than later.
			        soapRq.getSOAPBody();
			        soapRq.getSOAPHeader();
			        
			        STLSoapBaseContent soapRqContent = log.addSoapRequest (soapRq, "Soap11Received");
	
			        String msgId = getSoapMsgId (soapRq, log);
	
			        // if replyTo -> asynchron SOAP
					String replyTo = isAsynchrone (soapRq.getSOAPHeader(), log);
					
					// Only surrounding whitespace is trimmed; quotes around the header value stay
					// in the action string.
					String soapAction = soapaction[0].trim();
					
					SusiSoapTransactionData datas =  new SusiSoapTransactionData(SusiHttpSoapVersion.SOAP1_1, replyTo == null ? SusiSoapSyncAsync.SYNC : SusiSoapSyncAsync.ASYNC, httpRq, httpRsp, soapAction, replyTo, soapRq, msgId);
					
					datas.soapRqContent (soapRqContent);
		            datas.soapType (soapType);
		            datas.inputData (inputData);
		            
					data = datas;
		    	 }
		    }
		}
		finally {
			
			// The logged request content is attached only when data was built; on failure the
			// exception propagates without data.
			if (data != null)
				data.httpRqContent (rqContent);

			log.stopActPart();
		}
		
		return data;
	}
	
	
	/**
	 * Public and static for use elsewhere; any failure reading the message ID is wrapped into
	 * NOSoapMessageIDAddressingHeader with the current log identity.
	 */
	public static String getSoapMsgId (SOAPMessage soapRq, STLSoap log) throws SException 
	{
    	try {
    		return STLSoapUtil.getSOAPHeaderMsgID (soapRq.getSOAPHeader(), true);
    	}
    	catch (Exception e) {
    		throw new SException (SExceptionInfoSoap.NOSoapMessageIDAddressingHeader, e.getMessage(), log.getActIdent().toString(), e);
    	}
    }
	
	/**
	 * Returns true as soon as any Content-Type value contains soap+xml, case-insensitively; null
	 * or no match gives false.
	 */
	private boolean isSoap12 (String[] contentTypes, STL log) 
	{
    	if (contentTypes == null)
    		return false;
    	
	   	for (int i=0; i < contentTypes.length; i++)
	   	{
	   		if (contentTypes[i].toLowerCase().contains("soap+xml")) // 1.2
	   		{
	   			log.trace("found contentType with 'soap+xml' is SOAP 1.2");
	   			return true;
	   		}
	   	}
	   	
	   	log.trace("found NO contentType with 'soap+xml' is SOAP 1.1");
	   	
	   	return false;  // is SOAP 1.1
	}
	
	/**
	 * Returns the ReplyTo Address text when it names a real endpoint; null for a missing header,
	 * ReplyTo or Address, empty text, or the anonymous and none addresses.
	 */
	private String isAsynchrone (SOAPHeader header, STL log)
	{
		NodeList list = null;
		/* get ReplyTo node from SOAPHeader */
		try {
			if (header == null)
				return null;
			
			// A DOMException while querying is only logged; list stays null and the method returns
			// null.
			if(header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing","ReplyTo")==null
					||header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing","ReplyTo").getLength()==0)
				return null;
			else
				list = header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing","ReplyTo");
	    } catch (DOMException e) {
	    	log.notice (e);
	    }
		
	    /* check, if the ReplyTo node has a usable Address */
	    if ((list != null) && (list.getLength()>0)) {
	        // Only the first ReplyTo element and its first Address element are examined.
	        list = ((Element) list.item(0)).getElementsByTagNameNS("http://www.w3.org/2005/08/addressing","Address");
	        if(list.getLength()==0)
	        	return null;
	        else
	        {
	        	if(list.item(0).getFirstChild() == null)
	        		return null;
	        	else if(list.item(0).getFirstChild().getNodeValue().equals("http://www.w3.org/2005/08/addressing/anonymous"))
	        		return null;
	        	else if (list.item(0).getFirstChild().getNodeValue().equals("http://www.w3.org/2005/08/addressing/none")) {
	        		return null;
				}
	        	else if (list.item(0).getFirstChild().getNodeValue().equals("")) {
					return null;
				}
	        	else
	        		return list.item(0).getFirstChild().getNodeValue();
	        }
	    }
	    else
			return null;
	}
	
	/**
	 * Takes the text between the first pair of double quotes after action=, e.g.
	 * application/soap+xml;action="urn:Foo" yields urn:Foo; null when no value contains action=.
	 */
	private String getSoapActionFromHttp (String[] content)
	{
		for(int i = 0; i < content.length; i++){
			System.out.println("having content :"+content[i]);
			if(content[i].toLowerCase().contains("action="))
			{
				// The match is case-insensitive because the index comes from the lowercased copy,
				// while the substring keeps the original case.
				String action = content[i].substring(content[i].toLowerCase().indexOf("action="), content[i].length());
				action = action.substring(action.indexOf("\"")+1, action.length());
				action = action.substring(0,action.indexOf("\""));
				return action;
			}
		}
		return null;
	}
	
	private SOAPMessage createSoap11Request (SusiHttpInputData inputData, MimeHeaders mime_headers, STL log) throws IOException, SOAPException
	{
		log.startPart (getClass(), "createSoap11Request");

	    // Created on first use and then reused for all later SOAP 1.1 requests.
	    if (soap11Factory == null) // single instance - not thread sync but created before any access to factory  
	    	soap11Factory = new SOAPMessageFactory1_1Impl();
	    
	    SOAPMessage requestMessage;
		try {
			// On an IOException the input is logged at error level and the log part closed before
			// rethrowing.
			requestMessage = soap11Factory.createMessage (mime_headers, inputData.inputStream());
		}
		catch (IOException e) {
	    	inputData.log (STLLevel.ERROR, log, "Unable to create SOAP 1.1 Message from inputStream :"+e.getMessage());
	    	log.stopActPart();
	    	throw e;
		}
	
	    log.stopActPart();
	    
		return requestMessage;
	}
	
	
	/**
	 * create the SOAP 1.2 message from the input stream
	 * @param inputData
	 * @param mime_headers
	 * @param log
	 * @return
	 * @throws SOAPException
	 * @throws java.io.IOException 
	 */
	private SOAPMessage createSoap12Request (SusiHttpInputData inputData, MimeHeaders mime_headers, STL log) throws IOException, SOAPException
	{
		// Any failure while creating the message or building its header and body is wrapped so
		// callers see an IOException.
		log.startPart (getClass(), "createSoapFromInputStream");

	    if (soap12Factory == null) // single instance - not thread sync but created before any access to factory  
	    {
	    	log.debug ("init SOAPMessageFactory1_2Impl");
	    	soap12Factory = new SOAPMessageFactory1_2Impl();
	    }
	    
	    SOAPMessage requestMessage;
		try {
			requestMessage = soap12Factory.createMessage (mime_headers, inputData.inputStream());
			   
			// put this within try because the SAAJ Factory reads lazy from the input stream and if can not create header and body 
			// an exception can occure while accessing
			log.trace ("soap 1.2 message created - access body and header");
		    requestMessage.getSOAPHeader();
		    requestMessage.getSOAPBody();
		    
		    log.trace ("soap 1.2 header and body created");
		}
		catch (Throwable e) {
	    	inputData.log (STLLevel.ERROR, log, "Unable to create SOAP 1.2 Message from inputStream :"+e.getMessage());
	    	
	    	if (e instanceof IOException)
	    		throw (IOException)e;
	    	
	    	throw new IOException (e);
		}
	    
	    log.stopActPart();
	    
	    return requestMessage;
	}
	
	/**
	 * Returns the mime header information of a HTTP header.
	 * 
	 * @param http_request
	 * @return
	 */
	private MimeHeaders getMimeHeader (HttpServletRequest http_request)
	{
	    Enumeration<?> http_header = http_request.getHeaderNames();
	
	    MimeHeaders mime_headers = new MimeHeaders();
	
	    while (http_header.hasMoreElements())
	    {
	        String name = (String)http_header.nextElement();
	        // getHeader returns only the first value of each header name, so repeated headers keep
	        // one value each.
	        mime_headers.addHeader (name, http_request.getHeader(name));
	    }
	
	    return mime_headers;
	}
	
	
	/**
	 * Returns the contentType of a response message as a String.
	 * The contentType contains different Strings, which will be returned as one string, seperated by ';'
	 * 
	 * @param response_message
	 * @return The contentType of a response message as a String
	 */
	private String getContentType (SOAPMessage response_message)
	{
	    // Multiple values are joined with ';', e.g. ["text/xml", "charset=utf-8"] gives
	    // "text/xml;charset=utf-8".
	    String[] headers = response_message.getMimeHeaders().getHeader("Content-Type");
	    // The empty string tells response to fall back to its default Content-Type.
	    if (headers == null)
	    	return "";
	    
	    StringBuffer header = new StringBuffer();
	    
	    for(int i=0; i<headers.length; i++)
	    {
	    	header.append(headers[i]);
	    	
	    	if (i < headers.length - 1)
	            header.append (";");
	    }
	    
	    return header.toString();
	}
	
	
	/**
	 * write the response
	 * 
	 */
	private void response (SusiSoapTransactionData trans, STLSoap log) throws SException 
	{
		log.startPart  (this.getClass(), "writeResponse");
		log.trace ("start to write the SOAP response to the http outputStream");
	  
		try
		{
			// Reads the response field directly; null leads to the empty or async checks below.
			if (trans.soapRsp != null) // got a response
			{
				// if changes are made on the body or the header of the response, call saveChanges to update all changes
				// (first: saving a multipart message gives it a new boundary, which its Content-Type names)
				if (trans.soapRsp.saveRequired() || trans.forceRspSaveChanges()) 
				{
			    	log.startPart  (this.getClass(), "saveChanges");
			    	log.trace ("manually call save changes of the soap response");
					try {
						trans.soapRsp.saveChanges();
					} catch (SOAPException e) {
						throw new SException (SExceptionInfoSoap.UnableToWriteSoapRspToServletOutPutStream, e.getMessage(), trans.httpRqContent().getRequestURL(), e);
					}
				
					log.stopActPart();
				}
	
		    	// Must be read after saveChanges so it names the current multipart boundary.
		    	String contenType = getContentType (trans.soapRsp);
	
		        log.trace ("contenType of response is :"+contenType);
		    	
		        // With no Content-Type on the message, a SOAP 1.2 type is set using the matched
		        // action's response action, e.g. action="urn:FooResponse".
		        if (contenType.equals(""))
		        	trans.httpRsp().addHeader ("Content-Type", "application/soap+xml;action=\"" + trans.soapAction().rspAction() + "\";" + "charset=utf-8");
		        else
		        	trans.httpRsp().addHeader ("Content-Type", contenType);
		        
		        // log the response
		        log.addSoapResponse (trans.soapRsp, "SoapResponding");
	
		        // now write the response to the output stream
		        log.startPart (getClass(), "writeOutputStream");
		        // Marks this log part as the one doing network communication.
		        log.getActPart().setIsCommunicationPart();
		        
		        try {
		        	// Direct streaming writes straight to the servlet output and records no
		        	// response size; returning here still runs both finally blocks.
		        	if (trans.isSoapSerializationToOutputStream()) {
		        		trans.soapRsp.writeTo (trans.httpRsp().getOutputStream());
		        		return;
		        	}
		        	ByteArrayOutputStream out = new ByteArrayOutputStream();
		        	
		        	trans.soapRsp.writeTo (out);

		        	byte[] rspArray = out.toByteArray();
		        	
		        	// The buffered path records the exact byte count before the bytes are sent.
		        	log.setRspSize (new STLResponseSize (rspArray.length));
		        	
		        	trans.httpRsp().getOutputStream().write (rspArray);
		        }
			    catch (Throwable e) {
			   	   throw new SException (SExceptionInfoSoap.UnableToWriteSoapRspToServletOutPutStream, e.getMessage(), trans.httpRqContent().getRequestURL(), e);
			    }
			    finally {
			    	log.stopActPart();
			    }
			    
			}
	    	else if (trans.isEmptySoapResponse())
	    		log.trace ("The SOAP response is empty - the transaction has answered the request itself");
	    	else 
	    	{
	    		// A missing response is accepted only for ASYNC transactions; SYNC ones raise
	    		// SoapRspIsNullAfterTransactionProcessing.
	    		if (trans.syncAsync() != SusiSoapSyncAsync.ASYNC) {
	    			log.error ("The SOAP response is empty but is NO ASYNC SOAP");
	 	   			throw new SException (SExceptionInfoSoap.SoapRspIsNullAfterTransactionProcessing, "but is NO ASYNC SOAP", trans.httpRqContent().getRequestURL());
	    		}
	    		else
	    			log.trace ("The SOAP response is empty but is ASYNC SOAP");
	    	}
		}
		finally {
			log.trace ("end writing the SOAP response to the http outputStream");

			try {
				// The output stream is closed in every case, including after a write failure, so
				// the client always sees the end of the response.
				trans.httpRsp().getOutputStream().close();
			} catch (IOException e) {
				log.notice ("Unable to close http outputStream", e);
			}

			log.stopActPart();
		}
	}
	
	private void rspWithSoapFault (SusiSoapTransactionData data, SusiSoapService service, SException e, STLSoap log) throws ServletException
	{
		// The exception is converted and logged first; the ServletException is thrown only if
		// building or sending the fault fails.
		ServletException se = logAndGetError4Throw (e, log);
		
		// and response the exception with soap fault
        try {
	        rspWithSoapFault (data, service.createSoapFault (e, data, log), log);
		} catch (Exception e1) {
			log.error (e1);
			throw se;
		}
	}
	
	private void rspWithSoapFault (SusiSoapTransactionData data, SOAPMessage fault, STLSoap log) throws ServletException
	{
		// The fault replaces any response already set, then goes through the normal response
		// writing.
		data.soapRspMessage (fault);
		try {
			response (data, log);
		} catch (SException e) {
			throw logAndGetError4Throw (e, log);
		}
	}
	
	
	/**
	 * Check if the SOAP action of the request applies to the given service.
	 * 
	 * @param service 	The service whose supported actions are checked
	 * @param data 	The transaction data holding the requested SOAP action
	 * @param log 	The transaction log
	 * @return The supported and active action, otherwise null
	 */
	private SusiSoapAction soapActionSupported (SusiSoapService service, SusiSoapTransactionData data, STLSoap log) throws ServletException
	{
		try 
		{
			// Looks up the action by the requested action string; a found but inactive action is
			// treated like an unknown one.
			SusiSoapAction action = service.action (data.soapActionRqStr());
			 
		    if (action != null && action.active())
		    {
		    	data.soapAction (action);
		    	data.soapRqContent().setActionInfo (action);
		    	return action;
		    }
		    else 
		    {
		    	// Stores the found action or null directly, so the action info of the logged
		    	// request content is not updated.
		    	data.soapAction = action;
		    	
		    	log.alert ("SoapAction '"+data.soapActionRqStr()+"' NOT Supported ");
		    	log.notice ("Supported SoapActions :"+service.serviceCfg().supportedActions());
		        
		    	// Created only to be logged; it is not thrown.
		    	new SException (SExceptionInfoSoap.SoapActionNotSupported, data.soapActionRqStr(), data.httpRqContent().getRequestURL()+"").log (log);

		        // create response for restricted action 
		        rspWithUnsopportedActionSoap (data, service, log);
		    }
		}
		catch (SException e)
		{
			// An SException from building the unsupported-action answer gets a service fault
			// instead; if that also fails, the converted exception is thrown.
			ServletException se = logAndGetError4Throw (e, log);

        	// and response the exception with soap fault
            try {
			    rspWithSoapFault (data, service.createSoapFault (e, data, log), log);
			} catch (Exception e1) {
				log.error (e1);
				throw se;
			}
		}
	    
	    // Null always means the request has already been answered and handling must stop.
	    return null;
	}
	
	private void rspWithUnsopportedActionSoap (SusiSoapTransactionData data, SusiSoapService service, STLSoap log) throws SException
	{
  	    try {
	        // The service may supply its own answer; only when it returns null is a WS-Addressing
	        // ActionNotSupported fault built here.
	        SOAPMessage rsp = service.soapActionNotSupported (data);
		
		    if (rsp == null) {
	          // SOAP 1.1 gets a text/xml Content-Type and SOAP 1.2 gets application/soap+xml; both
	          // carry the addressing fault action.
	          if (data.soapVersion() == SusiHttpSoapVersion.SOAP1_1) {
	              log.debug ("return soap action not supported 1.1 SOAP fault");
				  SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint (data.httpRqContent().getRemoteAddr(), "SOAP 1.1 Protocol", (Element)null);
				  SoapParameter soap_parameter = new SoapParameter (endpoint, "http://www.w3.org/2005/08/addressing/fault", null, null, null, null);
			   	  data.httpRsp().addHeader ("Content-Type", "text/xml;action=\"http://www.w3.org/2005/08/addressing/fault\";charset=utf-8");
			   	  rsp = new SoapMessageCreator().createSoap (soap_parameter, ceateNotSupportedActionFault (data.rqSoapActionStr).getDocument());
	          }
		      else {
	    	      log.debug ("return soap action not supported 1.2 SOAP fault");
	    	      SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint (data.httpRqContent().getRemoteAddr(), "SOAP 1.2 Protocol", (Element)null);
	    	      SoapParameter soap_parameter = new SoapParameter (endpoint, "http://www.w3.org/2005/08/addressing/fault", null, null, null, null);
	    	      data.httpRsp().addHeader("Content-Type", "application/soap+xml;action=\"http://www.w3.org/2005/08/addressing/fault\";charset=utf-8");
		    	  rsp = new SoapMessageCreator().createSoap (soap_parameter, ceateNotSupportedActionFault (data.rqSoapActionStr).getDocument());
	          }
		    }
		
		    data.soapRspMessage (rsp);
		    response (data, log);
	    }
	    catch (Throwable e) {
	    	// Any failure, including one while writing the response, is wrapped as
	    	// UnableToCreateSoapRsp.
	    	throw new SException (SExceptionInfoSoap.UnableToCreateSoapRsp, e.getMessage(), data.httpRqContent().getRequestURL(), e);
		}
	}
	
	
	/**
	 * Builds a Sender fault with subcode ActionNotSupported, e.g. for urn:Foo the reason is "The
	 * [urn:Foo] cannot be processed at the receiver", plus a problem action naming urn:Foo.
	 */
	private Fault ceateNotSupportedActionFault (String unsupported_action) throws DOMException, ParserConfigurationException
	{
		Fault fault = new Fault();
		
		FaultCode code = new FaultCode ("fault:Sender");
		FaultSubcode subcode = new FaultSubcode ("addressing:ActionNotSupported");
		code.addSubcode(subcode);
		fault.addCode(code);
		
		FaultReason reason = new FaultReason ("en-US", "The ["+unsupported_action+"] cannot be processed at the receiver");
		fault.addReason(reason);
		
		FaultProblemAction problem_action = new FaultProblemAction (unsupported_action);
		fault.addProblemAction(problem_action);
		
		return fault;
	}
}
