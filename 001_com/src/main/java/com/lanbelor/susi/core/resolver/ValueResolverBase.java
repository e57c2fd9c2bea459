/*
 * Shared base for value resolvers built from configuration. afterInitCS prepares the value
 * mapping, reads the mandatory flag and collects the filter children. filterData later uses the
 * active flag and those filters to decide whether this object applies to a transaction. mapValue
 * runs a resolved value through the mapping and then the mandatory check.
 */
package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.filter.SusiInstanceFilter;
import com.lanbelor.susi.core.resource.MappingItem;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public abstract class ValueResolverBase<A> extends CP implements SusiValuesResolver<A>,SusiFilterObject
{

  private static final long serialVersionUID = 1L;

  private transient MappingItem mappingResource = null;
  /**
   * Null until first read by active(), which then caches the attribute value, so later changes to
   * the attribute are not seen.
   */
  private Boolean active = null;
  private boolean mandatory = true;
  
  private ArrayList<SusiInstanceFilter> instanceDataFilter = null;
  
  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
    this.mappingResource = new MappingItem(this);
  	this.mandatory = getAttrValBool("mandatory", true);
  	// filters need to be initiated for filtering
  	IteratorCOB<SusiBaseInstanceFilter> it = new IteratorCOBImpl<SusiBaseInstanceFilter>(SusiBaseInstanceFilter.fitlerInstanceFilter,getChilds()) {};
  	this.instanceDataFilter = new ArrayList<SusiInstanceFilter>();
  	for(SusiBaseInstanceFilter filter:it)
  		this.instanceDataFilter.add(filter);
  }
  
  public boolean active(){
  	if(this.active==null)
  		this.active = getAttrValBool("active",true);
  	return this.active;
  }
  
  @Override
  public boolean filterData(SusiTransactionData susiTrxData, STL stl)throws CodeSystemException{
		try{
			// A null transaction is replaced by an empty SusiTransactionDataImpl, so each filter
			// receives a non-null argument.
			if (susiTrxData==null)
				susiTrxData = new SusiTransactionDataImpl(){};
  		if (!this.active()){
  			if (stl.shouldLog().debug()) stl.debug("filterData - Object :" + getKey() + ", is NOT active, return FALSE");
  			return false;
  		}
  		// A null list means afterInitCS has not run; this is reported as an error instead of
  		// treating the object as unfiltered.
  		if (this.instanceDataFilter==null)
  			throw new CodeSystemException("instanceDataFilter is null for susiObject:" + this.getClass().getName() + "/" + getKey() + " , afterInitCS of SusiObjectImpl not called ?" );
  		// Filters are checked in order, and the first one that returns false ends the check. An
  		// empty list therefore matches.
  		for(SusiInstanceFilter filter:this.instanceDataFilter){
  			if (!filter.filter(susiTrxData, this, stl)){
  				if (stl.shouldLog().debug()) stl.debug("filterData - Object :" + getKey() + ", does NOT match, filter :" + SUtil.classNameFromClass(filter.getClass()) + ", returned FALSE");
  				return false;
  			}else{
  				if (stl.shouldLog().trace()) stl.trace("filterData - Object :" + getKey() + ", does match, filter :" + SUtil.classNameFromClass(filter.getClass()) + ", returned TRUE");
  			}
  		}
  		if(stl.shouldLog().debug())stl.debug("filterData - Object :" + getKey() +" does match");
  		return true;
		} catch(Throwable e){
			// Any other failure, including runtime errors, is wrapped, so callers only ever see
			// CodeSystemException.
			if (e instanceof CodeSystemException) throw (CodeSystemException)e;
			else throw new CodeSystemException(e);
		}
  }
  
  @Override
  public List<SusiInstanceFilter> instanceDataFilter(){
  	return this.instanceDataFilter;
  }
  
  

	public boolean isMandatory(){
		return mandatory;
	}

	public String checkMandatory(String val)throws SException{
		// Only null triggers the error; an empty string passes even when the value is mandatory.
		if (this.mandatory&&(val==null)){
			throw new SException(SExceptionInfo.MandatoryValueToResolveIsNull, buildCfgHierarchyInfo() + " is NULL", buildCfgHierarchyInfo());
		}
		return val;
	}
  
  public MappingItem mappingResource(){return this.mappingResource;}
  
  public String mapValue(String val,STL stl) throws SException{
  	String value = (String) mappingResource.mapValue(val,stl);
    // The mandatory check is applied to the mapped result, not to the input. The trace is skipped
    // when mappingResource.isNull() is true.
    if (stl.shouldLog().trace()&&!mappingResource.isNull()) stl.trace(buildCfgHierarchyInfo() + " - mappedValue from '" + val + "' to :" + value);
    return checkMandatory(value);
  }
  
  public List<String> mapValue(List<String> val,STL stl) throws SException{
  	// Unlike the single-value form, the mapped list is returned without a mandatory check or a
  	// trace.
  	return (List) mappingResource.mapValue(val,stl);
  }		
}
