/*
 * Checks configured values of an HL7 v2 message before the chain goes on. classLoaded collects the
 * handler's ValueValidator children and three boolean attributes, all defaulting to true. execute
 * then runs each validator in configuration order against the request or the response, chosen by
 * the requestPhase attribute rather than by the transaction's current phase. Each validator gets
 * the input form it accepts: a shared message cache, the XML form, or a single string read by
 * terser path.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.client.V2XMLValueValidator;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2DateValueValidator;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.V2TerserUtil;

import java.util.List;

public class V2ValidationHandler
	   extends SusiHandlerExecutionCallBack<V2TransactionInstance> 
{
  /**
   * Filled in classLoaded; execute relies on it being non-null.
   */
  private List<ValueValidator> valuesToValidate  = null;
	
  private boolean requestPhase = true;
  /**
   * Passed to V2TerserUtil.read for validators that read a single terser-path value.
   */
  private boolean throwTerserError = true;
  /**
   * Passed unchanged to every validate call.
   */
  private boolean throwValidationException = true;
  
  @Override
  public void classLoaded() throws CodeSystemException 
  {
	super.classLoaded();
	this.valuesToValidate = new IteratorCOBImpl(ValueValidator.COB_FILTER_VALUE_VALIDATORS, this.handler().getChilds()).getList();
	this.requestPhase = this.handler().getAttrValBool("requestPhase", true);
	this.throwTerserError       = this.handler().getAttrValBool("throwTerserError", true);
	this.throwValidationException = this.handler().getAttrValBool("throwValidationException", true);
	
  }

  public HandlerTerminationCondition execute(V2TransactionInstance trans) throws SException 
	{
	   // With no validators, execute only logs a notice and still continues, reporting zero values
	   // as valid.
	   if(this.valuesToValidate.size()==0)
		  trans.stl().notice("NO ValueValidator configured as child in :"+this.handler().buildCfgHierarchyInfo()+", unable to validate the request");
		
	   trans.stl().debug("start to validate received Hl7V2 message - having '"+this.valuesToValidate.size()+"' values to validate");

	   // Built on the first V2ValueValidator or V2DateValueValidator and reused for the rest of
	   // the loop, so one message wrap serves all of them; it stays null when none is configured.
	   V2ValueValidatorCache handle = null;
	   for (ValueValidator vv : this.valuesToValidate) 
	   {
		
		   try
		   {
			  if((vv instanceof V2ValueValidator) || (vv instanceof V2DateValueValidator))
			  {	 
				 if(handle == null)
				   handle = new V2ValueValidatorCache(this.requestPhase ? trans.data().rqMsg() : trans.data().rspMsg());
			
				 vv.validate(handle, trans.stl(),this.throwValidationException);
			  }
			  else if(vv instanceof V2XMLValueValidator)
			  {	
				  vv.validate((this.requestPhase ? trans.data().rqMsgXml() : trans.data().rspMsgXml()), trans.stl(),this.throwValidationException);
			  }
			  else
			  {	
			      // The validator's attribute names the terser path whose value is read and then
			      // validated.
			      String valueToValidate = V2TerserUtil.read(this.requestPhase ? trans.data().rqMsgTerser()
							                                                   : trans.data().rspMsgTerser(), 
							                                                   vv.attribute(), 
							                                                   trans.stl(), 
							                                                   this.throwTerserError, 
							                                                   this.handler().buildCfgHierarchyInfo());
			      vv.validate(valueToValidate, trans.stl(),this.throwValidationException);
			  }
		   }
		 catch (Exception e)
		 {
		   // Every failure, SExceptions included, is rewrapped as ValueValidationFailed with the
		   // failing validator's configuration path, and the first failure stops the loop.
		   throw new SException(SExceptionInfoHL7V2Server.ValueValidationFailed,e.getMessage(),vv.buildCfgHierarchyInfo(),e);
		 }
	  }
	  
	  trans.stl().info("all validated values '"+this.valuesToValidate.size()+"' are valid!");
	  return HandlerTerminationCondition.CONTINUE;
  }  
}
