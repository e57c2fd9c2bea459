/*
 * Handles a delete-item confirmation SOAP request. It reads the order id and the reported CDD
 * status from the request body, records the outcome on that order in the database, and answers
 * with a confirmation response whose status attribute is SUCCESS. The three steps run in a fixed
 * order. A failure in any step throws an SException specific to that step, so no response is set.
 */
package com.lanbelor.cdm.handler;

import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.soap.AddOrderResponse;
import com.lanbelor.cdm.define.soap.DeleteItemConfirmResponse;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.cdm.parser.DelteItemConfirmationRequestParser;
import com.lanbelor.cdm.persistence.CDMDBAccess;
import com.lanbelor.cdm.transaction.ConfirmOrderInstance;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.dto.db.DtoConnect;

import org.w3c.dom.Document;

public class ConfirmOrderHandler
extends CDMBaseHandler<ConfirmOrderInstance>
{

    public ConfirmOrderHandler()
    {
    }

    @Override public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
    }

    @Override public HandlerTerminationCondition execute(ConfirmOrderInstance trans) throws SException
    {
        STLSoap stl = trans.stl();
        String id = null;
        CDDStatus cddstatus = null;
        OrderStatus status = null;

        //
        // parse request
        try
        {
            DelteItemConfirmationRequestParser rqParser = new DelteItemConfirmationRequestParser(trans.data().soapRqBodyRootElem());
            id = rqParser.getId();
            cddstatus = rqParser.getStatus();
            // Only CDDStatus.SUCCESS marks the order DELETED; every other status maps to FAILED.
            // Both the derived order status and the raw CDD status are passed to confirmOrder
            // below.
            status = ((cddstatus == CDDStatus.SUCCESS) ? OrderStatus.DELETED : OrderStatus.FAILED);
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_PARSE_DELETEITEMCONFIRMREQUEST.exception(handler().buildCfgHierarchyInfo(), e);
        }

        //
        // update database
        try
        {
            CDMDBAccess dba = new CDMDBAccess(new DtoConnect(trans.service().getDatasource(), stl));
            int cnt = dba.confirmOrder(id, status.value(), cddstatus.value());
            // Exactly one row must change: 0 means no order matched the id, and more than 1 means
            // several rows shared it. Both cases are logged and rejected with CN_UPDATE_CONFIRM.
            if (cnt != 1)
            {
                stl.error("confirmOrder updated '" + cnt + "' rows in the DB - 1 was expected!!");
                throw SExceptionInfoCDM.CN_UPDATE_CONFIRM.exception(handler().buildCfgHierarchyInfo());
            }
        }
        catch (Exception e)
        {
            // The SException thrown just above is rethrown as it is, so it is not wrapped a second
            // time. Only other failures, such as database errors, are wrapped here.
            if (e instanceof SException)
            {
                throw (SException) e;
            }
            throw SExceptionInfoCDM.CN_UPDATE_CONFIRM.exception(handler().buildCfgHierarchyInfo(), e);
        }

        //
        // create response
        Document response = null;
        try
        {
            response = XmlCreator.createDocumentWithNS(DeleteItemConfirmResponse.NodeName.toString(), DeleteItemQueryResponse.Namespace.toString());
            // Reaching this point means the single-row update succeeded, so the status is fixed
            // and no order data is echoed back.
            response.getDocumentElement().setAttribute(AddOrderResponse.Attribute.status.toString(), "SUCCESS");
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_CREATE_RSP.exception(handler().buildCfgHierarchyInfo(), e);
        }
        // This runs outside the try, so a response is set only after the document was built
        // without error.
        trans.data().createSetSoapRsp(response.getDocumentElement(), trans.stl());

        return HandlerTerminationCondition.CONTINUE;
    }
}
