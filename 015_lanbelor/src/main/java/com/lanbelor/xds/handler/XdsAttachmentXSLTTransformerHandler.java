/*
 * Runs an XSLT transformation over every SOAP attachment of the current phase's message.
 * requestPhase selects the request or the response message. Each attachment is parsed as XML and
 * transformed with the stylesheet chosen for that phase's action and the given variables. Its
 * content is then replaced by the serialized result under the original content type, and the
 * message is saved afterwards.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.susi.soap.handler.XMLXSLTTransaformationHandlerBase;
import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.AttachmentPart;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

public class XdsAttachmentXSLTTransformerHandler extends XMLXSLTTransaformationHandlerBase {
    /**
     * Used only for a warning; attachments of other actions are still transformed.
     */
    private static final Set<String> SUPPORTED_ACTIONS = new HashSet<>(Arrays.asList("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b",
            "urn:ihe:iti:2007:CrossGatewayRetrieveResponse", "urn:ihe:iti:2007:RetrieveDocumentSetResponse"));

    protected HandlerTerminationCondition execute(SusiSoapTransactionInstance trans, Map<String, String> variableKeyValue)
            throws Exception {

        if (!SUPPORTED_ACTIONS.contains(trans.data().soapActionRqStr())) {
            trans.stl().warn("Action is not Supported! Only Submissions and Retrieve are supported!");
        }

        Iterator<AttachmentPart> attachments = (requestPhase) ? trans.data().soapRqMessage().getAttachments()
                : trans.data().soapRspMessage().getAttachments();
        // A message without attachments leaves nothing to transform, so the handler continues.
        if (attachments == null) {
            trans.stl().info("NO Documents found, do nothing!");
            return HandlerTerminationCondition.CONTINUE;
        }
        while (attachments.hasNext()) {
            AttachmentPart attachmentPart = attachments.next();
            byte[] bytes = XdsDoc.attachmentToByteArray(attachmentPart, trans.stl());
            // Every attachment must parse as XML; a non-XML attachment throws and ends the handler
            // with an exception.
            Document document = new XmlReader().read(bytes);

            // The phase's action is passed to applyStylesheet with the variables and is the same
            // for every attachment.
            String action = (requestPhase) ? trans.data().soapAction().rqAction() : trans.data().soapAction().rspAction();
            Document transformedDocument = applyStylesheet(action, document, variableKeyValue, trans.stl());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLUtils.outputDOM(transformedDocument, baos, true);
            // The original content type is reused so the attachment's MIME type does not change,
            // only its bytes.
            DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(baos.toByteArray(), attachmentPart.getDataHandler().getContentType()));
            attachmentPart.setDataHandler(dataHandler);
        }

        (requestPhase ? trans.data().soapRqMessage() : trans.data().soapRspMessage()).saveChanges();
        return HandlerTerminationCondition.CONTINUE;
    }
}
