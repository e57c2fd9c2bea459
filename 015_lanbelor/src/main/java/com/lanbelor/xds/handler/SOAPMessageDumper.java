/*
 * Writes the SOAP message of the current phase, together with its HTTP or MIME headers, to files
 * under a per-day work directory. In the request phase it dumps the servlet request headers and
 * the request message; in the response phase it dumps the response message and its MIME headers. A
 * timestamp stored in the transaction cache on first use names the files, so the request and
 * response of one transaction share a prefix and are told apart by the _request, _response and
 * _header suffixes.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class SOAPMessageDumper  extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance> {

	/**
	 * SimpleDateFormat is not thread-safe, so both shared formatters are used only inside a block
	 * synchronized on the formatter itself.
	 */
	private static final SimpleDateFormat sdf_SSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyyMMdd");
	private static final String CacheKey = "SOAPCommunicationDumper.dump";

	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
		trans.stl().debug( "start to dump the SOAPMessage for action :"+ trans.data().soapActionRqStr());

		Properties headers  = null;
		SOAPMessage message = null;
		String dumpDir = this._createDumpDir(trans);
		// Reused across the phases of one transaction so that both dumps get the same name prefix.
		String fileNamedate = (String)trans.data().getCachedObject(SOAPMessageDumper.CacheKey);
		if(fileNamedate==null){
			synchronized (sdf_SSS) { fileNamedate = sdf_SSS.format(new Date()); }
			trans.data().storeCachedObject(SOAPMessageDumper.CacheKey, fileNamedate);
		} 
		boolean isRequest = false;
		if (trans.isRequestPhase()) {
			HttpServletRequest req = trans.data().httpRq();
			headers = this.getHeaders(req);
			message = trans.data().soapRqMessage();
			isRequest = true;
		} else if ( trans.isResponsePhase() ) {
			trans.data().httpRsp();
			message = trans.data().soapRspMessage();
			// Response headers come from the SOAP message's MIME headers, not from the servlet
			// response.
			headers = this.getRspHeaders(message.getMimeHeaders());
		} else throw new SException(
				SExceptionInfo.UnsupportedPhaseForHandler, 
				trans.actHandlerStep().getName(),
				trans.transaction().buildCfgHierarchyInfo());

		try {
			this._dumpMessage(headers, message, fileNamedate, dumpDir, isRequest, trans.stl());
		} catch (Exception ex) {
			throw new SException(
					SExceptionInfo.UnexpectedError, 
					ex.getMessage(),
					trans.transaction().buildCfgHierarchyInfo(),
					ex);
		}

		return HandlerTerminationCondition.CONTINUE;
	}
	/**
	 * Multi-valued headers are joined with commas, so values a and b become a,b; a name that the
	 * iterator yields more than once is written again with the same joined value.
	 */
	private Properties getRspHeaders(MimeHeaders headers) {
		Properties mimeHM = new Properties();
		String[] _values;
		StringBuffer concat = null;
		for (Iterator<?> it = headers.getAllHeaders(); 
				it.hasNext(); ) {
			MimeHeader header = (MimeHeader)it.next();
			_values = headers.getHeader(header.getName());
			if ( _values.length == 1 ) {
				mimeHM.put(header.getName(), header.getValue());
			} else {
				concat = new StringBuffer();
				for ( int i = 0; i < _values.length; i++ ) {
					if ( i != 0 ) concat.append(',');
					concat.append(_values[i]);
				}
				mimeHM.put(header.getName(), concat.toString());
			}
		}
		return mimeHM;
	}

	private Properties getHeaders(HttpServletRequest req) {
		Enumeration<String> _unum = req.getHeaderNames();
		Properties headers = new Properties();
		while (_unum.hasMoreElements()) {
			String headerName = _unum.nextElement();
			// getHeader returns only the first value of a repeated header, so any further values
			// are not recorded.
			String headerValue = req.getHeader(headerName);
			headers.put(headerName, headerValue);
		}
		return headers;
	}

	private String _createDumpDir(SusiSoapSecurityTransactionInstance trans){
		String dirdate;
		synchronized (sdf_ymd) { dirdate = sdf_ymd.format(new Date()); }
		// The directory is named by the current date in yyyyMMdd, resolved through the service's
		// work file helper, and created if absent.
		String wrkDirS = dirdate+File.separatorChar ;
		File wrkDir = trans.service().wrkFileActor(wrkDirS);
		wrkDir.mkdirs();
		return wrkDir.getAbsolutePath();
	}
	
	private File _createFile(String path,String fname){
		return new File(path+File.separatorChar+fname);
	}

	private void _dumpMessage(Properties headers, SOAPMessage message,String fileNamedate,String dumpDir,boolean isRequest,STL log) throws Exception {
		FileOutputStream fout = null;
		log.debug("_dumpMessage to Path:"+dumpDir);
		try {
			// An empty header set writes no header file; otherwise the XML file holds one entry
			// per header name.
			if ( headers != null && headers.size() > 0 ) {			
				File f = this._createFile(dumpDir,isRequest?fileNamedate+"_request_header.xml":fileNamedate+"_response_header.xml" );
				fout = new FileOutputStream(f);
				headers.storeToXML(fout, "HTTP Header", "UTF-8");
				fout.close();
			}
			if ( message != null ) {
				File f = this._createFile(dumpDir,isRequest?fileNamedate+"_request.xml":fileNamedate+"_response.xml" );
				fout = new FileOutputStream(f);
				message.writeTo(fout);
				fout.close();
			}
		} finally {
			// Closes a stream left open when a write failed; closing an already-closed
			// FileOutputStream has no effect.
			if ( fout != null ) try {fout.close();} catch (Exception e ) {log.warn(e);}
		}
	}
}
