/*
 * Turns string values cached on a transaction into audit resources just before the audit outcome
 * is computed. getOutcome first calls _handleReportingValues, which sorts cache entries by key
 * prefix into Document, RelatedDocument and Submission resources and renames each key through a
 * static translation table. It then defers to the parent for the outcome. classLoaded must have
 * run beforehand so that removeKeyList is set, and resources that end up with no items are not
 * attached to the audit.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.audit.client.AuditResourceItemImpl;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiCacheObjectImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class   ReportAuditHandler extends SusiAuditHandler
{
    /**
     * Filled once by the static initializer and only read after that. It is shared by all
     * instances and maps cache key names, without their prefix, to audit item names.
     */
    private       static final HashMap<String, String>   translationMap = new HashMap<String, String>();
    /**
     * Stays null until classLoaded sets it to the configured list or to an empty list.
     * _handleReportingValues calls contains on it, so it must be set before any audit is handled.
     */
    private                    List<String>              removeKeyList = null;

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        // The default string names the same three keys that the loop below also excludes by
        // substring.
        removeKeyList = handler().getAttrValStrgList("removeReportKeys", "source_record_target_id,source_record_target_info,PatientID");
		// Swapping null for an empty list lets the filter call contains without a null check.
		if (removeKeyList == null)
		{
			removeKeyList = new ArrayList<String>();
		}
    }

    private void _handleReportingValues(Audit audit, SusiTransactionInstance trans)
    {
        // Only this cache type exposes cachedObjects. For any other transaction data the audit is
        // left without report resources.
        if (!(trans.data() instanceof SusiCacheObjectImpl))
        {
            return;
        }

        // The three resources are built fresh on each call, so items never carry over from one
        // audit to the next.
        AuditResourceImpl documentResource          = new AuditResourceImpl("Document");
        AuditResourceImpl releatedDocumentResource  = new AuditResourceImpl("RelatedDocument");
        AuditResourceImpl submissionResource        = new AuditResourceImpl("Submission");


        SusiCacheObjectImpl        cache = (SusiCacheObjectImpl)trans.data();
        Set<Map.Entry<String, Object>> s     = cache.cachedObjects().entrySet();
        // Items are added in the iteration order of the map that cachedObjects returns.
        for (Map.Entry<String, Object> entry : s)
        {
            // Non-string cache values cannot become audit items and are ignored.
            if (!(entry.getValue() instanceof String))
            {
                continue;
            }
            String key = entry.getKey();
			// A key is dropped on an exact match in the configured list, or when it contains any
			// of three fixed names anywhere. For example, "DOC_PatientID" is always dropped, even
			// if the configured list is empty.
			if (removeKeyList.contains(key) || key.indexOf("source_record_target_id") != -1 || key.indexOf("source_record_target_info") != -1 || key.indexOf("PatientID") != -1)
            {
                continue;
            }

            String     value = ((String)entry.getValue());
            // The prefixes are tested in order, and keys that match none are ignored. For example,
            // "DOC_UniqueID" becomes the Document item "unique_id", and "SM_authorPerson" becomes
            // the Submission item "author_person".
            if (key.startsWith("DOC_"))
            {
                documentResource.items().add(new AuditResourceItemImpl(_translate(key.substring("DOC_".length())), value));
            }
            else if (key.startsWith("0_related_DOC_"))
            {
                releatedDocumentResource.items().add(new AuditResourceItemImpl(_translate(key.substring("0_related_DOC_".length())), value));
            }
            else if (key.startsWith("0_related__RelationType"))
            {
                releatedDocumentResource.items().add(new AuditResourceItemImpl("relation_type", value));
            }
            else if (key.startsWith("SM_"))
            {
                submissionResource.items().add(new AuditResourceItemImpl(_translate(key.substring("SM_".length())), value));
            }
        }
        trans.stl().info("_handleReportingValues #documentValue ["+documentResource.items().size()+"] #releatedDocumentValue ["+releatedDocumentResource.items().size()+"]  #submissionValue ["+submissionResource.items().size()+"]");

        // Only resources that received at least one item are attached.
        if (documentResource.items().size() > 0)
        {
            audit.resources().add(documentResource);
        }
        if (releatedDocumentResource.items().size() > 0)
        {
            audit.resources().add(releatedDocumentResource);
        }
        if (submissionResource.items().size() > 0)
        {
            audit.resources().add(submissionResource);
        }
    }

    @Override
    protected AuditEventOutcomeIndicator getOutcome(SusiTransactionInstance trans, Audit audit) throws SException
    {
        // The report resources are added before the parent runs, so they are already on the audit
        // when the parent computes the outcome.
        _handleReportingValues(audit, trans);
        return super.getOutcome(trans, audit);
    }

    /**
     * Returns null for null input. Otherwise the key must be non-empty, because its last character
     * is taken. Keys without a table entry come back unchanged.
     */
    private String _translate(String key)
    {
        if (key == null)
        {
            return key;
        }
        String  suffix = key.substring(key.length()-1);
        // A single trailing digit is split off, the rest is translated, and the digit is
        // re-attached. For example, "authorPerson2" gives "author_person2". Only one digit is
        // handled: "class_codeCode12" looks up "class_codeCode1", finds nothing, and returns the
        // key as is.
        if (suffix.equals("0") || suffix.equals("1") || suffix.equals("2") || suffix.equals("3")  || suffix.equals("4")
        ||  suffix.equals("5") || suffix.equals("6") || suffix.equals("7") || suffix.equals("8")  || suffix.equals("9"))
        {
            String tmp = translationMap.get(key.substring(0, key.length()-1));
            if (tmp == null)
            {
                // When the base has no entry, the whole original key is returned, including its
                // digit.
                return key;
            }
            return tmp + suffix;
        }


        // Keys without a trailing digit are looked up whole.
        String tmp = translationMap.get(key);
        if (tmp != null)
        {
            return tmp;
        }
        //TODO add warning message regarding non translatet stuff
        return key;

    }

    private static void _initTranslater()
    {
        String  value = null;
        String  key   = null;

        value = "unique_id";  key = "UniqueID";                                     translationMap.put(key, value);
        value = "uuid";       key = "UUID";                                         translationMap.put(key, value);
        value = "parent_document_id"; key = "parent_document_id";                   translationMap.put(key, value);
        value = "parent_document_relationship"; key = "parent_document_relationship";                   translationMap.put(key, value);
        value = "patient_id"; key = "PatientID";                  translationMap.put(key, value);
        value = "source_record_target_id"; key = "source_record_target_id";                   translationMap.put(key, value);
        value = "creation_time";  key = "creation_time";                  translationMap.put(key, value);
        value = "mime_type";  key = "mime_type";                          translationMap.put(key, value);
        value = "language_code";  key = "language_code";                  translationMap.put(key, value);
        value = "description"; key = "Description";                       translationMap.put(key, value);
        value = "name";   key = "name";                                   translationMap.put(key, value);
        value = "author_institution";   key = "authorInstitution";        translationMap.put(key, value);
        value = "author_person";        key = "authorPerson";             translationMap.put(key, value);
        value = "legal_authenticator";        key = "legal_authenticator";             translationMap.put(key, value);
        value = "reference_id_list";  key = "referenceIdList";            translationMap.put(key, value);
        value = "reference_id_list-1";key = "referenceIdList-1";          translationMap.put(key, value);
        value = "service_start_time"; key = "service_start_time";        translationMap.put(key, value);
        value = "service_stop_time";  key = "service_stop_time";          translationMap.put(key, value);

        // Coded values come in triples: for example, "practice_setting_codeCode" becomes
        // "practice_setting_code-code", and the Display and Scheme suffixes work the same way.
        value = "practice_setting_code-code";     key = "practice_setting_codeCode";         translationMap.put(key, value);
        value = "practice_setting_code-display";  key = "practice_setting_codeDisplay";         translationMap.put(key, value);
        value = "practice_setting_code-scheme";   key = "practice_setting_codeScheme";         translationMap.put(key, value);

        value = "confidentiality_code-code";     key = "confidentiality_codeCode";         translationMap.put(key, value);
        value = "confidentiality_code-display";  key = "confidentiality_codeDisplay";         translationMap.put(key, value);
        value = "confidentiality_code-scheme";   key = "confidentiality_codeScheme";         translationMap.put(key, value);

        value = "class_code-code";     key = "class_codeCode";         translationMap.put(key, value);
        value = "class_code-display";  key = "class_codeDisplay";         translationMap.put(key, value);
        value = "class_code-scheme";   key = "class_codeScheme";         translationMap.put(key, value);

        value = "format_code-code";     key = "format_codeCode";         translationMap.put(key, value);
        value = "format_code-display";  key = "format_codeDisplay";         translationMap.put(key, value);
        value = "format_code-scheme";   key = "format_codeScheme";         translationMap.put(key, value);

        value = "healthcare_facility_code-code";     key = "healthcare_facility_codeCode";         translationMap.put(key, value);
        value = "healthcare_facility_code-display";  key = "healthcare_facility_codeDisplay";         translationMap.put(key, value);
        value = "healthcare_facility_code-scheme";   key = "healthcare_facility_codeScheme";          translationMap.put(key, value);

        value = "type_code-code";     key = "type_codeCode";         translationMap.put(key, value);
        value = "type_code-display";  key = "type_codeDisplay";         translationMap.put(key, value);
        value = "type_code-scheme";   key = "type_codeScheme";         translationMap.put(key, value);

        value = "event_code-code";     key = "event_codeCode";         translationMap.put(key, value);
        value = "event_code-display";  key = "event_codeDisplay";         translationMap.put(key, value);
        value = "event_code-scheme";   key = "event_codeScheme";         translationMap.put(key, value);

        // These keys contain colons, and their item names replace each colon with an underscore.
        value = "urn_ts-noebis_elgaSOO";    key = "urn:ts-noebis:elgaSOO";             translationMap.put(key, value);
        value = "urn_ts-noebis_encounter";  key = "urn:ts-noebis:encounter";           translationMap.put(key, value);
        value = "urn_ts-noebis_FUCO";       key = "urn:ts-noebis:FUCO";                translationMap.put(key, value);
        value = "urn_ts-noebis_alternateVisitNumber";  key = "urn:ts-noebis:alternateVisitNumber"; translationMap.put(key, value);
        value = "urn_ts-noebis_visitNumber";      key = "urn:ts-noebis:visitNumber";   translationMap.put(key, value);
        value = "urn_ts-noebis_archive";          key = "urn:ts-noebis:archive";       translationMap.put(key, value);
        value = "urn_ts-noebis_archiveTags";       key = "urn:ts-noebis:archiveTags";   translationMap.put(key, value);


    }

    /**
     * Runs once at class initialization, so the table is complete before any instance can
     * translate.
     */
    static
    {
        _initTranslater();
    }
}
