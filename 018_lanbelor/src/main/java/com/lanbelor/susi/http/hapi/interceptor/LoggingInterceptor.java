/*
 * Records each FHIR request and response of a HAPI server in the STL transaction log attached to
 * the servlet request. When the request is post-processed, the interceptor reinitialises that log
 * with an action derived from the operation and resource, writes a text dump of the HTTP request,
 * stores the log under LOGGER_KEY and rejects unknown _format values. The later hooks find the log
 * through that attribute: pre-handling adds the parsed resource as XML, outgoingResponse adds
 * response headers and body, and handleException adds the error outcome. Bodies are encoded with
 * the parser the client asked for, or else with the server default, and are pretty-printed.
 */
package com.lanbelor.susi.http.hapi.interceptor;

import ca.uhn.fhir.parser.IParser;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.api.RestOperationTypeEnum;
import ca.uhn.fhir.rest.api.server.RequestDetails;
import ca.uhn.fhir.rest.server.RestfulServerUtils;
import ca.uhn.fhir.rest.server.exceptions.AuthenticationException;
import ca.uhn.fhir.rest.server.exceptions.BaseServerResponseException;
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException;
import ca.uhn.fhir.rest.server.interceptor.InterceptorAdapter;
import ca.uhn.fhir.rest.server.servlet.ServletRequestDetails;
import ca.uhn.fhir.util.OperationOutcomeUtil;

import com.lanbelor.susi.http.hapi.SusiUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringJoiner;

import org.hl7.fhir.instance.model.api.IBaseOperationOutcome;
import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * In hapi this serves as a preprocessing of fhir models to STL logs
 * 
 */
public class LoggingInterceptor extends InterceptorAdapter
{
	public final static String LOGGER_KEY = "LOGGER";

	/**
	 * Fallback action name, used when the request targets no resource type.
	 */
	private String action;
	
	public LoggingInterceptor(String action)
	{
		this.action=action;
	}

	// Log Request from client
	@Override
	public boolean incomingRequestPostProcessed(RequestDetails theRequestDetails, HttpServletRequest theServletRequest, HttpServletResponse theResponse) throws AuthenticationException
	{
		
		STL log_message = null;
		try
		{

			String interaction = theRequestDetails.getRestOperationType().name();
			// the action of this request; the configured one when it names no resource
			String action = this.action;
			// A READ of Patient gives "READ ON Patient"; server-level operations keep the
			// configured action.
			if (theRequestDetails.getResourceName()!=null)
			{
				action = interaction+" ON "+theRequestDetails.getResourceName();
			}
			
			String request = null;
			
			// Needs the STLSoap placed on the request under SusiUtil.ATTRIBUTE_STL before this
			// hook runs.
			log_message = SusiUtil.getSTL(action, theServletRequest);
			request = logRequest(theServletRequest, theRequestDetails);

			// toString gives null when no resource is set, and the empty string keeps "null" out
			// of the logged text.
			String encoded = toString(theRequestDetails, theRequestDetails.getResource());
			if (encoded==null) encoded="";

			log_message.addRequestContent(new STLContentString(request+"\n"+encoded, "FHIR Request"));			
			// Stored before the format check, so handleException can still find the log when the
			// check rejects the request.
			theServletRequest.setAttribute(LOGGER_KEY, log_message);
			
			//Check if format is supported
			final String[] format = theRequestDetails.getParameters().get("_format");
			// Each _format value must name an encoding HAPI knows. With _format=foo, the outcome
			// reads "[foo] format not supported" and the request fails with HTTP 400.
			if (format != null && format.length > 0) {
				for (String f :format){
					if (EncodingEnum.forContentType(f) == null ){
						// an OperationOutcome of the server's FHIR version
						IBaseOperationOutcome oo = OperationOutcomeUtil.newInstance(theRequestDetails.getFhirContext());
						OperationOutcomeUtil.addIssue(theRequestDetails.getFhirContext(), oo, "error", Arrays.asList(format).toString()+" format not supported", null, "not-supported");
						throw new InvalidRequestException("Format NOT supported", oo);
					}
				}
			}
			return true;
			
		}
		catch (Exception e)
		{
			if (log_message!=null) log_message.addException(STLLevel.ERROR, new STLException(e));
			// Server response exceptions, such as the format rejection, are rethrown so HAPI sends
			// their status and outcome. Any other failure returns false, which tells HAPI not to
			// continue processing the request.
			if (e instanceof BaseServerResponseException) throw (BaseServerResponseException)e;
			return false;
		}
		finally
		{
			// Once a log exists, its act part is stopped on every path, success included.
			if (log_message!=null) log_message.stopActPart();
		}
	}

	@Override
	public void incomingRequestPreHandled(RestOperationTypeEnum theOperation, RequestDetails theRequestDetails) 
	{
		// Encodes the parsed request resource as XML, whatever format the client used; the cast
		// assumes servlet-based request details.
		if (theRequestDetails!=null)
		{
			IBaseResource resource=theRequestDetails.getResource();
			STL log_message = (STL)((ServletRequestDetails)theRequestDetails).getServletRequest().getAttribute(LOGGER_KEY);
			if (resource!=null && log_message!=null)
			{
				log_message.addRequestContent(new STLContentString(theRequestDetails.getFhirContext().newXmlParser().encodeResourceToString(resource), "FHIR Resource"));
			}
		}
	}

	
	@Override
	public boolean outgoingResponse(RequestDetails theRequestDetails, IBaseResource theResponseObject)
	{
		STL log_message = null;
		try
		{
			// Status and headers are read from the servlet response as they stand when this hook
			// runs.
			ServletRequestDetails details=(ServletRequestDetails)theRequestDetails;
			log_message = (STL)details.getServletRequest().getAttribute(LOGGER_KEY);
			if (log_message!=null)
			{
				String httpResponse = logResponse(details.getServletResponse());
				String encoded = toString(theRequestDetails, theResponseObject);
				if (encoded==null) encoded="";
				log_message.addResponseContent(new STLContentString(httpResponse+"\n"+encoded, "FHIR Response"));
			}
			return true;
		}
		catch (Exception e)
		{
			 if (log_message!=null) log_message.addException(STLLevel.ERROR, new STLException(e));
			 return false;
		}
	}
	
    /**
     * Sets the exception's status on the servlet response first, so the logged status matches the
     * error, for example 400 for an InvalidRequestException. The logged body is the encoded
     * OperationOutcome, or the exception message when there is no outcome or it encodes to null.
     * Returning true lets HAPI go on with its own error response.
     */
    @Override
	public boolean handleException(RequestDetails theRequestDetails, BaseServerResponseException theException, HttpServletRequest theServletRequest, HttpServletResponse theServletResponse) throws ServletException, IOException
	{
		STL log_message = (theServletRequest!=null) ? (STL)theServletRequest.getAttribute(LOGGER_KEY) : null;
		try
		{
			if (log_message!=null && theException!=null)
			{
				theServletResponse.setStatus(theException.getStatusCode());
				String httpResponse = logResponse(theServletResponse);

				String encoded = null;
				if (theException.getOperationOutcome()!=null)
				{
					encoded = toString(theRequestDetails, theException.getOperationOutcome());
				}
				if (encoded==null) encoded=theException.getMessage();
				log_message.error("LoggingInterceptor: Error message: "+theException.getMessage());
				log_message.addException(STLLevel.ERROR, new STLException(theException));
				log_message.addResponseContent(new STLContentString("HTTP Header: \n"+httpResponse+"\n"+encoded, "FHIR_Exception_Response"));
			}
			return true;
		}
		finally
		{
			// Stops the act part only when one is open; this runs even when no exception details
			// were logged.
			if (log_message!=null && log_message.getActPart()!=null)
			{
				log_message.stopActPart();
			}
		}
	}

	/**
	 * Builds a plain-text dump of the HTTP request. Absent headers and a null query string appear
	 * as "null" through string concatenation.
	 */
	private String logRequest(HttpServletRequest request, RequestDetails theRequestDetails)
	{
	    StringBuilder sb = new StringBuilder();

	    sb.append("----------------------------REQUEST---------------------------\n");
	    sb.append("URI= "+request.getRequestURI()+"\n");
	    sb.append("characterEncoding= "+request.getHeader("Content-Encoding")+"\n");
	    sb.append("contentLength= "+request.getContentLength()+"\n");
	    sb.append("contentType= "+request.getHeader("Content-Type")+"\n");
	    sb.append("locale= "+request.getHeader("Accept-Language")+"\n");
	    sb.append("method= "+request.getMethod()+"\n");
	    sb.append("operation= "+((theRequestDetails.getRestOperationType().name()!=null)?theRequestDetails.getRestOperationType().name():"Unknown")+"\n");
	    sb.append("protocol= "+request.getProtocol()+"\n");
	    sb.append("queryString= "+request.getQueryString()+"\n");
	    sb.append("remoteAddr= "+request.getRemoteAddr()+"\n");
	    sb.append("remoteHost= "+request.getRemoteHost()+"\n");
	    sb.append("scheme= "+request.getScheme()+"\n");
	    sb.append("host= "+request.getHeader("Host")+"\n");
	    sb.append("serverPort= "+request.getLocalPort()+"\n");

	    // cookies; their values are not written to the log
	    Cookie[] cookies = request.getCookies();
	    if (cookies != null)
	    {
	    	sb.append("COOKIES:");
	    	sb.append("\n");
	    	for (Cookie cookie : cookies)
	    	{
	    		sb.append("\t");
	    		sb.append(cookie.getName()+"= "+"***"+"\n");
	    	}
	    }

	    // headers; credentials are not written to the log
	    Enumeration<String> names = request.getHeaderNames();
	    if (names != null)
	    {
	    	sb.append("HEADERS:");
	    	sb.append("\n");
	    	while(names.hasMoreElements())
	    	{
	    		String key = names.nextElement();
	    		String value = "Authorization".equalsIgnoreCase(key) ? "***" : request.getHeader(key);
	    		sb.append("\t");
	    		sb.append(key+": "+value+"\n");
	    	}
	    }

	    // parameters
	    @SuppressWarnings("rawtypes")
		Enumeration requestParamNames = request.getParameterNames();
	    if (requestParamNames!=null)
	    {
	    	sb.append("PARAMETERS:");
	    	sb.append("\n");
	    	while (requestParamNames.hasMoreElements())
	    	{
	    		String requestParamName = (String)requestParamNames.nextElement();
	    		sb.append("\t");
	    		sb.append(requestParamName);
	    		sb.append("= ");
	    		// Multi-valued parameters are joined, so _count=1&_count=2 logs "_count= 1, 2".
	    		String[] paramArr = request.getParameterValues(requestParamName);
	    		if (paramArr != null)
	    		{
	    			StringJoiner joiner = new StringJoiner(", ");
	    			for (String param : paramArr)
	    			{
	    				joiner.add(param);
	    			}
	    			sb.append(joiner.toString());
	    		}
	    		else
	    		{
	    			sb.append(request.getParameter(requestParamName));
	    		}
	    		sb.append("\n");
	    	}
	    }
	    return sb.toString();

	}
	
	/**
	 * Dumps status and headers; a missing Content-Length or Content-Type header is written as
	 * "null".
	 */
	private String logResponse(HttpServletResponse response)
	{
		StringBuilder sb=new StringBuilder();
		
		sb.append("--------------------------RESPONSE--------------------------\n");
		sb.append("status= "+response.getStatus()+"\n");
		sb.append("contentLength= "+response.getHeader("Content-Length")+"\n");
		sb.append("contentType= "+response.getHeader("Content-Type")+"\n");
		
	    if (response.getHeaderNames() != null)
	    {
	    	sb.append("HEADERS:");
	    	sb.append("\n");
	    	for (String name : response.getHeaderNames())
	    	{
	    		sb.append("\t");
	    		sb.append(name+"= "+response.getHeader(name)+"\n");
	    	}
	    }
		
		return sb.toString();
	}

	/**
	 * Returns null when there is no request or no object, leaving callers to substitute an empty
	 * string or the exception message.
	 */
	private static String toString(RequestDetails theRequestDetails, IBaseResource object)
	{
		String ret = null;
		if (theRequestDetails!=null && object!=null)
		{
			IParser p = getParser(theRequestDetails);
			if (p!=null)
			{
				ret = p.encodeResourceToString(object);
			}
		}
		return ret;
	}
	
	/**
	 * With a _format parameter, the parser follows the client's choice. Otherwise the server's
	 * default response encoding is used and configured for this request. Output is pretty-printed
	 * in both cases.
	 */
	private static IParser getParser(RequestDetails theRequestDetails)
	{
		IParser ret = null;
		if (theRequestDetails!=null)
		{
			if (theRequestDetails.getParameters().containsKey("_format"))
			{
				ret = RestfulServerUtils.getNewParser(theRequestDetails.getServer().getFhirContext(),
																							theRequestDetails.getServer().getFhirContext().getVersion().getVersion(),
																							theRequestDetails);
			}
			else
			{
				EncodingEnum defaultResponseEncoding = theRequestDetails.getServer().getDefaultResponseEncoding();
				ret = defaultResponseEncoding.newParser(theRequestDetails.getServer().getFhirContext());
				RestfulServerUtils.configureResponseParser(theRequestDetails, ret);
			}
			ret.setPrettyPrint(true);
		}
		return ret;
	}

}
