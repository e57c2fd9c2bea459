/*
 * Decides whether a parsed XDS document satisfies a configured selector. parseSelector reads a
 * configuration resource into three tables, for string, date and classification filters. Each
 * table is keyed by the tag reader that XdsDoc's reader map holds for the named attribute, and
 * holds that attribute's acceptable values. match then reads every filtered tag from the document
 * and passes only if each tag's value fits at least one of its configured values, failing on the
 * first tag that does not. Until parseSelector has run, all tables are null and match accepts
 * every document.
 */
package com.lanbelor.xds.handler.selector;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.builder.ToStringBuilder;

public class XdsDocumentMetadaSelector
{
	/**
	 * Label for log messages: the resource's display text, or its key when no display is set; it
	 * stays null until parseSelector runs.
	 */
	private String key = null;

	public String getKey()
	{
		return key;
	}

	/**
	 * Per tag, a list of regular expressions that the document value must fully match; a list
	 * containing "*" disables the check for that tag.
	 */
	private Hashtable<XdsTagBase, List<String>> stringMetadataFilters;

	private Hashtable<XdsTagBase, List<XdsMetaDataDateEntry>> dateMetadataFilters;

	private Hashtable<XdsTagBase, List<XdsMetaDataClassificationEntry>> classificationMetadataFilters;

	@Override
	public String toString()
	{
		ToStringBuilder builder = new ToStringBuilder(this);

		builder.append("key", this.key);

		if (stringMetadataFilters != null)
		{
			for (XdsTagBase key : stringMetadataFilters.keySet())
			{
				builder.append(key.toString(), stringMetadataFilters.get(key));
			}
		}

		if (dateMetadataFilters != null)
		{
			for (XdsTagBase key : dateMetadataFilters.keySet())
			{
				builder.append(key.toString(), dateMetadataFilters.get(key));
			}
		}
		
		if (classificationMetadataFilters != null)
		{
			for (XdsTagBase key : classificationMetadataFilters.keySet())
			{
				builder.append(key.toString(), classificationMetadataFilters.get(key));
			}
		}
		
		return builder.toString();
	}

	/**
	 * All filters must hold: string filters are checked first, then date, then classification, and
	 * the first unmet one returns false. Within one tag the configured values are alternatives.
	 * Tags whose reader type is not handled below are skipped, so they never reject a document.
	 */
	@SuppressWarnings("unchecked")
	public boolean match(XdsDoc doc, STL stl) throws SException
	{
		stl.info("Checking the Doc Metadata " + doc.getId().value() + " against the configured Selector " + key);

		if (stringMetadataFilters != null)
		{
			stl.debug("stringMetadataFilters not Null. Checking the string metadata");
			
			for (XdsTagBase key : stringMetadataFilters.keySet())
			{
				stl.debug("Checking the metadata for " + key.toString());

				List<String> possibleValues = stringMetadataFilters.get(key);
				stl.debug("Possible Values " + possibleValues);

				// A null list, or one containing "*", accepts any value, even a missing one; an
				// empty list rejects every document, since anyMatch over no patterns is false.
				if (possibleValues != null && possibleValues.contains("*") == false)
				{
					if (key instanceof XdsTagString)
					{
						XdsValueString value = ((XdsTagString) key).read(doc, false);
						
						stl.debug("Extracted Value: " + value);

						// Each configured value is a regular expression that must match the whole
						// string, e.g. pattern "text/.*" accepts "text/xml" but not
						// "application/text/xml"; a missing value always fails.
						if (value == null || value.value() == null || possibleValues.stream().anyMatch(x -> value.value().matches(x)) == false)
						{
							stl.debug("Value is not among the configured possible values, NO MATCH!");
							return false;
						}
					}
					else if (key instanceof XdsTagStringList)
					{
						XdsValueStringList values = ((XdsTagStringList) key).read(doc, false);
						
						stl.debug("Extracted Values: " + values);

						// Passes when at least one list element matches at least one pattern; an
						// empty document list fails.
						if (values == null || values.value() == null || values.value().stream().anyMatch(x -> possibleValues.stream().anyMatch(y -> x.matches(y))) == false)
						{
							stl.debug("Value is not among the configured possible values, NO MATCH!");
							return false;
						}
					}
				}
			}
		}
		
		if (dateMetadataFilters != null)
		{
			stl.debug("dateMetadataFilters not Null. Checking the date metadata");
			
			for (XdsTagBase key : dateMetadataFilters.keySet())
			{
				stl.debug("Checking the metadata for " + key.toString());

				List<XdsMetaDataDateEntry> possibleValues = dateMetadataFilters.get(key);
				stl.debug("Possible Values " + possibleValues);

				// Unlike string filters there is no "*" wildcard here; a null list skips the tag
				// and an empty list rejects the document.
				if (possibleValues != null)
				{
					if (key instanceof XdsTagDate)
					{
						XdsValueDate value = ((XdsTagDate) key).read(doc, false);
						
						stl.debug("Extracted Value: " + value);

						// A missing date never matches; otherwise any configured exact value or
						// range that contains the date is enough.
						Optional<XdsMetaDataDateEntry> match = value != null && value.value() != null ? possibleValues.stream().filter(x -> x.match(value.value())).findAny() : Optional.empty();
					
						if (match.isPresent() == false)
						{
							stl.debug("Value is not among the configured possible values, NO MATCH!");
							return false;
						}
						
						stl.debug("One Match is Found: " + match.get());
					}
					else
					{
						// A key of another type only logs a warning and does not reject the
						// document.
						stl.warn("Provided filter is neither of type XdsTagDate!");
					}
				}
			}
		}
		
		if (classificationMetadataFilters != null)
		{
			stl.debug("classificationMetadataFilters not Null. Checking the classification metadata");
			
			for (XdsTagBase key : classificationMetadataFilters.keySet())
			{
				stl.debug("Checking the metadata for " + key.toString());

				List<XdsMetaDataClassificationEntry> possibleValues = classificationMetadataFilters.get(key);
				stl.debug("Possible Values " + possibleValues);

				if (possibleValues != null)
				{
					if (key instanceof XdsTagClassification)
					{
						XdsValueClassification value = ((XdsTagClassification) key).read(doc, false);
						
						stl.debug("Extracted Value: " + value);

						// x.equals(value) resolves to XdsMetaDataClassificationEntry's overload
						// taking XdsValueClassification, not Object.equals, so code, scheme and
						// value are compared as patterns; a missing classification never matches.
						Optional<XdsMetaDataClassificationEntry> match = value != null ? possibleValues.stream().filter(x -> x.equals(value)).findAny() : Optional.empty();
					
						if (match.isPresent() == false)
						{
							stl.debug("Value is not among the configured possible values, NO MATCH!");
							return false;
						}
						
						stl.debug("One Match is Found: " + match.get());
					}
					else if (key instanceof XdsTagClassificationList)
					{
						XdsValueClassificationList values = ((XdsTagClassificationList) key).read(doc, false);
						
						stl.debug("Extracted Values: " + values);

						// A document list passes when any of its classifications matches any
						// configured entry; a null list fails, and an empty one fails because
						// found stays false.
						if (values == null || values.value() == null)
						{
							stl.debug("Null value, NO MATCH!");
							return false;
						}
						else
						{
							boolean found = false;
							for (XdsValueClassification value : values.value())
							{
								Optional<XdsMetaDataClassificationEntry> match = possibleValues.stream().filter(x -> x.equals(value)).findAny();

								if (match.isPresent())
								{
									stl.debug("One Match is Found: " + match.get());
									found = true;
									break;
								}
							}
							
							if (found == false)
							{
								stl.debug("Value is not among the configured possible values, NO MATCH!");
								return false;
							}
						}
					}
					else
					{
						stl.warn("Provided filter is neither of type XdsTagClassification or XdsTagClassificationList!!");
					}
				}
			}
		}
		
		stl.info("The Doc Metadata " + doc.getId().value() + " matched the configured Selector " + key);
		return true;
	}

	@SuppressWarnings("unchecked")
	public void parseSelector(SusiResource resource) throws CodeSystemException
	{
		// Fresh tables replace any earlier ones, so calling parseSelector again discards the
		// previous filters. Sections absent from the resource leave empty tables, which match
		// treats as no constraint.
		stringMetadataFilters = new Hashtable<>();
		dateMetadataFilters = new Hashtable<>();
		classificationMetadataFilters = new Hashtable<>();

		key = resource.getDisplay() != null ? resource.getDisplay() : resource.getKey();

		if (resource.filter().resourceExists("stringMetadataFilters"))
		{
			ArrayList<CodeObject> stringMetadataFiltersResource = resource.filter().resource("stringMetadataFilters").getChilds();

			for (CodeObject object : stringMetadataFiltersResource)
			{
				List<String> xdsMetaDataStringEntries = new ArrayList<>();

				for (CodeObject child : object.getChilds())
				{
					// Children without a value are dropped; if none has one, the list is empty and
					// the tag will reject every document.
					if (child.getValue() != null)
					{
						xdsMetaDataStringEntries.add(child.getValue());
					}
				}

				// The attribute must name a constant of the string metadata enum, otherwise
				// forName yields null and this line throws. Hashtable also rejects a null key, so
				// the reader map must hold a reader for that key. A repeated attribute replaces
				// its earlier list.
				stringMetadataFilters.put((XdsTagBase) XdsDoc.getReaderMapS().get(StringBasedXDSMetadata.forName(object.getAttrValNotNull("attribute")).xdsDocKey), xdsMetaDataStringEntries);
			}
		}

		if (resource.filter().resourceExists("dateMetadataFilters"))
		{
			ArrayList<CodeObject> dateMetadataFiltersResource = resource.filter().resource("dateMetadataFilters").getChilds();

			for (CodeObject object : dateMetadataFiltersResource)
			{
				List<XdsMetaDataDateEntry> xdsMetaDataDateEntries = new ArrayList<>();

				for (CodeObject child : object.getChilds())
				{
					xdsMetaDataDateEntries.add(new XdsMetaDataDateEntry(child));
				}

				// Same lookup as for strings, via DateBasedXDSMetadata's xdsDocKey; each child
				// becomes one exact date or range, and parse failures surface as
				// CodeSystemException.
				dateMetadataFilters.put((XdsTagBase) XdsDoc.getReaderMapS().get(DateBasedXDSMetadata.forName(object.getAttrValNotNull("attribute")).xdsDocKey), xdsMetaDataDateEntries);
			}
		}
		
		if (resource.filter().resourceExists("classificationMetadataFilters"))
		{
			ArrayList<CodeObject> classificationMetadataFiltersResource = resource.filter().resource("classificationMetadataFilters").getChilds();

			for (CodeObject object : classificationMetadataFiltersResource)
			{
				List<XdsMetaDataClassificationEntry> xdsMetaDataClassificationEntries = new ArrayList<>();

				for (CodeObject child : object.getChilds())
				{
					xdsMetaDataClassificationEntries.add(new XdsMetaDataClassificationEntry(child));
				}

				// Classification readers are looked up by the classification's UUID rather than by
				// a field-name key.
				classificationMetadataFilters.put((XdsTagBase) XdsDoc.getReaderMapS().get(ClassificationBasedXDSMetadata.forName(object.getAttrValNotNull("attribute")).uuid), xdsMetaDataClassificationEntries);
			}
		}
	}
}
