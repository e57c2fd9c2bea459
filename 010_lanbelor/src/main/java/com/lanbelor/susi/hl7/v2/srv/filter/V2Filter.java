/*
 * Decides whether a V2 transaction matches a set of configured value checks. afterInitCS collects
 * the child ValueValidators and, when the filter itself carries an "attribute", builds an extra
 * validator from the filter's own attributes. filter then takes one of two paths. A PID-3-4-2
 * attribute combined with "regEx" checks the domains of the request's patient IDs. Otherwise the
 * request must pass the extra validator and then every child validator in order, and the first
 * failure returns false. Read errors are rethrown as CodeSystemException.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import ca.uhn.hl7v2.HL7Exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class V2Filter extends SusiBaseInstanceFilter{
	private static final long serialVersionUID = 1L;

	
	private List<ValueValidator> validators = null;
	private ValueValidator intValidator = null;
	private String attribute = null;
	
	/**
	 * Alternative configuration names for the key attribute. The list is static, so all instances
	 * share it.
	 */
	private static final List<String> alternativeKeyAttribute = new ArrayList<String>();
	static {
		alternativeKeyAttribute.add("key");
		alternativeKeyAttribute.add("attribute");
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.codesystem.model.CP#alternativeKeyAttribute()
	 */
	@Override
	protected List<String> alternativeKeyAttribute() {
		return alternativeKeyAttribute;
	}



	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.filter.SusiBaseInstanceFilter#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		// Only children of type ValueValidator are kept. An empty list is allowed and simply adds
		// no checks.
		validators = new IteratorCOBImpl<ValueValidator>(ValueValidator.class, this.getChilds()).getList(); 
		attribute = this.getAttrVal("attribute");
		if(attribute != null)
		{
			intValidator = new ValueValidator();
			// The inner validator gets this filter's own attribute set, so it checks the same
			// attribute with the same settings that were configured on the filter.
			intValidator.setAttributes(this.getAttributes());;
			intValidator.afterInitCS();
		}
		
	}

	
	/* (non-Javadoc)
	 * @see com.lanbelor.susi.core.filter.SusiInstanceDataFilter#filter(com.lanbelor.susi.core.service.transaction.SusiTransactionData, com.lanbelor.susi.core.SusiFilterObject, com.lanbelor.translog.log.msg.STL)
	 */
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		stl.startPart(getClass(), "filterData");
		try {
			// afterInitCS must have run before filter is called, because validators is read here
			// without a null check.
			stl.debug("having '"+validators.size()+"' ValueValidator to match the V2 message - attribute is :"+attribute);
			if(!(data instanceof V2TransactionData)){
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());
			}
			V2TransactionData message = (V2TransactionData) data;

			// Because contains is used, any attribute string that includes "PID-3-4-2" takes this
			// branch. In this branch the inner validator and the child validators are not
			// evaluated at all.
			if(attribute != null && attribute.contains("PID-3-4-2")  && getAttrVal("regEx") != null)
			{
				try 
				{
					PatIDList pidList = message.rqMsgPIDs();
					if(pidList == null)
					{
						stl.debug("PatientIDList is null!");
						return(false);
					}
					
					stl.debug("PatientIDList has " + pidList.size() + " entries");
						
					for(PatID pid : pidList)
					{
							// IDs without a domain are skipped, and the first match wins. For
							// example, regEx "HOSP.*" with domains null and "HOSP1" returns true
							// on the second entry.
							if(pid.getDomain() != null && pid.getDomain().matches(getAttrVal("regEx")))
							{
								stl.debug("Domain " + getAttrVal("regEx") + " match found!");
								return(true);
							}
					}
					
				} 
				catch (SException e) 
				{
					// A failure reading the patient IDs is passed on to the caller.
					throw new CodeSystemException("Unable to read patient IDs for attribute :"+attribute+" => "+e.getMessage(),e);
				}
				
				// Reached when the list is empty or no domain matched.
				stl.debug("No domain " + getAttrVal("regEx") + " match found!");
				return(false);
			}
			else
			{
				if(intValidator != null)
				{
					try {
						// The Terser reads the configured path from the parsed request, and that
						// single value is handed to the validator.
						String value = message.rqMsgTerser().get(intValidator.attribute());
						if(!intValidator.validate(value,  stl, false))
							return(false);
					}
					catch(SException e){
						throw new CodeSystemException("Unable to match attribute :"+intValidator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
					} catch (HL7Exception e) {
						throw new CodeSystemException("Unable to read attribute :"+intValidator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
					}
				}
				if(validators.size() > 0)
				{
					V2ValueValidatorCache msgCache = null;
					
					// Checks are combined with AND: the loop returns false at the first failing
					// validator and goes on only while each one passes.
					for(ValueValidator validator : validators)
					{
						try {
							if(validator instanceof V2ValueValidator) {
								// The message cache is built on the first V2ValueValidator and
								// reused by later ones in the same call. It is never built if no
								// validator of that type is configured.
								if(msgCache == null)
									msgCache = new V2ValueValidatorCache(message.rqMsg());
								if(!validator.validate(msgCache,  stl, false))
									return(false);;
							}
							else {
								String value = message.rqMsgTerser().get(validator.attribute());
								if(!validator.validate(value,  stl, false))
									return(false);
							}
						}
						catch(SException e){
							throw new CodeSystemException("Unable to match attribute :"+validator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
						} catch (HL7Exception e) {
							throw new CodeSystemException("Unable to read attribute :"+validator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
						}
					}
				}
			}
			
			// Reached when every check passed, including the case with no inner validator and no
			// child validators.
			return(true);
		} finally{
			stl.stopActPart();
		}
	}

	
	public static void main(String[] args) {
		System.out.println("A11".matches("^((?!A11).)*"));
	}
}
