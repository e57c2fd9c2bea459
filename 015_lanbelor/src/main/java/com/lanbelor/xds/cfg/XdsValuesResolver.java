/*
 * Turns a configured XDS attribute into string values for the resolver framework. resolveValue and
 * resolveValueList both go through values, which asks objects for the XDS objects behind the
 * source and read for each object's value. Subclasses override only read to post-process that
 * value, e.g. to split a patient id or take organisation ids. The attribute is only set in
 * afterInitCS, so the configuration must be initialised before any resolve call.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.cache.XdsCacheUtil;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the XDS metadata value "attribute" (a tag id or name, default the key) of the documents
 * of a submit request or query response, of one XDS object, or of the documents a retrieve or
 * remove request names (their metadata from the service's metadata cache). resolveValue gives the
 * first document's value, resolveValueList the values of all.
 */
public class XdsValuesResolver extends ValueResolverBase<Object>
{
	private static final long serialVersionUID = 1L;

	private String attribute = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// Defaults to the key, so an element whose key already names the tag needs no attribute.
		this.attribute = getAttrVal("attribute", getKey());
	}

	public String attribute()
	{
		return attribute;
	}

	@Override
	public ValuesResolverType type()
	{
		return ValuesResolverType.XDS;
	}

	/** the value of the attribute of one XDS object, null when it has none */
	protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
	{
		// A null object fails here with the attribute name and configuration path in the message,
		// rather than inside getValue.
		if (xdsItem == null)
			throw new SException(SExceptionInfoXDS.XdsItemForValuesResolverIsNull, attribute(), buildCfgHierarchyInfo());
		return xdsItem.getValue(attribute());
	}

	@Override
	public String resolveValue(SusiTransactionData data, Object source, STL stl) throws SException
	{
		List<String> values = values(data, source, stl, true);
		// With no values (no objects, or none with a value) null is passed to mapValue, which then
		// decides the result.
		return mapValue(values.isEmpty() ? null : values.get(0), stl);
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object source, STL stl) throws SException
	{
		return mapValue(values(data, source, stl, false), stl);
	}

	private List<String> values(SusiTransactionData data, Object source, STL stl, boolean first) throws SException
	{
		List<String> values = new ArrayList<>();
		for (XdsObjBase obj : objects(data, source, stl))
		{
			XdsValue<?> v = read(obj);
			// toKeyObject is used only when a value is present; a list key (a multi-valued tag)
			// adds each entry as its own string, e.g. a document with two authors gives two
			// values.
			Object key = v == null || v.value() == null ? null : v.toKeyObject();
			if (key instanceof List)
				for (Object o : (List<?>) key)
					values.add(String.valueOf(o));
			else if (key != null)
				values.add(String.valueOf(key));
			// For resolveValue only the first object is read, even when it yields no value, so a
			// later document's value is never used.
			if (first)
				break;
		}
		if (stl.shouldLog().trace())
			stl.trace(buildCfgHierarchyInfo() + " - resolved '" + attribute() + "' :" + values);
		return values;
	}

	private List<XdsObjBase> objects(SusiTransactionData data, Object source, STL stl) throws SException
	{
		List<XdsObjBase> objs = new ArrayList<>();
		// Sources are checked in this order; any other non-null type throws
		// UnsupportedDatatypeForOperation, and a null source yields no objects and so no values.
		if (source instanceof XdsObjBase)
			objs.add((XdsObjBase) source);
		else if (source instanceof XdsSubmitRqQueryRspParser)
			objs.addAll(((XdsSubmitRqQueryRspParser) source).getDocs());
		else if (source instanceof XdsRetrieveRqParser || source instanceof XdsRemoveDocumentsRqParser)
		{
			// Retrieve and remove requests carry only document unique ids, so the metadata comes
			// from the cache through the transaction instance stored in the transaction data.
			XdsTransactionInstance trans = (XdsTransactionInstance) data.getCachedObject(SusiTransactionData.SUSI_TRANSACTION_INSTANCE);
			List<String> uids = new ArrayList<>();
			if (source instanceof XdsRetrieveRqParser)
				for (XdsRetrieveItem item : ((XdsRetrieveRqParser) source).items())
					uids.add(item.docUid());
			else
				for (XdsRemoveDocItem item : ((XdsRemoveDocumentsRqParser) source).objToRemove())
					uids.add(item.docUid());
			// One object per uid, in request order; a uid named twice gives two objects and so
			// repeated values.
			for (String uid : uids)
				objs.add(XdsCacheUtil.docFromCache(null, trans, buildCfgHierarchyInfo(), uid, null));
		}
		else if (source != null)
			throw new SException(SExceptionInfoXDS.UnsupportedDatatypeForOperation, source.getClass().getName(), buildCfgHierarchyInfo());
		return objs;
	}
}
