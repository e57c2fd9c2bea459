/*
 * Answers a delete-item query SOAP request for one home community. It parses the home community id
 * and loads that community's orders from the database, passing maxRetryCnt and orderReturnCnt to
 * the query. It then raises each returned order's request counter, stores the change and returns
 * the orders as a DeleteItemQueryResponse. Both fields take their configured values in
 * classLoaded, which must run before execute for the configuration to apply.
 */
package com.lanbelor.cdm.handler;

import com.lanbelor.cdm.parser.DeleteItemQueryRequestParser;
import com.lanbelor.cdm.persistence.CDMDBAccess;
import com.lanbelor.cdm.transaction.QueryOrdersInstance;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.db.DtoConnect;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class QueryOrdersHandler
        extends CDMBaseHandler<QueryOrdersInstance>
{
    /**
     * The defaults 3 and 10 hold only until classLoaded reads maxRetryCnt and orderReturnCnt from
     * the handler configuration. The same values are passed there as fallbacks, so an absent
     * attribute changes nothing.
     */
    private int maxRetryCnt = 3;
    private int orderReturnCnt = 10;

    public QueryOrdersHandler()
    {
    }

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        maxRetryCnt = handler().getAttrValInt("maxRetryCnt", 3);
        orderReturnCnt = handler().getAttrValInt("orderReturnCnt", 10);
    }

    @Override
    public HandlerTerminationCondition execute(QueryOrdersInstance trans) throws SException
    {
        STLSoap stl = trans.stl();
        String homeComId = null;

        //
        // parse request
        try
        {
            DeleteItemQueryRequestParser rqParser = new DeleteItemQueryRequestParser(trans.data().soapRqBodyRootElem());
            homeComId = rqParser.getHomeCommunityId();
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_PARSE_DELETEITEMQUERYREQUEST.exception(handler().buildCfgHierarchyInfo(), e);
        }
        stl.info("homeComId: " + homeComId);
        // A missing or whitespace-only id, such as "  ", is rejected before any database access
        // takes place.
        if ((homeComId == null) || (homeComId.trim().length() == 0))
        {
            throw SExceptionInfoCDM.NO_HOMCOMID_IN_RQ.exception(handler().buildCfgHierarchyInfo());
        }

        //
        // query database
        ArrayList<CDMOrderDto> dtos;
        try
        {
            CDMDBAccess dba = new CDMDBAccess(new DtoConnect(trans.service().getDatasource(), stl));
            dtos = dba.queryOrdersViaHomeComId(homeComId, maxRetryCnt, orderReturnCnt);
            // The counter is raised right after the query and before the response is built, so the
            // response carries the incremented values.
            increaseCDDRQCNT(dtos, dba);
        }
        catch (Exception e)
        {
            // SExceptions from the data layer pass through unchanged; any other failure is wrapped
            // as CN_QUERY_DB.
            if (e instanceof SException)
            {
                throw (SException) e;
            }
            throw SExceptionInfoCDM.CN_QUERY_DB.exception(handler().buildCfgHierarchyInfo(), e);
        }

        //
        // create response
        Document response = null;
        try
        {
            response = new DeleteItemQueryResponseBuilder().buildResponse(dtos);
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_CREATE_RSP.exception(handler().buildCfgHierarchyInfo(), e);
        }
        trans.data().createSetSoapRsp(response.getDocumentElement(), trans.stl());

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * increases CDDRQCNT for the provided order(s), based on the provided DB-Access
     * 
     * @param orders the orders to update
     * @param dba the DB Access, which holds the DB connection
     * @throws Exception
     */
    private void increaseCDDRQCNT(ArrayList<CDMOrderDto> orders, CDMDBAccess dba) throws Exception
    {
        for (CDMOrderDto order : orders)
        {
            // The counter is raised in memory first: an order read with cddrqcnt 2 is set to 3.
            // The whole list is then written back in one updateOrder call. With no orders nothing
            // is incremented, and updateOrder receives an empty list.
            order.setCddrqcnt(order.getCddrqcnt() + 1);
        }
        dba.updateOrder(orders);
    }
}
