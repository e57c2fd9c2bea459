/*
 * Reads a delete-confirmation request: the order id, a numeric status mapped to CDDStatus, and an
 * optional Error element. hasError tells whether an Error element exists, and getErrorCode and
 * getErrorText read its attributes.
 */
package com.lanbelor.cdm.parser;

import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.soap.DeleteItemConfirmationRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.xml.parser.XmlParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DelteItemConfirmationRequestParser extends XmlParser<DeleteItemConfirmationRequest.Attribute>
{
    public DelteItemConfirmationRequestParser(Element rootElement) throws Exception {
        super(rootElement);
    }

    public String getId() { return getValue(DeleteItemConfirmationRequest.Attribute.id); }

    public CDDStatus getStatus() throws Exception
    {
        // The status value must be a decimal integer; otherwise parseInt throws
        // NumberFormatException before CDDStatus.valueOf is reached.
        CDDStatus status = CDDStatus.valueOf(Integer.parseInt(getValue(DeleteItemConfirmationRequest.Attribute.status)));
        return status;
    }

    public boolean hasError()
    {
        NodeList elErrors = getElementsByTagName(DeleteItemQueryResponse.Namespace.toString(), DeleteItemConfirmationRequest.Error.NodeName);
        // A null NodeList and an empty one both count as no error.
        if(elErrors != null && elErrors.getLength() > 0) {
            return true;
        }
        return false;
    }

    public String getErrorCode()
    {
        // Reads from the element that getElementByTagName returns, searched in the same namespace
        // and under the same node name as hasError.
        return  getElementByTagName(DeleteItemQueryResponse.Namespace.toString(), DeleteItemConfirmationRequest.Error.NodeName).
                getAttribute(DeleteItemConfirmationRequest.Error.Attribute.errorCode.toString());
    }

    public String getErrorText()
    {
        return  getElementByTagName(DeleteItemQueryResponse.Namespace.toString(), DeleteItemConfirmationRequest.Error.NodeName).
                getAttribute(DeleteItemConfirmationRequest.Error.Attribute.errorText.toString());
    }
}
