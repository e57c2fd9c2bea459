/*
 * Fills in XDS metadata for each DICOM document in a submit request, using values read from the
 * DICOM header of its attachment. executeSubmitRq walks the parsed documents and picks each one
 * whose MIME type is application/dicom. It fetches the matching SOAP attachment and passes both to
 * bindDicomMetadata, then calls saveChanges on the request message. bindDicomMetadata parses the
 * header, then sets creation time, format code, reference id list and event codes; the event codes
 * come from DCMCodes lookups in mapAcquisitionModality and mapAnatomicRegion. Missing DICOM values
 * are logged and skipped, while read or lookup failures end the request with an SException.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.UIDDictionary;
import org.dcm4cheri.dict.DictionaryFactoryImpl;

public class XdsDicomTransformBindData extends XdsSubmitRqHandler
{
    /**
     * Returns CONTINUE whenever no exception is thrown, including requests with no DICOM document,
     * where only the message dump below runs.
     */
    @Override protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance transaction) throws SException
    {
        transaction.stl().debug("XdsDicomTransformBindData start to bind dicom data to documents and create uuid for later transformation");
        XdsDocs documents = transaction.submitRequestParser().getDocs();
        for (XdsDoc document : documents)
        {
            // The MIME type is read with the flag set to true, and only an exact, case-sensitive
            // match on application/dicom selects the document.
            if (XdsDoc.T_MimeType.read(document, true).value().equals("application/dicom"))
            {
                SOAPMessage soapMessage = transaction.data().soapRqMessage();
                // Resolves the attachment that belongs to this document in the SOAP request; the
                // cast expects the returned object to be an AttachmentPart.
                AttachmentPart attachment = (AttachmentPart) document.attachmentForUUID(soapMessage, transaction.stl(), true);
                bindDicomMetadata(transaction, attachment, document);
                transaction.stl().debug("Save changes on SoapMessage");
                try
                {
                    // A SOAPException here becomes an UnexpectedError SException carrying the
                    // handler's configuration hierarchy, so the documents after this one are not
                    // processed.
                    transaction.data().soapRqMessage().saveChanges();
                } catch (SOAPException e)
                {
                    e.printStackTrace();
                    throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
                }
            }
        }
        try
        {
            // Dumps the whole request message under the label XdsDicomTransformUUID; IO and SOAP
            // failures here are only printed and never fail the handler.
            SoapMessagePrinter.getInstance().printMessage(transaction.data().soapRqMessage(), "XdsDicomTransformUUID");
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (SOAPException e)
        {
            e.printStackTrace();
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Steps run in this order: creation time, format code, reference id list, then event codes.
     * Both event codes are mapped before either is added, so a lookup failure adds no event code,
     * although the earlier fields may already have been changed.
     */
    private void bindDicomMetadata(XdsTransactionInstance transaction, AttachmentPart attachment, XdsDoc document) throws SException
    {
        transaction.stl().debug("Start to bind dicom data");
        DcmObjectFactory dof = DcmObjectFactory.getInstance();
        Dataset dataset = dof.newDataset();
        try
        {
            // stop reading at the pixel data tag (7FE0,0010)
            dataset.readFile(attachment.getRawContent(), FileFormat.DICOM_FILE, 0x7FE00010);
        } catch (IOException e)
        {
            e.printStackTrace();
            // Both read failures become the same UnexpectedError SException, with the original
            // exception kept as the cause.
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        } catch (SOAPException e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }
        transaction.stl().debug("Read study StudyDate");
        //read study date and study time
        Date d = null;
        // Combines Study Date (0008,0020) and Study Time (0008,0030) into one Date; a null result
        // leaves any creationTime the request already has untouched.
        d = dataset.getDateTime(0x80020, 0x80030);
        //if we retrieved a study date from dicom file
        if (d != null)
        {
            //use it as creation time
            transaction.stl().debug("Set study date/time " + d);
            // A null result means the document has no creationTime yet, so a new slot is added;
            // otherwise the existing value is overwritten with the study date.
            XdsValueDate date = XdsDoc.T_CreationTime.read(document, false);
            if (date == null)
            {
                // 14 digits, year down to second, formatted in UTC. The
                // existing-value branch below stores the Date itself instead.
                String xdsDate = XdsValueDate.format(d);
                document.addSlot("creationTime", xdsDate);
            } else date.setValue(d);
        } else
            transaction.stl().debug("No study date/time");

        transaction.stl().debug("Read SOPClassUID");

        // SOP Class UID (0008,0016)
        String sopClassUID = dataset.getString(0x80016);
        // Without a SOP Class UID, or when the UID has no entry in the library's default UID
        // dictionary, formatCode keeps whatever the request submitted.
        if (sopClassUID != null)
        {
            UIDDictionary dictionary = DictionaryFactoryImpl.getInstance().getDefaultUIDDictionary();
            if (dictionary != null)
            {
                // The dictionary entry's name becomes the display name; a UID unknown to the
                // dictionary gives null.
                String sopClassName = dictionary.lookup(sopClassUID) != null ? dictionary.lookup(sopClassUID).name : null;
                if (sopClassName != null)
                {
                    transaction.stl().debug("Set formatCode " + sopClassUID + "/" + sopClassName + "/1.2.840.10008.2.16.4");
                    // formatCode gets the SOP Class UID as its code, the dictionary name as its
                    // value, and a one-element scheme list holding the fixed UID shown in the
                    // debug line. Each of the three calls reads formatCode with the flag set to
                    // true and edits the object it returns.
                    ArrayList<String> schema = new ArrayList<>();
                    schema.add("1.2.840.10008.2.16.4");
                    XdsDoc.T_FormatCode.read(document, true).setNodeRepresentation(sopClassUID);
                    XdsDoc.T_FormatCode.read(document, true).setValue(sopClassName);
                    XdsDoc.T_FormatCode.read(document, true).setSchemas(schema);
                } else
                    transaction.stl().debug("No sopClassName");
            } else
                transaction.stl().debug("No uuid dictionary");
        } else
            transaction.stl().debug("No sopClassUID");


        transaction.stl().debug("Read StudyInstanceUID");
        //read study instance uid (0020,000D)
        String studyInstanceUID = dataset.getString(0x20000D);
        //if we got one
        if (studyInstanceUID != null)
        {
            //read the reference id list
            XdsValueStringList referenceIdList = XdsDoc.T_RefIdList.read(document, false);
            //we will need a list anyway
            List<String> values = new ArrayList<>();
            // Builds the single entry in the form UID^^^^scheme. For a study UID 1.2.3 the entry
            // is 1.2.3^^^^urn:ihe:iti:xds:2016:studyInstanceUID. The list holds only this entry,
            // so any identifiers already in the request's list are dropped.
            values.add(studyInstanceUID + "^^^^urn:ihe:iti:xds:2016:studyInstanceUID");
            //if the new xds request doesnt contain any reference id list
            if (referenceIdList == null)
                //set study instance uid as new reference id list
                document.addSlot("urn:ihe:iti:xds:2013:referenceIdList", values);
                //if there is already a reference id list
            else
                //replace its values with the study instance uid
                referenceIdList.setValue(values);
        } else
            transaction.stl().debug("No studyInstanceUID");

        transaction.stl().debug("Map acquisitionModality and anatomicRegionSeq ");

        Code modality = null;
        Code region = null;

        try
        {
            // Modality (0008,0060) and Anatomic Region Sequence (0008,2218)
            modality = mapAcquisitionModality(dataset.getString(0x80060));
            // Passes the sequence element itself, or null when the tag is absent, so
            // mapAnatomicRegion can walk its items.
            region = mapAnatomicRegion(dataset.get(0x82218));
        } catch (CodeSystemException e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }
        // A null code, from a missing DICOM value or from the lookup, adds nothing; each non-null
        // code is added as its own event code.
        if (modality != null)
            document.addEventCode(modality, transaction.stl());
        else
            transaction.stl().debug("No acquisitionModality");

        if (region != null)
            document.addEventCode(region, transaction.stl());
        else
            transaction.stl().debug("No anatomicRegionSeq");
    }

    /**
     * Looks up the Modality string as a code in the AcquisitionModality scheme set of DCMCodes. A
     * null modality returns null before any code-system access, and a new SchemeSetAccess is built
     * on every call.
     */
    private Code mapAcquisitionModality(String modality) throws CodeSystemException
    {
        if (modality == null)
            return null;
        SchemeSetAccess access = new SchemeSetAccess(new CodeSystemDef(CSDefinition.DCMCodes), null);
        SchemeSet schemeSet = access.cs().schemeSetNN(SchemeSetDefinition.AcquisitionModality);
        // A missing scheme set throws CodeSystemException, which bindDicomMetadata rewraps as an
        // UnexpectedError SException.
        if (schemeSet == null)
            throw new CodeSystemException("spiritCfg/cs/DCMCodes AcquisitionModality not available!");
        return schemeSet.getCode(modality);
    }

    /**
     * Every sequence item overwrites anatomicRegionCode, so only the last item counts. With items
     * coded A and B the result uses B, and if the last item has no Code Value the method returns
     * null even when an earlier item had one. An empty sequence also returns null.
     */
    private Code mapAnatomicRegion(DcmElement regionSeq) throws CodeSystemException
    {
        if (regionSeq == null)
            return null;
        String anatomicRegionCode = null;
        Dataset anatomicRegion;
        // the code value (0008,0100) of the last sequence item is used
        for (int i = 0; i < regionSeq.vm(); i++)
        {
            anatomicRegion = regionSeq.getItem(i);
            anatomicRegionCode = anatomicRegion.getString(0x80100);
        }
        if (anatomicRegionCode == null)
            return null;
        // Uses the same lookup as mapAcquisitionModality, but against the AnatomicRegion scheme
        // set.
        SchemeSetAccess access = new SchemeSetAccess(new CodeSystemDef(CSDefinition.DCMCodes), null);
        SchemeSet schemeSet = access.cs().schemeSetNN(SchemeSetDefinition.AnatomicRegion);
        if (schemeSet == null)
            throw new CodeSystemException("spiritCfg/cs/DCMCodes AnatomicRegion not available!");
        return schemeSet.getCode(anatomicRegionCode);
    }
}
