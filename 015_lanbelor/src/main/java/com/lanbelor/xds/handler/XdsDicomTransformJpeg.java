/*
 * Supplies three hooks for XdsAppendAssociationHandler: application/dicom as the source MIME type,
 * image/jpeg as the new one, and a conversion that renders a DICOM attachment into one JPEG byte
 * array with IconCreator.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.dcmutils.icon.IconCreator;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.AttachmentPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * This handler transforms dicom documents into jpeg documents.
 */
public class XdsDicomTransformJpeg extends XdsAppendAssociationHandler
{

    @Override
    protected String getOriginalDocumentMimeType()
    {
        return "application/dicom";
    }

    @Override
    protected String getNewDocumentMimeType()
    {
        return "image/jpeg";
    }

    /**
     * Any failure while rendering, of any exception type, becomes a DICOMConversionError
     * SException. On success the returned list always has exactly one element.
     */
    @Override
    protected List<byte[]> createDocument(XdsTransactionInstance transaction, XdsDoc document, AttachmentPart attachment) throws SException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try
        {
            new IconCreator().createIcon(attachment.getRawContent(), bout, 100000, 100000, 1, false);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new SException(SExceptionInfoXDS.DICOMConversionError, "Jpeg transformation failed!", handler().buildCfgHierarchyInfo());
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
        // Reading the bytes after close works, because closing a ByteArrayOutputStream has no
        // effect.
        return Arrays.asList(new byte[][]{bout.toByteArray()});
    }
}
