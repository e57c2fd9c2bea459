/*
 * Looks up keys in a per-transaction attribute container cached under
 * "SAMLAttributeResourceContainer", falling back to the transaction's own cached object with the
 * same key. resolveValue uses the configured value as its one key. resolveValueList first resolves
 * a list of keys through the inherited list resolver, then looks each one up and flattens lists,
 * code objects and strings into one list before mapValue. The mandatory flag, read at
 * initialisation, decides whether a missing entry throws or is skipped.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the configured value as a key of the cached {@link SAMLAttributeValueResourceContainer}.
 * If the container has no value for the key, the cached object with that key of the
 * transaction is used. The found object can be a {@link List}, a {@link CodeObject}
 * or a string.
 */

public class SAMLResourceContainerValue extends SAMLCfgValue {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to true, and afterInitCS overrides it from the 'mandatory' attribute, so lookups
     * throw on missing keys unless that attribute is false.
     */
    private boolean mandatory = true;

    @Override
    public final void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        this.mandatory =  (getAttrValBool("mandatory", true));
    }

    /**
     * Container first, then transaction cache: when no container is cached or the container holds
     * null for the key, the transaction cache entry with that key is used.
     */
    Object getValueFromContainer(SusiTransactionData trans, String key) throws SException {

        SAMLAttributeValueResourceContainer container = 
                (SAMLAttributeValueResourceContainer)trans.getCachedObject("SAMLAttributeResourceContainer");
            
        Object obj = null;
        if(container != null) {
            obj = container.get(key);
        } 
        if (obj == null) {
            obj =   trans.getCachedObject(key);
        }
        if(obj == null) {
            if(mandatory) {
                throw new SException(SExceptionInfoSTS.SAMLAttributeValueResourceContainerIsNull, buildCfgHierarchyInfo() + getValue());
            } else {
                return null;
            }
        }
        return obj;
    }

    @Override
    public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl ) throws SException {
        // The found object is cast to String, so a list or code object stored under this key fails
        // here with ClassCastException.
        String value = (String)getValueFromContainer(data, getValue());
        if(value == null) {
            return null;
        }
        return mapValue(value, stl);
    }

    

    @SuppressWarnings("unchecked")
    @Override
    public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl ) throws SException {
        List<String> keys = super.resolveValueList(data, instanceMap, stl);
        if(keys == null || (keys.size() == 0)) {
            throw new SException(SExceptionInfoSTS.SAMLAttributeResourceContainerKeysAreNull, getKey(), buildCfgHierarchyInfo());
        }
        List<String> list = new ArrayList<String>();
        for(String key : keys) {
            Object value = getValueFromContainer(data, key);
            // Reached only when mandatory is false, because getValueFromContainer throws
            // otherwise; the key is then skipped.
            if(value == null) {
                continue;
            } else if(value instanceof List) {
                list.addAll((List<String>)value);
            } else if(value instanceof CodeObject) {
                ArrayList<CodeObject> childs = ((CodeObject)value).getChilds();
                for(CodeObject c : childs ) {
                    String strVal = c.getValue();
                    // A child without a value falls back to a CodeProperty's text, and a child
                    // with neither aborts the whole list.
                    if(strVal == null && c instanceof CodeProperty) {
                        strVal = ((CodeProperty)c).getText();
                    }
                    if(strVal == null) {
                        throw new SException(SExceptionInfoSTS.ValueOfCOBIsNull, key, buildCfgHierarchyInfo());
                    } else {
                        list.add(strVal);
                    }
                }
            } else {
                list.add((String)value);
            }
        }
        return mapValue(list, stl);
    }
    

}
