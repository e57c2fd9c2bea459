package com.lanbelor.xds.cache;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import org.w3c.dom.Element;

/**
 * One value that XdsMetadataCacheHandler keeps in the metadata cache (element XdsCacheItem): the
 * metadata "tag" (id or name, default the key) of a document, submission set or folder ("type" DOC,
 * SUBSET, FOLDER; default DOC), or with "assertionValuesResolver" / "assertionType" the value
 * "tag" of the received assertions instead.
 */
public class XdsCacheItemCfg extends CI
{
	private static final long serialVersionUID = 1L;

	public enum XdsItemType
	{
		DOC, SUBSET, FOLDER
	}

	private XdsItemType			type;
	private String				tagKey;
	private transient XdsTagBase<?>	tag;
	private boolean				mandatory;
	private boolean				assertionValuesResolver;
	private String				assertionType;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		type = XdsItemType.valueOf(getAttrVal("type", "DOC").toUpperCase());
		tagKey = getAttrVal("tag", getKey());
		mandatory = getAttrValBool("mandatory", false);
		assertionValuesResolver = getAttrValBool("assertionValuesResolver", false);
		assertionType = getAttrVal("assertionType", null);
		if (!assertionValuesResolver && assertionType == null)
		{
			// an object without XML, only to look the tag up among the tags of its kind
			Element none = null;
			XdsObjBase kind = type == XdsItemType.DOC ? new XdsDoc(new XdsObjFacCfg(), none)
					: type == XdsItemType.SUBSET ? new XdsSubSet(new XdsObjFacCfg(), none) : new XdsFolder(new XdsObjFacCfg(), none);
			try
			{
				tag = kind.getTagFromReaderMap(tagKey);
			}
			catch (SException e)
			{
				throw new CodeSystemException(e.getMessage() + " - " + buildCfgHierarchyInfo(), e);
			}
		}
	}

	public XdsItemType type()
	{
		return type;
	}

	/** the metadata tag, null when the value comes from the assertions */
	public XdsTagBase<?> tag()
	{
		return tag;
	}

	public String tagKey()
	{
		return tagKey;
	}

	public boolean mandatory()
	{
		return mandatory;
	}

	public boolean assertionValuesResolver()
	{
		return assertionValuesResolver;
	}

	public String assertionType()
	{
		return assertionType;
	}
}
