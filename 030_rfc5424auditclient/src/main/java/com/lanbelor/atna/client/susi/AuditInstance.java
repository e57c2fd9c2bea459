package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditInstanceBase;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.translog.log.msg.STL;

/**
 * An audit template of a SUSI configuration ("AuditInstance" element, attributes as
 * {@link AuditInstanceBase}); its active resource children ({@link AuditResourceSusi}) become the
 * resources of each audit it creates.
 */
public class AuditInstance extends AuditInstanceBase {

	private static final long serialVersionUID = 1L;

	public Audit create(STL l) {
		if (l.shouldLog().trace()) {
			l.trace("create audit :" + buildCfgHierarchyInfo());
		}
		Audit audit = new Audit(this);
		for (CodeObject c : getChilds()) {
			if (c instanceof AuditResourceSusi && c.isActive()) {
				audit.resources().add((AuditResourceSusi) c);
			}
		}
		return audit;
	}
}
