/*
 * Builds the XML documents returned for a delete-item query: a root element in the response
 * namespace that holds either one DeleteItem child per order or one Error child describing a
 * failure. Each child element is created in its own namespaced document and then attached to the
 * response root through XmlCreator.appendElement. The builder keeps no state, so one instance can
 * build several responses.
 */
package com.lanbelor.cdm.handler;

import com.lanbelor.cdm.define.soap.DeleteItem;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * builds a DeleteItemQueryResponse
 */
public class DeleteItemQueryResponseBuilder
{
    public Document buildResponse(List<CDMOrderDto> dtos) throws Exception
    {
        // Children are appended in list order, and an empty list yields only the bare root
        // element. Failures propagate as plain exceptions for the caller to wrap, as
        // QueryOrdersHandler does with CN_CREATE_RSP.
        Document response = createEmptyResponse();
        for (CDMOrderDto dto : dtos)
        {
            addDto(response, dto);
        }
        return response;
    }

    /**
     * creates an error response
     */
    public Document buildErrorResponse(SException ex) throws SException
    {
        try
        {
            Document response = createEmptyResponse();
            // The Error element gets errorCode and errorText from the exception's info, so the
            // client sees the same code and text the SException carries.
            Element elError = XmlCreator.createDocumentWithNS(DeleteItemQueryResponse.Error.NodeName.toString(), DeleteItemQueryResponse.Namespace.toString()).getDocumentElement();
            elError.setAttribute(DeleteItemQueryResponse.Error.Attribute.errorCode.toString(), ex.getInfo().getCode());
            elError.setAttribute(DeleteItemQueryResponse.Error.Attribute.errorText.toString(), ex.getInfo().getText());
            XmlCreator.appendElement(response, elError);
            return response;
        }
        catch (Exception e)
        {
            // Failures are wrapped with the class's simple name as context, because the builder
            // has no handler configuration to build hierarchy info from.
            throw SExceptionInfoCDM.CN_CREATE_ERROR_RSP.exception(getClass().getSimpleName(), e);
        }
    }

    private Document createEmptyResponse() throws Exception
    {
        return XmlCreator.createDocumentWithNS(DeleteItemQueryResponse.NodeName.toString(), DeleteItemQueryResponse.Namespace.toString());
    }

    private void addDto(Document response, CDMOrderDto dto) throws Exception
    {
        Document docDeleteItem = XmlCreator.createDocumentWithNS(DeleteItem.NodeName.toString(), DeleteItemQueryResponse.Namespace.toString());
        Element elDeleteItem = docDeleteItem.getDocumentElement();
        elDeleteItem.setAttribute(DeleteItem.Attribute.bpkgh.toString(), dto.getBpkgh());
        // Numeric fields become strings through concatenation with an empty string, so a count of
        // 3 is written as "3"; status and type are converted the same way.
        elDeleteItem.setAttribute(DeleteItem.Attribute.cddrqcnt.toString(), "" + dto.getCddrqcnt());
        elDeleteItem.setAttribute(DeleteItem.Attribute.docid.toString(), dto.getDocid());
        elDeleteItem.setAttribute(DeleteItem.Attribute.id.toString(), dto.getId());
        elDeleteItem.setAttribute(DeleteItem.Attribute.lpid.toString(), dto.getLpid());
        elDeleteItem.setAttribute(DeleteItem.Attribute.status.toString(), "" + dto.getStatus());
        elDeleteItem.setAttribute(DeleteItem.Attribute.timestamp.toString(), TimeTool.date2StrgUTC(dto.getTimestamp()));
        elDeleteItem.setAttribute(DeleteItem.Attribute.type.toString(), "" + dto.getType());
        XmlCreator.appendElement(response, elDeleteItem);
    }

}
