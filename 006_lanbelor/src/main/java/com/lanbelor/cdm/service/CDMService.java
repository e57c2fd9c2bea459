/*
 * Runs the CDM SOAP service. On start it looks up the datasource for the service. For
 * QueryOrdersInstance transactions it turns errors into either a SOAP error response or a SOAP
 * fault, and other transaction types get the base class's handling.
 */
package com.lanbelor.cdm.service;

import com.lanbelor.cdm.handler.DeleteItemQueryResponseBuilder;
import com.lanbelor.cdm.transaction.QueryOrdersInstance;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.shared.DtoInfoFacCDM;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;

public class CDMService extends SusiSoapService
{
    private static final long serialVersionUID = 5547249438573071082L;

    static
    {
        // Calls DtoInfoFacCDM.getInstance once when the class loads, before any service instance
        // starts.
        DtoInfoFacCDM.getInstance();
    }

    private DtoDSService datasource = null;

    @Override
    protected void serviceStart(STL l) throws Throwable
    {
        super.serviceStart(l);

        /** dso loader */
        l.info("get datasource configuration for service: " + getKey());
        // The CDM-specific entry is tried first, and the general "DtoDatasource" only when it
        // resolves to null. If both are null, getDatasource returns null.
        datasource = (DtoDSService) filter().resolveHierarchical("DtoDatasourceCDM");
        if(datasource == null)
        {
            datasource = (DtoDSService) filter().resolveHierarchical("DtoDatasource");
        }
    }

    @Override
    protected void serviceStop(STL l) throws Throwable
    {
        l.info("CDMService stop");
        super.serviceStop(l);
    }

    public SExceptionInfoBase getDefaultExternalableException() { return SExceptionInfoCDM.CDM_DEFAULT_INTERNALERROR; }

    @Override
    public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException
    {
        if (trans instanceof QueryOrdersInstance)
        {
            trans.stl().startPart(getClass(), "createQueryOrdersErrorRsp");
            try
            {
                QueryOrdersInstance strans = (QueryOrdersInstance) trans;
                // Only the first exception of the chosen list is reported, so the list must hold
                // at least one entry.
                List<SException> liste = partialErrors ? trans.partialExceptions() : trans.exceptions();
                SException ex = liste.get(0);
                if (ex.getInfo().protokollSpecificError() == SExceptionInfo.ProtocolSpecificError.YES)
                {
                    // Protocol-specific errors are converted to their external form and written
                    // into the transaction's SOAP response as a DeleteItemQueryResponse error
                    // body, instead of a fault.
                    ex = ex.toExternalException(returnInternalExceptionInfo(), ((SExceptionInfoCDM)ex.getInfo()).getExternalReturnableInfo(), trans.stl());
                    strans.data().createSetSoapRsp(
                            new DeleteItemQueryResponseBuilder().buildErrorResponse(ex).getDocumentElement(), trans.stl());
                }
                else
                {
                    trans.stl().debug("The Exception is NOT protocol specific -> return Soap Fault");
                    super.handleExceptions(strans, partialErrors);
                }
            }
            finally
            {
                trans.stl().stopActPart();
            }
            // Both branches report ERROR_HANDLING_DONE; in the fault branch, whatever the base
            // handler returned is ignored.
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;
        }
        return super.handleExceptions(trans, partialErrors);
    }

    public DtoDSService getDatasource() { return datasource; }
}
