/*
 * Reads a reference-ID-list attribute from a document and can return just one '^'-separated
 * component of it. afterInitCS loads segmentIndex and mandatoryTokenLength, which read then
 * applies.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

public class XdsRefIdListValuesResolver extends XdsValuesResolver
{
	private static final long serialVersionUID = 1L;

	/**
	 * -1 returns the whole value; any other number is a zero-based component index.
	 */
	private int segmentIndex = -1;
	/**
	 * Passed on to getRefIdListValue; it is 6 unless configured.
	 */
	private int mandatoryTokenLength = 6;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		segmentIndex = getAttrValInt("segmentIndex", -1);
		mandatoryTokenLength = getAttrValInt("mandatoryTokenLength", 6);
	}

	@Override
	protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
	{
		if (xdsItem == null)
		{
			throw new SException(SExceptionInfoXDS.XdsItemForValuesResolverIsNull, attribute(), buildCfgHierarchyInfo());
		}
		if (!(xdsItem instanceof XdsDoc))
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "XdsRefIdListValuesResolver only supported for XdsDoc not for :" + xdsItem.getClass().getName(), buildCfgHierarchyInfo());
		}
		XdsValue<?> value = null;
		try
		{
			// The mandatory flag and token length come from configuration; a null result yields a
			// null value.
			String valueStr = ((XdsDoc) xdsItem).getRefIdListValue(attribute(), isMandatory(), null, mandatoryTokenLength);
			if (valueStr != null)
			{
				// segmentIndex selects one '^'-separated component of the value
				if(this.segmentIndex != -1)
				{
					// For example, a1^b2^c3 with index 1 gives b2; an index past the last
					// component throws, and the catch below wraps that error.
					value = new XdsValueString(valueStr.split("\\^")[this.segmentIndex]);
				}
				else
				{	
					value = new XdsValueString(valueStr);
				}
			}
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, this.attribute() + " - " + e.getMessage(), buildCfgHierarchyInfo(), e);
		}

		return value;
	}

}
