package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditResourceSusi;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.audit.client.AuditResourceItemImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Base of the audit resources of XDS transactions: a configured audit resource that the audit
 * handler replaces by what {@link #resolve} adds for the objects of the XDS message (named by
 * "type", else a default of the builder).
 */
public abstract class XdsBaseAuditResourceBuilder extends AuditResourceSusi {
	private static final long serialVersionUID = 1L;

	@Override
	public abstract void resolve(SusiTransactionInstance trans, Audit audit) throws SException;

	protected XdsTransactionInstance xdsTransaction(SusiTransactionInstance trans) throws SException {
		if (!(trans instanceof XdsTransactionInstance)) {
			throw new SException(SExceptionInfoXDS.UnsupportedTransaction, buildCfgHierarchyInfo() + " needs an XDS transaction, not :"
					+ trans.getClass().getName(), trans.location());
		}
		return (XdsTransactionInstance) trans;
	}

	/** adds a resource (named "type", else defaultType) with these names and values; null values are left out */
	protected void addResource(Audit audit, String defaultType, String... namesValues) {
		AuditResourceImpl resource = new AuditResourceImpl(type() != null ? type() : defaultType);
		for (int i = 0; i < namesValues.length; i += 2) {
			if (namesValues[i + 1] != null) {
				resource.items().add(new AuditResourceItemImpl(namesValues[i], namesValues[i + 1]));
			}
		}
		audit.resources().add(resource);
	}

	/** the value of the tag of an object as text, null when it has none */
	protected static String value(XdsTagBase<?> tag, XdsObjBase obj) throws SException {
		XdsValue<?> v = tag.getXValue(obj);
		return v == null || v.value() == null ? null : v.toString();
	}
}
