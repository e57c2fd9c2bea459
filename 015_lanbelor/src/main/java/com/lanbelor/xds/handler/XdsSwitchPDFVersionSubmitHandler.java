/*
 * Rewrites the CDA documents carried as SOAP attachments of a submit request so that the PDF
 * embedded in each CDA is converted to PDF/A. executeSubmitRq walks the parsed submission
 * documents and parses each attachment into a DOM. It hands that DOM to Transform for conversion,
 * serializes the result with a newly configured Transformer and writes the bytes back into the
 * same attachment part. Because the document bytes change, the hash slot is removed from that
 * document's metadata. Query responses are refused with an exception, and a base64-inlined
 * document makes the whole request fail.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.transform.Transform;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * handler for Xds provide and register which converts the pdf embedded in the CDA attachments to pdf/a.
 * execute in request phase as handler with submit!
 * only MTOM / attachments are supported, b64 documents are rejected.
 * @see HandlerTerminationCondition
 */
public final class XdsSwitchPDFVersionSubmitHandler extends XdsQueryRspSubmitRqHandler {

    /**
     * Adds nothing beyond the parent's initialisation; the shown code reads no handler attributes.
     */
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    /**
     * Hook required by the parent type; this handler supports only submits, so the hook always
     * throws UnsupportedAction.
     */
    @Override
    protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans)
            throws SException {
        throw new SException(SExceptionInfo.UnsupportedAction, "the " +
                handler().buildCfgHierarchyInfo() + " only supports submit actions and not :" +
                trans.data().soapActionRqStr(),
                handler().buildCfgHierarchyInfo());
    }

    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
        // Non-submit actions and submissions without attachments take the else branch and pass
        // through unchanged with CONTINUE.
        if (trans.isSubmitAction() && trans.isSubmitWithAttachment()) {
            XdsDocs docs = trans.submitRequestParser().getDocs();
            for (XdsDoc doc : docs) {
                // The returned object is either a byte array (inline content) or an
                // AttachmentPart. Any other type fails the cast below and is reported through the
                // generic catch as PDFAUnexpectedFailure.
                Object attachment = doc.attachmentForUUID(trans.data().soapRqMessage(), trans.stl(), true);
                // An inline document throws even when earlier attachments in this loop have
                // already been rewritten.
                if (attachment instanceof byte[]) {
                    throw new SException(
                            SExceptionInfoXDS.UnsupportedTransaction,
                            "only support MTOM / attachments for submit - b64 is not enabled");
                } else {
                    try {
                        AttachmentPart attachPart = (AttachmentPart) attachment;
                        trans.stl().info("Get soap attachment");
                        byte[] cdaBytes = attachPart.getRawContentBytes();
                        trans.stl().info("Read CDA");
                        // The raw attachment bytes are parsed into a DOM, which is the form the
                        // PDF conversion takes as input.
                        Document cdaDocument = XmlCreator.createDocument(cdaBytes);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        StreamResult streamResult = new StreamResult(baos);
                        DOMSource objDomSource = new DOMSource(cdaDocument);
                        Transformer transformer = getTransformer();
                        transformer.transform(objDomSource, streamResult);

                        trans.stl().info("Convert embedded PDF");
                        // Conversion works on the parsed DOM. A null result means nothing was
                        // converted, so the loop moves on and leaves this attachment and its hash
                        // slot untouched.
                        Document cdaWithPdfA1A = new Transform().transformCDAWithEmbeddedPDFToPDFA(trans.stl(),
                                                                                                    cdaDocument);
                        if(cdaWithPdfA1A == null){
                            trans.stl().info("No convertion to pdfA1A done!");
                            continue;
                        }

                        // A fresh stream and transformer serialize the converted DOM in the
                        // configured system encoding; these bytes become the new attachment
                        // content.
                        baos = new ByteArrayOutputStream();
                        streamResult = new StreamResult(baos);
                        objDomSource = new DOMSource(cdaWithPdfA1A);
                        transformer = getTransformer();
                        transformer.transform(objDomSource, streamResult);


                        trans.stl().info("Setting CDA to soap attachment");
                        // The original content type is passed back, so the MIME part keeps its
                        // declared type.
                        attachPart.setRawContent(new ByteArrayInputStream(baos.toByteArray()), attachPart.getContentType());
                        trans.stl().info("Removing hash from metadata");
                        // The stored hash was computed over the old bytes, so the slot is dropped
                        // to keep the metadata from contradicting the rewritten document.
                        doc.removeSlot(XdsDoc.T_Hash, trans.stl());
                    }catch (SOAPException e) {
                        e.printStackTrace();
                        throw new SException(SExceptionInfoXDS.UnableToCopyDocumentAttachmentBuffer,
                                "Error processing attachment raw content bytes!", e);
                    } catch (SAXException e) {
                        e.printStackTrace();
                        throw new SException(SExceptionInfoXDS.PDFAUnexpectedFailure,
                                "Pdf was not converted because an unexpected error happens during CDA processing!", e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new SException(SExceptionInfoXDS.PDFAUnexpectedFailure,
                                "Pdf was not converted because an unexpected error happens during CDA serialization!", e);
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                        throw new SException(SExceptionInfoXDS.PDFAUnexpectedFailure,
                                "Pdf was not converted because an unexpected error happens during CDA processing!", e);
                    } catch (Exception e){
                        e.printStackTrace();
                        throw new SException(SExceptionInfoXDS.PDFAUnexpectedFailure,
                                "Pdf was not converted because an unexpected error happens!", e);
                    }
                }
            }
        } else {
            trans.stl().debug("ignore no submit (provide AND register) transaction :" + trans.data().soapActionRqStr());
        }
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Creates a new Transformer on each call with XML output, an XML declaration, the encoding
     * from the system configuration and indentation of two spaces. The indent-amount key is the
     * Apache-specific output property. Its throws Exception clause means its failures reach the
     * generic catch in executeSubmitRq.
     */
    private static Transformer getTransformer() throws Exception{
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, SSysCfgImpl.instance().getEncoding());
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        return transformer;
    }

}
