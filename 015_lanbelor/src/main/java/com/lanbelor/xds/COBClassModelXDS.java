/*
 * Registers the XDS and XCA configuration types with the shared COBClassModel instance, each as a
 * name, the class it stands for and a description. All registration sits in the static
 * initializer, so it runs once, when the JVM first initializes this class, and not again on later
 * init calls. Before adding its own entries it calls init on the SOAP, security, enforcement,
 * cache and HL7 client class-model holders, so their init runs before any XDS entry is added.
 */
package com.lanbelor.xds;

import com.lanbelor.cache.COBClassModelCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.enforce.COBClassModelEnforce;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.cache.XdsCacheItemCfg;
import com.lanbelor.xds.cfg.XdsClassificationValuesResolver;
import com.lanbelor.xds.cfg.XdsEnforceAttribute;
import com.lanbelor.xds.cfg.XdsEnforceAttributeList;
import com.lanbelor.xds.cfg.XdsPIDValuesResolver;
import com.lanbelor.xds.cfg.XdsRefIdListValuesResolver;
import com.lanbelor.xds.cfg.XdsValuesResolver;
import com.lanbelor.xds.cfg.XdsXONValuesResolver;
import com.lanbelor.xds.util.XdsTagRegistration;

public final class COBClassModelXDS
{
    /**
     * Statements run top to bottom in a single pass, and the JVM guards class initialization, so
     * even concurrent first uses of this class see the block run only once.
     */
    static 
    {   
        // add aggregated model references
        COBClassModelSoap.init ();
        COBClassModelSecurity.init ();
        COBClassModelEnforce.init ();
        COBClassModelCache.init ();
        COBClassModelHl7Client.init ();
        
        // Every entry fetches the model again through COBClassModel.instance() rather than keeping
        // a local reference; each call passes a name, the class it stands for and a description.
        COBClassModel.instance ().addClassDef ("XdsAssocFilter", com.lanbelor.xds.filter.XdsAssocInstanceFilter.class, "filter for XDS associations");
        COBClassModel.instance ().addClassDef ("XdsQueryKeyFilter", com.lanbelor.xds.filter.XdsQueryKeyFilter.class, "filter for specific stored query slot name's");
        COBClassModel.instance ().addClassDef ("XdsQueryTypeFilter", com.lanbelor.xds.filter.XdsQueryTypeFilter.class, "filter for specific stored query IDs");
        COBClassModel.instance ().addClassDef ("XDSService", com.lanbelor.xds.service.XdsService.class, "service for XDS registry and repository");
        // This is a second name for XdsService: XDS and XDSService both point at the same class,
        // so the two names share one implementation.
        COBClassModel.instance ().addClassDef ("XDS", com.lanbelor.xds.service.XdsService.class, "same as XDSService");
        COBClassModel.instance ().addClassDef ("XdsDocFilter", com.lanbelor.xds.filter.XdsDocFilter.class, "filter to filter for specific documents");
        
        COBClassModel.instance ().addClassDef ("XCAService", com.lanbelor.xds.service.XcaService.class, "XCA service for init and responding gateway");
        // Likewise XCA is a second name for XcaService, registered right after XCAService.
        COBClassModel.instance ().addClassDef ("XCA", com.lanbelor.xds.service.XcaService.class, "same as XCAService");
        COBClassModel.instance ().addClassDef ("XDSTransaction", com.lanbelor.xds.transaction.XdsTransaction.class, "XDS base transaction");
        
        // The registered name drops the Cfg suffix that the class carries.
        COBClassModel.instance ().addClassDef ("XdsCacheItem", XdsCacheItemCfg.class, "configuration to cache values from XDS subset, doc or folders");
        
        COBClassModel.instance ().addClassDef ("XdsTagRegistration", XdsTagRegistration.class, "configuration to add additional tags to the XDS library");
        
        COBClassModel.instance ().addClassDef ("XdsEnforceAttribute", XdsEnforceAttribute.class, "XACML enforcement attribute for XDS metadata");
        COBClassModel.instance ().addClassDef ("XdsEnforceAttributeList", XdsEnforceAttributeList.class, "XACML enforcement attribute list for XDS metadata");
        COBClassModel.instance ().addClassDef ("XdsValuesResolver", XdsValuesResolver.class, "XDS metadata value resolver");
        COBClassModel.instance ().addClassDef ("XdsRefIdListValuesResolver", XdsRefIdListValuesResolver.class, "XDS reference list value resolver");
        COBClassModel.instance ().addClassDef ("XdsPIDValuesResolver", XdsPIDValuesResolver.class, "XDS metadata value resolver for Patient Identifiers");
        COBClassModel.instance ().addClassDef ("XdsXONValuesResolver", XdsXONValuesResolver.class, "XDS metadata value resolver for XON specific values like authors");
        
        COBClassModel.instance ().addClassDef ("XdsQueryRqAuditResourceBuilder", com.lanbelor.xds.util.XdsQueryRqAuditResourceBuilder.class, "Audit resource builder for XDS query requests");
        COBClassModel.instance ().addClassDef ("XdsDocAuditResourceBuilder", com.lanbelor.xds.util.XdsDocumentsAuditResourceBuilder.class, "Audit resource builder for XDS document metadata");
        // XdsDocAuditResourceBuilder above and XdsDocumentAuditResourceBuilder here both map to
        // XdsDocumentsAuditResourceBuilder.
        COBClassModel.instance ().addClassDef ("XdsDocumentAuditResourceBuilder", com.lanbelor.xds.util.XdsDocumentsAuditResourceBuilder.class, "Audit resource builder for XDS document metadata");
        COBClassModel.instance ().addClassDef ("XdsSubmissionAuditResourceBuilder", com.lanbelor.xds.util.XdsSubmissionAuditResourceBuilder.class, "Audit resource builder for XDS submission metadata");
        // XdsSubSetAuditResourceBuilder maps to the same submission builder class as the line
        // before, not to a separate class.
        COBClassModel.instance ().addClassDef ("XdsSubSetAuditResourceBuilder", com.lanbelor.xds.util.XdsSubmissionAuditResourceBuilder.class, "Audit resource builder for XDS document metadata");

        // additional audit resource builders
        COBClassModel.instance ().addClassDef ("XdsRetrieveRqAuditResourceBuilder", com.lanbelor.xds.util.XdsRetrieveRqAuditResourceBuilder.class, "Audit resource builder for XDS retrieve requests");
        // The ATNA retrieve builder is its own class, distinct from
        // XdsRetrieveRqAuditResourceBuilder registered just before it.
        COBClassModel.instance ().addClassDef ("XdsRetrieveRqATNAResourceBuilder", com.lanbelor.xds.util.XdsRetrieveRqATNAResourceBuilder.class, "Audit (ATNA) resource builder for XDS retrieve requests");
        COBClassModel.instance ().addClassDef ("XdsRemoveDocumentsRqATNAResourceBuilder", com.lanbelor.xds.util.XdsRemoveDocumentsRqATNAResourceBuilder.class, "Audit (ATNA) resource builder for XDS remove documents requests");
        COBClassModel.instance ().addClassDef ("XdsRemoveMetadataRqATNAResourceBuilder", com.lanbelor.xds.util.XdsRemoveMetadataRqATNAResourceBuilder.class, "Audit (ATNA) resource builder for XDS remove metadata requests");
        
        // AddSlot and RemoveSlot both map to the CI class from the codesystem model package and
        // carry empty descriptions.
        COBClassModel.instance ().addClassDef ("AddSlot", com.lanbelor.codesystem.model.CI.class, "");
        COBClassModel.instance ().addClassDef ("RemoveSlot", com.lanbelor.codesystem.model.CI.class, "");
        
        // The classification resolver is registered after the slot entries, apart from the other
        // value resolvers above.
        COBClassModel.instance ().addClassDef ("XdsClassificationValuesResolver", XdsClassificationValuesResolver.class, "XDS Classifications value resolver");
    }
    
    // triggers the static registration above
    public static void init ()
    {
    }

}
