/*
 * Rejects submit requests whose DICOM attachments fail limits or format checks, and lets all other
 * requests continue unchanged. executeSubmitRq first counts application/dicom documents against
 * the allowedDicomQuantity handler attribute. Then, for each DICOM document, it checks the
 * attachment size against allowedDicomSize, parses the header, checks transfer syntax and SOP
 * class, and tries a full JPEG render, in that order. The first failed check throws an SException,
 * mostly a DICOMConversionError, which ends the whole request.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.dcmutils.icon.IconCreator;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;

public class XdsDicomTransformValidation extends XdsSubmitRqHandler
{
    @Override protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance transaction) throws SException
    {
        transaction.stl().debug("XdsDicomTransformValidation start to check if dicom are valid");
        // Both limits are read from the handler configuration on every request. The checks use
        // strict greater-than, so a value equal to its limit passes.
        int allowedDicomSize = handler().getAttrValInt("allowedDicomSize");
        int allowedDicomQuantity = handler().getAttrValInt("allowedDicomQuantity");

        XdsDocs documents = transaction.submitRequestParser().getDocs();
        int dicomCounter = 0;

        // Counting comes first, so a request with too many DICOM documents is refused before any
        // attachment is read.
        dicomCounter = validateDicomCount(transaction, allowedDicomQuantity, documents);
        transaction.stl().debug("Request contains " + dicomCounter + " dicom attachments.");

        // With zero DICOM documents the per-document checks are skipped entirely.
        if (dicomCounter > 0)
        {
            for (XdsDoc document : documents)
            {
                if (XdsDoc.T_MimeType.read(document, true).value().equals("application/dicom"))
                {
                    SOAPMessage soapMessage = transaction.data().soapRqMessage();
                    AttachmentPart attachment = (AttachmentPart) document.attachmentForUUID(soapMessage, transaction.stl(), true);
                    // Size is checked before parsing, and header values before the full render.
                    // The first failure throws, so documents after a failing one are never
                    // checked.
                    validateAttachmentSize(transaction, allowedDicomSize, attachment);
                    Dataset dataset = readDataset(attachment);
                    validateTransferSyntax(transaction, dataset);
                    validateImageSopClass(transaction, dataset);
                    validateTransformationPossibility(transaction, attachment);
                }
            }
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    private int validateDicomCount(XdsTransactionInstance transaction, int allowedDicomQuantity, XdsDocs documents) throws SException
    {
        transaction.stl().debug("Validate dicom attachment count");

        // Any exception while reading a MIME type, not only SException, is wrapped as an
        // UnexpectedError.
        int dicomCounter = 0;
        try
        {
            for (XdsDoc document : documents)
            {
                if (XdsDoc.T_MimeType.read(document, true).value().equals("application/dicom"))
                {
                    dicomCounter++;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }

        // Example: allowedDicomQuantity 2 with three DICOM documents gives the message (3 > 2),
        // while exactly two documents pass.
        if (dicomCounter > allowedDicomQuantity)
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "To many dicom attachments (" + dicomCounter + " > " + allowedDicomQuantity + ")!",
                    handler().buildCfgHierarchyInfo());

        return dicomCounter;
    }

    private void validateAttachmentSize(XdsTransactionInstance transaction, int allowedDicomSize, AttachmentPart attachment) throws SException
    {
        transaction.stl().debug("Validate attachment size");

        // AttachmentPart.getSize returns -1 when the size cannot be determined, which always
        // passes the first check. The second check, on the actual raw content byte count, still
        // applies then. If either read throws, the method throws before any comparison.
        int size = -1;
        int byteLenght = -1;

        try
        {
            size = attachment.getSize();
            byteLenght = attachment.getRawContentBytes().length;
        } catch (SOAPException e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }
        if (size > allowedDicomSize)
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Attachment size to big (" + size + " > " + allowedDicomSize + ")!",
                    handler().buildCfgHierarchyInfo());

        transaction.stl().debug("Validate raw content");

        if (byteLenght > allowedDicomSize)
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Raw content to big (" + byteLenght + " > " + allowedDicomSize + ")!",
                    handler().buildCfgHierarchyInfo());
    }

    /**
     * Parses the DICOM file up to the pixel data, so header values are available without loading
     * pixels. The try-with-resources closes the attachment stream on every path.
     */
    private Dataset readDataset(AttachmentPart attachment) throws SException
    {
        DcmObjectFactory dof = DcmObjectFactory.getInstance();
        Dataset dataset = dof.newDataset();
        try
        {
            // stop reading at the pixel data tag (7FE0,0010)
            try (InputStream in = attachment.getRawContent())
            {
                dataset.readFile(in, FileFormat.DICOM_FILE, 0x7FE00010);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        } catch (SOAPException e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
        }
        return dataset;
    }

    private void validateTransferSyntax(XdsTransactionInstance transaction, Dataset dataset) throws SException
    {
        transaction.stl().debug("Validate transferSyntaxUID");
        // Transfer Syntax UID (0002,0010)
        String transferSyntaxUID = dataset.getFileMetaInfo().getString(0x20010);
        if (!("1.2.840.10008.1.2".equals(transferSyntaxUID) || "1.2.840.10008.1.2.1".equals(transferSyntaxUID)))
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Wrong TransferSyntaxUID (" + transferSyntaxUID + ")!",
                    handler().buildCfgHierarchyInfo());
    }

    /**
     * Rejects the listed SOP classes in four groups, each with its own message prefix. Any other
     * SOP class UID, including a missing one, passes.
     */
    private void validateImageSopClass(XdsTransactionInstance transaction, Dataset dataset) throws SException
    {
        transaction.stl().debug("Validate sopClassUID");
        // SOP Class UID (0008,0016)
        String sopClassUID = dataset.getString(0x80016);

        if ("1.2.840.10008.5.1.4.1.1.88.59".equals(sopClassUID))   //KeyObjectSelectionDocument
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "KeyObjectSelectionDocument (" + sopClassUID + ")!",
                    handler().buildCfgHierarchyInfo());

        else if ("1.2.840.10008.5.1.4.1.1.88.11".equals(sopClassUID)   // Basic Text SR
                || "1.2.840.10008.5.1.4.1.1.88.22".equals(sopClassUID)  // Enhanced SR
                || "1.2.840.10008.5.1.4.1.1.88.33".equals(sopClassUID)  // Comprehensive SR
                || "1.2.840.10008.5.1.4.1.1.88.67".equals(sopClassUID)  // X-Ray Radiation Dose
                || "1.2.840.10008.5.1.4.1.1.88.65".equals(sopClassUID)
                || "1.2.840.10008.5.1.4.1.1.88.50".equals(sopClassUID))  // Mammography
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "StructuredReport (" + sopClassUID + ")!",
                    handler().buildCfgHierarchyInfo());

        else if ("1.2.840.10008.5.1.1.23".equals(sopClassUID)
                || "1.2.840.10008.5.1.4.1.1.11.1".equals(sopClassUID))
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Presentation (" + sopClassUID + ")!",
                    handler().buildCfgHierarchyInfo());

        else if ("1.2.840.10008.5.1.4.1.1.7.4".equals(sopClassUID)
                || "1.2.840.10008.5.1.4.1.1.7.2".equals(sopClassUID)    // multi-frame grayscale byte secondary capture
                || "1.2.840.10008.5.1.4.1.1.7.3".equals(sopClassUID)    // multi-frame grayscale word secondary capture
                || "1.2.840.10008.5.1.4.1.1.7.1".equals(sopClassUID)    // multi-frame single bit secondary capture
                || "1.2.840.10008.5.1.4.1.1.7.4".equals(sopClassUID)    // multi-frame true color secondary capture
                || "1.2.840.10008.5.1.4.1.1.3.1".equals(sopClassUID)    // ultrasound multi-frame image storage
                || "1.2.840.10008.5.1.4.1.1.3".equals(sopClassUID)      // ultrasound multi-frame image storage (retired)
                || "1.2.840.10008.5.1.4.1.1.77.2".equals(sopClassUID))
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "MultiFrame (" + sopClassUID + ")!",
                    handler().buildCfgHierarchyInfo());
    }

    /**
     * Renders the whole attachment with the same IconCreator arguments that XdsDicomTransformJpeg
     * uses, then discards the output; only whether rendering throws matters. Any failure becomes a
     * DICOMConversionError that keeps the cause.
     */
    private void validateTransformationPossibility(XdsTransactionInstance transaction, AttachmentPart attachment) throws SException
    {
        transaction.stl().debug("Validate possibility of transformation");
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try (InputStream in = attachment.getRawContent())
        {
            new IconCreator().createIcon(in, bout, 100000, 100000, 1, false);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Jpeg transformation failed!", handler().buildCfgHierarchyInfo(), e);
        } finally
        {
            try
            {
                bout.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
