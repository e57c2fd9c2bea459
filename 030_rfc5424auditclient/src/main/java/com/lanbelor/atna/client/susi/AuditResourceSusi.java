package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.audit.client.AuditResourceItemImpl;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**
 * A configured resource of an {@link AuditInstance} ("AuditResource" element): a placeholder in
 * the audit's resources that the audit handler replaces, per transaction, by what
 * {@link #resolve} adds. Here: a resource named "type" (default the key) whose items are the
 * children's keys and values (${NAME} resolved when the audit is sent). Subclasses add their own.
 */
public class AuditResourceSusi extends CI implements AuditResource {

	private static final long serialVersionUID = 1L;

	public String type() {
		return getAttrVal("type");
	}

	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		AuditResourceImpl resource = new AuditResourceImpl(type() != null ? type() : getKey());
		for (CodeObject c : getChilds()) {
			resource.items().add(new AuditResourceItemImpl(c.getKey(), c.getValue()));
		}
		audit.resources().add(resource);
	}
}
