/*
 * Resolves values from the instance data map carried in the SAMLResolverRq, treated as a
 * string-keyed map. resolveValue looks up the configured value as one key. resolveValueList first
 * resolves keys through the inherited list resolver, then looks each one up and flattens lists,
 * code objects and strings into one list. Unlike the container-based resolver, a missing entry
 * throws in both methods, and a missing request or map throws before any lookup.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SAMLTokenIssuerValue extends SAMLCfgValue {
    private static final long serialVersionUID = 1L;

    @Override
    public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
        String value = getSAMLTokenIssuerResourceContainer(instanceMap).get(getValue());
        // There is no optional mode, so a null entry for the configured key fails with
        // TokenIssuerSAMLAttributeResourceContainerValueIsNull.
        if(value == null) {
            throw new SException(SExceptionInfoSTS.TokenIssuerSAMLAttributeResourceContainerValueIsNull,  getValue(),  buildCfgHierarchyInfo() + getValue());
        }
        return mapValue(value, stl);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
        List<String> keys = super.resolveValueList(data, instanceMap, stl);
        if(keys == null || (keys.size() == 0)) {
            throw new SException(SExceptionInfoSTS.TokenIssuerSAMLAttributeResourceContainerKeysAreNull, getKey(), buildCfgHierarchyInfo());
        }
        List<String> list = new ArrayList<String>();
        for(String key : keys) {
        	// The map is fetched again for each key. It is read as Object because entries may be
        	// lists or code objects despite the map's declared String values.
        	Object value = getSAMLTokenIssuerResourceContainer(instanceMap).get(key);
            if(value == null) {
                throw new SException(SExceptionInfoSTS.TokenIssuerSAMLAttributeResourceContainerValueIsNull, key, buildCfgHierarchyInfo());
            } else if(value instanceof List) {
                list.addAll((List<String>)value);
            } else if(value instanceof CodeObject) {
                ArrayList<CodeObject> childs = ((CodeObject)value).getChilds();
                for(CodeObject c : childs ) {
                    String strVal = c.getValue();
                    // A child without a value falls back to a CodeProperty's text, and a child
                    // with neither aborts the whole list with the current key.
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
    
    @SuppressWarnings("unchecked")
	final Map<String,String> getSAMLTokenIssuerResourceContainer(SAMLResolverRq instanceMap) throws SException {
       	// Both the request and its instanceDataMap must be non-null. The map is returned with an
       	// unchecked cast, so the types of its entries are checked only when callers use them.
       	if(instanceMap != null && instanceMap.instanceDataMap() != null) {
       		return (Map<String,String>)instanceMap.instanceDataMap();
       	} else {
            throw new SException(SExceptionInfoSTS.TokenIssuerInstanceMapIsNull, buildCfgHierarchyInfo() + getValue());
       	}
    }

}
