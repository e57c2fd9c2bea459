/*
 * Runs as a daemon step that moves incubating orders to status PUBLIC once they are older than
 * their incubation time. It first resolves a datasource from configuration, then reads a mandatory
 * default incubation time. Next, for each OrderType value in declaration order, it looks up an
 * active Incubation entry whose orderType attribute matches that type. A matching entry's time
 * overrides the default, and each type gets its own database update with a cutoff date derived
 * from that time. Any failure stops the run with an SException that names the failing step.
 */
package com.lanbelor.cdm.handler;

import com.lanbelor.cdm.cfg.Incubation;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.cdm.persistence.CDMDBAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.util.Date;

/**
 * Finalizes order incubations by setting orders of each order type that are older than the
 * configured incubation time to status PUBLIC.
 */
public class IncubationHandler
extends SusiHandlerExecutionCallBack<DaemonTransactionInstance>
{

    public IncubationHandler()
    {
    }

    @Override public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
    }

    @Override public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException
    {
        STL stl = trans.stl();

        DtoDSService ds = null;
        try
        {
            // The CDM-specific datasource entry is preferred. The generic DtoDatasource entry is
            // used only when the CDM one resolves to null, and a run with neither fails before any
            // database work.
            ds = (DtoDSService) handler().filter().resolveHierarchical("DtoDatasourceCDM");
            if (ds == null)
            {
                ds = (DtoDSService) handler().filter().resolveHierarchical("DtoDatasource");
            }
            if (ds == null)
            {
                throw SExceptionInfoCDM.NO_DATASOURCE_CFG_FOUND.exception(handler().buildCfgHierarchyInfo());
            }
        }
        catch (CodeSystemException e)
        {
            throw SExceptionInfoCDM.NO_DATASOURCE_CFG_FOUND.exception(handler().buildCfgHierarchyInfo(), e);
        }

        //
        // get the default incubationTime from config
        String defaultIncubationTime = null;
        try
        {
            // getAttrValNotNull makes the default mandatory: a missing incubationTime aborts the
            // run even if every order type has its own Incubation entry.
            defaultIncubationTime = handler().getAttrValNotNull("incubationTime");
            stl.info("incubationTime (default): " + defaultIncubationTime);
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_CREATE_DATE_FROMCFG.exception(handler().buildCfgHierarchyInfo(), e);
        }

        //
        // process updates
        CDMDBAccess dba = new CDMDBAccess(new DtoConnect(ds, trans.stl()));
        try
        {
            for (OrderType orderType : OrderType.values())
            {
                Incubation incubation = getIncubationForOrderType(orderType);
                // If only one order type has an Incubation entry, that type uses the entry's time
                // and every other type uses the default.
                String resultingIncubationTime = (incubation != null) ? incubation.getIncubationTime() : defaultIncubationTime;
                // Types are updated one at a time. If one update fails, the loop stops and later
                // types are skipped in this run, while updates already issued for earlier types
                // are not undone here.
                setOrder2PUBLIC(dba, resultingIncubationTime, orderType, stl);
            }
        }
        catch (CodeSystemException e)
        {
            throw SExceptionInfoCDM.CN_READ_INCUBATIONS.exception(handler().buildCfgHierarchyInfo(), e);
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    private Incubation getIncubationForOrderType(OrderType type) throws CodeSystemException
    {
        // The filter group combines three conditions: the entry is active, its class is
        // Incubation, and its orderType attribute equals the type's value rendered as a string. A
        // null result means the type has no override.
        return (Incubation) handler().filter().findObject(new COBIteratorFilterGroup(new COBIteratorFilter[] { new COBIteratorFilterActive(), new COBIteratorFilterClass(Incubation.class), new COBIteratorFilterAttribute("orderType", ""
                + type.value(), false) }), false, true);
    }

    private void setOrder2PUBLIC(CDMDBAccess dba, String incubationTime, OrderType type, STL stl) throws InternalExternalException
    {
        try
        {
            // SUtil.toPastDate turns the configured time into a cutoff date in the past.
            // dba.setOrder2PUBLIC then moves orders of this type older than that date to PUBLIC,
            // and the returned row count is logged together with the cutoff.
            Date date = SUtil.toPastDate(incubationTime);
            int rows = dba.setOrder2PUBLIC(date, type);
            stl.info("set " + rows + " incubated orders (Type: " + type + " - " + type.name() + ") older then '" + incubationTime + "' (before " + date + ") to status PUBLIC");
        }
        catch (Exception e)
        {
            throw SExceptionInfoCDM.CN_UPDATE_INCUBATED_ORDERS.exception(handler().buildCfgHierarchyInfo(), e);
        }
    }
}
