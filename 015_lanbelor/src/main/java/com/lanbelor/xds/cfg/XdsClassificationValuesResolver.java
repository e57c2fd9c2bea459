/*
 * Resolves a document attribute from its classifications. It takes the classifications stored
 * under a configured scheme and returns the node representation of the first one that passes the
 * configured filters. afterInitCS reads the configuration and must run before read, since read
 * relies on the tag and filter lists it sets up. The filters on node representation, display value
 * and scheme are each optional, but at least one of the three lists must be configured. Each
 * matching step is printed to standard output.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class XdsClassificationValuesResolver extends XdsValuesResolver
{
	private static final long serialVersionUID = 1L;

	/**
	 * Allowed classification values from the displays setting; null means no display filter.
	 */
	private List<String> cfg_display = null;

	/**
	 * Allowed schema names from the schemes setting; a classification passes if any of its schemas
	 * is listed.
	 */
	private List<String> cfg_scheme = null;

	/**
	 * Allowed node representations from the nodeRepresentations setting.
	 */
	private List<String> cfg_nodeRepresentation = null;
	
	/**
	 * Tag that pulls the classification list out of a document; it is built in afterInitCS.
	 */
	private XdsTagClassificationList T_Code;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// The attribute setting is required and is used as both name arguments of the
		// classification list tag.
		String classificationScheme = getAttrValNotNull("attribute");
		String[] displayS = getAttrValStrgA("displays");
		String[] nodeRepresentationS = getAttrValStrgA("nodeRepresentations");
		String[] schemeS = getAttrValStrgA("schemes");

		if (displayS != null)
		{
			this.cfg_display = Arrays.asList(displayS);
		}
		if (nodeRepresentationS != null)
		{
			this.cfg_nodeRepresentation = Arrays.asList(nodeRepresentationS);
		}
		if (schemeS != null)
		{
			this.cfg_scheme = Arrays.asList(schemeS);
		}

		T_Code = new XdsTagClassificationList(classificationScheme, classificationScheme , XdsTagReaderFac.getTagReaderClassificationList());
		
		// Only null lists count as unconfigured, so an empty array passes this check but then
		// applies no filter in read.
		if(this.cfg_display == null && this.cfg_nodeRepresentation == null && this.cfg_scheme == null)
		{
			throw new CodeSystemAttributeNotFoundException("attribute :classificationScheme, not found in :"+this.buildCfgHierarchyInfo()+"\n"+this.hashCode());
		}		
	}

	@SuppressWarnings("unchecked")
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
			XdsDoc doc = (XdsDoc) xdsItem;

			// Null means the document has no classifications for this scheme, and read returns
			// null without filtering.
			XdsValueClassificationList clListV = T_Code.getXValue(doc);

			if (clListV == null)
			{
				System.out.println("have found #0 Classificatio with cfg_scheme [" + T_Code.getId() + "]");
				return null;
			}
			List<XdsValueClassification> clList = clListV.value();

			System.out.println("have found #'" + clList.size() + "' cfg_scheme [" + T_Code.getId() + "]");

			for (XdsValueClassification cl : clList)
			{
				// The element's id attribute is used only in log lines.
				Element element = (Element) cl.getXmlRef();
				String clid = element.getAttribute("id");

				// Filters run in the order node representation, display, scheme, and failing any
				// one moves on to the next classification. For example, with nodeRepresentations A
				// and B, a classification whose node representation is C is skipped.
				if (cfg_nodeRepresentation != null && cfg_nodeRepresentation.size() > 0)
				{
					System.out.println("verify if Classification with id [" + clid + "] contains one of the configured nodeRepresentation.");
					if (!cfg_nodeRepresentation.contains(cl.getNodeRepresentation()))
					{
						System.out.println(" NOT found ! Classification contains nodeRepresentation [" + cl.getNodeRepresentation() + "]");
						continue;
					}
					else
					{
						System.out.println(" found ! Classification with id [" + clid + "] contains configured nodeRepresentation [" + cl.getNodeRepresentation() + "]");
					}
				}
				if (cfg_display != null && cfg_display.size() > 0)
				{
					System.out.println("verify if Classification with id [" + clid + "] contains one of the configured displays.");
					// The display filter is matched against the classification's value.
					if (!cfg_display.contains(cl.getValue()))
					{
						System.out.println(" NOT found ! Classification contains displays [" + cl.getValue() + "]");
						continue;
					}
					else
					{
						System.out.println(" found ! Classification with id [" + clid + "] contains configured display [" + cl.getValue() + "]");
					}
				}
				if (cfg_scheme != null && cfg_scheme.size() > 0)
				{
					System.out.println("verify if Classification with id [" + clid + "] contains one of the configured schemes.");
					boolean schemeFound = false;
					List<String> l = cl.getSchemas();
					// The loop does not stop at the first match, so every matching schema is
					// logged.
					for (String string : l)
					{
						if (cfg_scheme.contains(string))
						{
							System.out.println(" found ! Classification with id [" + clid + "] contains configured scheme [" + string + "]");
							schemeFound = true;
						}
					}
					if (!schemeFound)
					{
						System.out.println(" NOT found ! Classification contains schemes [" + l + "]");
						continue;
					}

				}
				System.out.println(" found ! Classification with id [" + clid + "] contains configured values.");
				// The result is the node representation, not the value, of the first
				// classification that passes; value stays null when none does.
				value = new XdsValueString(cl.getNodeRepresentation());
				break;// use first
			}
		}
		catch (Exception e)
		{
			// Any runtime failure is reported as UnableToReadMetadataAttribute with the attribute
			// name, including a classification whose XML reference is not an Element.
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, this.attribute() + " - " + e.getMessage(), buildCfgHierarchyInfo(), e);
		}

		return value;
	}
	
	public static void main(String[] args)
	{
		String regEx = "[0-9-]+[.][0-9-]+[.][0-9-]+[.][0-9-]+";
		String obj = "2.4.0.5-3-3";
		boolean b = obj.toLowerCase().matches(regEx.toLowerCase());
		
		System.out.println(b);
		
	}

}
