/*
 * Extends the base issuer setup with JWT specifics: afterInitCS indexes the child token items by
 * enum constant and the child attribute resources by name, then reads the IHE extension flag,
 * which defaults to true. The accessors only read these maps, so afterInitCS must run first; until
 * then the maps are null.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JWTTokenIssuerCfg extends TokenIssuerBaseCfg
{
	private static final long serialVersionUID = 1L;

	private Map<JWTTokenItems, JWTTokenItem>				itemMap			= null;
	
	private Map<String, JWTTokenAttributeResource> 	attributeMap 	= null;

	private boolean 												iheExtensionEnabled = true;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// Items are keyed by JWTTokenItems.forName of their key, matched case-insensitively
		// against constant names. Two children that land on the same constant, or two resources
		// with the same name, make toMap throw IllegalStateException.
		itemMap = getChilds().stream().filter(JWTTokenItem.class::isInstance)
				.map(JWTTokenItem.class::cast).collect(
						Collectors.toMap(x -> JWTTokenItems.forName(x.getKey()), Function.identity()));
		attributeMap = getChilds().stream().filter(JWTTokenAttributeResource.class::isInstance)
				.map(JWTTokenAttributeResource.class::cast).collect(
						Collectors.toMap(JWTTokenAttributeResource::getName, Function.identity()));
		iheExtensionEnabled = getAttrValBool("iheExtensionEnabled", true);
	}

	public Iterator<String> iteratorJWTAttributeKeys()
	{
		return attributeMap.keySet().iterator();
	}
	
	/**
	 * Unlike item, which returns null for an absent key, this throws an SException naming this
	 * issuer's key when no resource has that name.
	 */
	public JWTTokenAttributeResource attributeResource(String key) throws SException
	{
		JWTTokenAttributeResource atr = attributeMap.get(key);
		if (atr == null)
			throw new SException(SExceptionInfoSTS.RequestedSAMLAttributeResourceNotFound,
					"TokenIssuerCfg/" + getKey());
		return atr;
	}

	public Map<String, JWTTokenAttributeResource> attributeResourceMap()
	{
		return attributeMap;
	}
	
	public JWTTokenItem item(JWTTokenItems itemKey)
	{
		return itemMap.get(itemKey);
	}

	public boolean isIheExtensionEnabled()
	{
		return iheExtensionEnabled;
	}
	
}
