/*
 * Represents one configured value of a classification filter. It holds a code, coding schemes and
 * a display value inherited from IHEClassification, and each is used as a pattern. parseCode fills
 * it from a configuration node in one of three ways: from a Code object, from a code looked up by
 * codeLink in the scheme set that XDS_TAGS_MAPPING assigns to the classification, or from a
 * comma-separated string. equals(XdsValueClassification) then tests a document's classification
 * against these patterns.
 */
package com.lanbelor.xds.handler.selector;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;

import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class XdsMetaDataClassificationEntry extends IHEClassification
{
	/**
	 * Links classification metadata to the scheme set searched for codeLink entries;
	 * DocumentEntryAuthorDescription has no entry, so a codeLink for it fails with the SchemeSet
	 * error below.
	 */
	private static Hashtable<ClassificationBasedXDSMetadata, SchemeSetDefinition> XDS_TAGS_MAPPING = new Hashtable<>();

	static
	{
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.ClassCode, SchemeSetDefinition.ClassCodes);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.TypeCode, SchemeSetDefinition.TypeCodes);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.ConfidentialityCode, SchemeSetDefinition.ConfidentialityCode);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.FormatCode, SchemeSetDefinition.FormatCodes);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.HealthcareFacilityTypeCode, SchemeSetDefinition.HealthcareFacilityTypeCode);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.PracticeSettingCode, SchemeSetDefinition.PracticeSettingCode);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.EventCode, SchemeSetDefinition.EventCodes);
		XDS_TAGS_MAPPING.put(ClassificationBasedXDSMetadata.ContentTypeCode, SchemeSetDefinition.ContentTypeCodes);
	}

	private static final long serialVersionUID = 5257491612112266519L;

	public XdsMetaDataClassificationEntry(String code, String codeDisplay, String codingScheme)
	{
		super(code, codeDisplay, codingScheme);
	}

	public XdsMetaDataClassificationEntry(String code, String codeDisplay, List<String> codingScheme)
	{
		super(code, codeDisplay, codingScheme);
	}

	public XdsMetaDataClassificationEntry(CodeImpl code)
	{
		this(code.getCode(), code.getValue(), code.getCodingScheme());
	}

	public XdsMetaDataClassificationEntry(CodeObject resource) throws CodeSystemException
	{
		// The null literal is cast so that the List<String> constructor is chosen; an uncast null
		// would be ambiguous between the two super constructors.
		super(null, null, (List<String>) null);
		parseCode(resource);
	}

	public boolean isEmpty()
	{
		// Nothing is set: no code, a null or empty schema list, and no value; equals returns this
		// result when given a null classification.
		return this.getNodeRepresentation() == null && (this.getSchema() == null || this.getSchema().size() == 0) && this.getValue() == null;
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this).append("Code", this.getNodeRepresentation()).append("Schema", this.getSchema()).append("Value", this.getValue()).toString();
	}
	/**
	 * Overloads rather than overrides Object.equals. For a non-null classification all three parts
	 * must hold. The code is "*" or fully matches the document's code as a regex. The schema list
	 * is non-null and either contains "*" or has an element matching some document scheme. The
	 * value is "*" or fully matches the document's value. For example, code "1234.*", schema ["*"]
	 * and value "*" accept any classification whose code starts with 1234, while a null schema
	 * rejects everything.
	 */
	public boolean equals(XdsValueClassification classification)
	{
		boolean ret = isEmpty();
		
		if (classification != null)
		{
			ret = ("*".equals(this.getNodeRepresentation()) || (this.getNodeRepresentation() != null && classification.getNodeRepresentation() != null && classification.getNodeRepresentation().matches(this.getNodeRepresentation()))) && 
					(this.getSchema() != null && (this.getSchema().contains("*") || (classification.getSchemas() != null && classification.getSchemas().stream().anyMatch(x -> x != null && this.getSchema().stream().anyMatch(y -> y != null && x.matches(y)))))) && 
					("*".equals(this.getValue()) || (this.getValue() != null && classification.getValue() != null && classification.getValue().matches(this.getValue())));
		}
		
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public void parseCode(CodeObject resource) throws CodeSystemException
	{
		// A null resource, or one with neither codeLink nor a value, leaves all fields null,
		// making the entry empty.
		if (resource != null)
		{
			if (resource instanceof Code)
			{
				setAttributes((Code) resource);
			}
			else if (resource.getAttrVal("codeLink") != null)
			{
				SchemeSetDefinition schemeSet = null;

				String attribute = resource.getAttrVal("attribute");
				String uuid = resource.getAttrVal("classification");

				ClassificationBasedXDSMetadata classification = null;

				// The attribute name takes precedence; the classification UUID is only consulted
				// when no attribute is given.
				if (attribute != null)
				{
					classification = ClassificationBasedXDSMetadata.forName(attribute);
				}
				else
				{
					classification = ClassificationBasedXDSMetadata.forUUID(uuid);
				}

				if (classification == null)
				{
					throw new IllegalArgumentException("Could not find any Classification with name:" + (attribute != null ? attribute : uuid));
				}

				schemeSet = XDS_TAGS_MAPPING.get(classification);

				if (schemeSet == null)
				{
					throw new IllegalArgumentException("Could not find any SchemeSet with name:" + classification.name());
				}

				String codeLink = resource.getAttrVal("codeLink");

				Code code = getCode(schemeSet, resource.getAttrVal("language"), codeLink);

				if (code == null)
				{
					throw new IllegalArgumentException("Could not find Code " + codeLink + " in SchemeSet with name:" + schemeSet);
				}

				setAttributes(code);
			}
			else if (resource.getValue() != null)
			{
				// Expected form is code,scheme,value, e.g. "A1,1.2.3,Report" gives code A1, scheme
				// 1.2.3 and value Report; fewer than three parts throw
				// ArrayIndexOutOfBoundsException and extra parts are ignored.
				String[] components = resource.getValue().split(",");

				setAttributes(components[0], components[1], components[2]);
			}
		}
	}
	
	private void setAttributes(Code code)
	{
		// The code's display text becomes this entry's value.
		if ( code != null )
			setAttributes(code.getCode(), code.getCodingScheme(), code.getDisplay());
	}
	
	private void setAttributes(String code, String scheme, String value)
	{
		this.setNodeRepresentation(code);
		this.setSchema(scheme);
		this.setValue(value);
	}
	
	/**
	 * Returns null without any lookup when codeValue is null; otherwise opens the scheme set
	 * through a code-system definition built from the scheme set's own definition and the given
	 * language.
	 */
	private static Code getCode(SchemeSetDefinition objSchemeSetDefinition, String language, String codeValue) throws CodeSystemException
	{
		Code ret = null;

		if (codeValue != null)
		{
			SchemeSetAccess objSchemeSetAccess = new SchemeSetAccess(new CodeSystemDef(objSchemeSetDefinition.getCSDefinition()), language);

			SchemeSet objSchemeSet = objSchemeSetAccess.cs().schemeSetNN(objSchemeSetDefinition);

			ret = objSchemeSet.getCode(codeValue);
		}

		return ret;
	}
}
