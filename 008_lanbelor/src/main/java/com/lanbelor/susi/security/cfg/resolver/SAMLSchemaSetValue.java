/*
 * Translates values from exactly one child SAML resolver through a configured scheme set of codes.
 * Initialisation finds the single child resolver and loads the scheme set named by 'schemeSet'.
 * resolveValue replaces the child's value with the matching code's value. resolveValueList expands
 * each child value into the values of the code's children, or of the children of a named code item
 * when 'listAttribute' is set. An unknown code raises an exception rather than passing through.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

import java.util.ArrayList;
import java.util.List;

public class SAMLSchemaSetValue  extends SAMLValueResolverBase {
    private static final long serialVersionUID = 1L;

    /**
     * The sole child resolver, set in afterInitCS; each resolve call delegates to it first.
     */
    private SAMLValueResolverBase samlValueResolver;
    
    /**
     * Transient, so it is filled only by afterInitCS and is not kept through serialization.
     */
    private transient SchemeSet schemeSet = null;
    private String listAttribute = null;

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        IteratorCOB<SAMLValueResolverBase> it =
                new IteratorCOBImpl<SAMLValueResolverBase>(SAMLAttributeResource.COB_FILTER_VALUE_RESOLVER_BASE, getChilds()){};
        // Exactly one child matching the filter is required; zero or several fail configuration
        // loading, with a hint to use CombinedSAMLValue for several.
        int cnt = it.calculateCount();
        if(cnt == 0) {
            throw new CodeSystemException("NO SAMLCfgValue value found for SAMLSchemaSetValue :" + buildCfgHierarchyInfo());
        } else if (cnt > 1) {
            throw new CodeSystemException("Multiple SAMLCfgValue value found for SAMLSchemaSetValue :" + buildCfgHierarchyInfo() + ", you should use 'CombinedSAMLValue'");
        } else {
            this.samlValueResolver = it.next();
        }
        this.schemeSet = (SchemeSet)getCS().getCLNotNull(getAttrValNotNull("schemeSet"));
        this.listAttribute = getAttrVal("listAttribute");
        
    }
    
    @Override
    public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
        String value = samlValueResolver.resolveValue(data, instanceMap, stl);
        return mapCode(value);
    }
    @Override
    public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
        // A single-value child would throw on resolveValueList, so its one value is expanded
        // instead. Any other child supplies a list whose entries are each expanded and
        // concatenated in order; for example, child values A and B whose codes have children x,y
        // and z give [x, y, z].
        if(samlValueResolver instanceof SAMLValueResolver) {
            return map2List(samlValueResolver.resolveValue(data, instanceMap, stl));
        } else {
            List<String> value = samlValueResolver.resolveValueList(data, instanceMap, stl);
            List<String> newList = new ArrayList<String>();
            for(String val : value) {
                newList.addAll(map2List(val));
            }
            return newList;
        }
    }
    /**
     * Returns null unchanged; otherwise replaces the code key with the code's value, or throws
     * CodeNotFoundInSchemeSet when the scheme set has no such code.
     */
    private String mapCode(String value) throws SException {
        if(value != null) {
            try {
                return this.schemeSet.getCodeNN(value).getValue();
            } catch (CodeSystemException e) {
                throw new SException(SExceptionInfoSTS.CodeNotFoundInSchemeSet, "key :"+getKey() + ", code :" + value + ", schemSet :" + this.schemeSet.getKey(), buildCfgHierarchyInfo(), e);
            }
        } else {
            return value;
        }
    }
    /**
     * Null input gives an empty list. Otherwise the code is looked up and, if listAttribute is
     * set, narrowed to its item of that name. Each child then contributes its value or, lacking
     * one, a CodeProperty's text; a child with neither aborts with ValueOfCOBIsNull.
     */
    private ArrayList<String> map2List(String value) throws SException {
        ArrayList<String> list = new ArrayList<String>();
        if(value != null) {
            CodeItem childListItem = null;
            Code code;
            try {
                code = this.schemeSet.getCodeNN(value);
            } catch (CodeSystemException e) {
                throw new SException(SExceptionInfoSTS.CodeNotFoundInSchemeSet, "key :"+getKey() + ", code :" + value + ", schemSet :" + this.schemeSet.getKey(), buildCfgHierarchyInfo(), e);
            }
            
            Object co;
            if(this.listAttribute != null) {
                try {
                    co = code.getCINotNull(this.listAttribute);
                } catch (CodeSystemException e) {
                    throw new SException(SExceptionInfoSTS.UnableToGetCodeItemFromCode, "item: " + this.listAttribute + ", of " + code.getKey(), this.buildCfgHierarchyInfo());
                }
            } else {
                co = code;
            }
            ArrayList<CodeObject> childs = ((CodeObject)co).getChilds();
            for(CodeObject c : childs ) {
                String strVal = c.getValue();
                if(strVal == null && c instanceof CodeProperty) {
                    strVal = ((CodeProperty)c).getText();
                }
                if(strVal == null) {
                    throw new SException(SExceptionInfoSTS.ValueOfCOBIsNull, "cfgKey:" + getKey() + ", cobKey :" + c.getKey(), buildCfgHierarchyInfo());
                } else {
                    list.add(strVal);
                }
            }
        }
        return list;
    }


}
