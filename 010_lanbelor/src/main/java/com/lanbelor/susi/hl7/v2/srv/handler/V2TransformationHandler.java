/*
 * Rewrites the HL7 v2 request or response message with a stylesheet that is read once at class
 * load. classLoaded resolves the xslFile attribute, parses the file into a JDOM Document and fails
 * the load if it cannot be read. execute picks the request message in the request phase and the
 * response otherwise, and transforms it with HL7Transformer. It then logs the result and writes it
 * back into the same slot, so later handlers see the transformed message.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.HL7Transformer;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentLog;

import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class V2TransformationHandler
	   extends SusiHandlerExecutionCallBack<V2TransactionInstance>
{
	private Document xsl;
	
	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// A relative xslFile such as a.xsl becomes HL7Transformation/a.xsl under the main
		// configuration dir, while /cfg/a.xsl is used unchanged.
		File dir = new File(this.handler().susiCfg().mainCfgDir(), "HL7Transformation");
		String file  = this.handler().getAttrValNotNull("xslFile");
		/**
		 * absolute paths are used as is, relative paths are resolved against the HL7Transformation dir
		 */
		File f = file.startsWith("/") ? new File(file) : new File(dir,file);
		
		try 
		{
			xsl = builder.build(f);
		}
		catch (Exception e) 
		{
			throw new CodeSystemException("unable to read xsl :"+f.getAbsolutePath()+" -> "+e.getMessage(),e);
		}
	}

	public HandlerTerminationCondition execute(V2TransactionInstance trans) 
															 throws SException
	{
		trans.stl().info("V2TransformationHandler start to process message for step '"+trans.actHandlerStep()+"' for handler :"+this.handler().buildCfgHierarchyInfo());
		
		Message usedMsg = trans.isRequestPhase() ? trans.data().rqMsg() : trans.data().rspMsg();
		// A missing message is reported with a request- or response-specific code that matches the
		// current phase.
		if(usedMsg == null)
		  throw new SException(trans.isRequestPhase() ? SExceptionInfoHL7V2Server.NORqMessagetToTransformAvailable : SExceptionInfoHL7V2Server.NORspMessagetToTransformAvailable,
				               "you are most likely using the handler at the wrong step",
				               this.handler().buildCfgHierarchyInfo());
		
		
		trans.stl().startPart(this.getClass(),"transformV2Message");
		try
		{
		   usedMsg = HL7Transformer.applyStylesheet(usedMsg, this.xsl);
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message,e.getMessage(),this.handler().buildCfgHierarchyInfo());
		}
		finally
		{
			// Runs in finally so the log part started above is closed even when the transformation
			// throws.
			trans.stl().stopActPart();
		}
		
		// The log label is v2TransformedRQ in the request phase and v2TransformedRSP otherwise.
		trans.stl().trace(new STLHL7V2ContentLog(usedMsg,"v2Transformed"+(trans.isRequestPhase() ? "RQ" : "RSP")));
	    
		if(trans.isRequestPhase())
		  trans.data().rqMsg(usedMsg);
		else
		  trans.data().rspMsg(usedMsg);
		
	   return HandlerTerminationCondition.CONTINUE;
	}
}
