/*
 * Builds audit entries for a delete-metadata request. Each object reference string returned by the
 * delete parser becomes one resource of the configured type (default "Document") and one
 * participant object identification typed as a registry object reference. Debug logs report the
 * number of items before the loop and the number added after it.
 */
package com.lanbelor.xds.util;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.objects.AuditCodeSystemImpl;
import com.lanbelor.atna.client.objects.AuditCodeValueImpl;
import com.lanbelor.atna.client.objects.AuditParticipantObjectIdentificationImpl;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCode;
import com.lanbelor.audit.client.AuditParticipantObjectTypeCodeRole;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.Serial;
import java.util.Set;

public class XdsRemoveMetadataRqATNAResourceBuilder extends XdsBaseAuditResourceBuilder {
	@Serial
	private static final long serialVersionUID = 1L;

	@Override
	public void resolve(SusiTransactionInstance trans, Audit audit) throws SException {
		XdsTransactionInstance xdsTrans = xdsTransaction(trans);
		XdsDeleteRqParser parser = xdsTrans.deleteRequestParser();
		String type = type() != null ? type() : "Document";
		// Items are a Set of reference strings, so each distinct reference yields one resource and
		// one identification, and iteration order follows the Set implementation.
		Set<String> items = parser.objToRemove();
		if (trans.stl().shouldLog().debug()) {
			trans.stl()
					.debug(buildCfgHierarchyInfo() + " having '" + items.size() + "' XdsRemoveMetadataItems to handle");
		}
		int resourcesAdded = 0;
		for (String item : items) {
			AuditResource resource = new AuditResourceImpl(type);
			audit.resources().add(resource);
			resourcesAdded++;

			AuditParticipantObjectIdentification doc = new AuditParticipantObjectIdentificationImpl();
			doc.setParticipantObjectTypeCode(AuditParticipantObjectTypeCode.SYSTEMOBJECT);
			doc.setParticipantObjectTypeCodeRole(AuditParticipantObjectTypeCodeRole.REPORT);
			// Unlike the remove-documents builder, the raw reference string is used directly as
			// the object ID and no repository detail is added.
			doc.setParticipantObjectID(item);
			doc.setParticipantObjectIDTypeCode(new AuditCodeValueImpl("urn:ihe:iti:2017:ObjectRef",
					"registry object reference",
					null,
					new AuditCodeSystemImpl(null, "IHE XDS Metadata")));
			audit.addParticipantObjectIdentification(doc);
		}

		// The count equals the set size, since each iteration adds exactly one resource.
		if (trans.stl().shouldLog().debug()) {
			trans.stl()
					.debug(buildCfgHierarchyInfo() + " added '" + resourcesAdded
							+ "' AuditParticipantObjectIdentifications (Documents)");
		}
	}

}
