/*
 * Stores and reads CDM orders through a DtoConnect and one shared CDMOrderDtoHandle, whose field
 * definitions by index supply column names and filter fields. Every method opens a logging part on
 * the connection's STL and closes it in finally. Each method opens and closes the connection
 * itself, except insertOrder when handleConnection is false. The two SQL update methods run in a
 * transaction, roll back and return 0 on any exception, and always end with closeAndCommit.
 * Queries build a Filter over the handle and pull rows with a DtoSqlFetcher.
 */
package com.lanbelor.cdm.persistence;

import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.dto.cdm.CDMOrderDto;
import com.melvitro.dto.cdm.CDMOrderDtoHandle;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.susi.STLContentDto;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class CDMDBAccess
{
    private DtoConnect dtoConnect = null;
    /**
     * The same handle is used by every method, so each query calls addAllToTmpReturnFields on it
     * again before fetching.
     */
    private final CDMOrderDtoHandle dtoHandle = new CDMOrderDtoHandle();

    public CDMDBAccess(DtoConnect dtoConnect)
    {
        this.dtoConnect = dtoConnect;
    }

    public DtoConnect getDtoConnect() {return dtoConnect; }

    /**
     * With handleConnection false, the caller must have opened the connection and must close it
     * afterwards. With true, the connection is opened here and closed even when insert throws.
     * Returns the count from dtoConnect.insert.
     */
    public int insertOrder(CDMOrderDto order, boolean handleConnection) throws Exception
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "insertOrder");

        int cnt = 0;
        if(handleConnection) dtoConnect.open();
        try
        {
            cnt = dtoConnect.insert(order, dtoHandle);
        }
        finally
        {
            if(handleConnection) { dtoConnect.close(); }
            stl.stopActPart();
        }

        return cnt;
    }

    /**
     * Unlike insertOrder, this always opens and closes the connection itself and returns the count
     * from updateWithPks.
     */
    public int updateOrder(ArrayList<CDMOrderDto> orders) throws Exception
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "updateOrder");

        try
        {
            dtoConnect.open();
            return dtoConnect.updateWithPks(orders, dtoHandle);
        }
        finally
        {
            dtoConnect.close();
            stl.stopActPart();
        }
    }

    /**
     * Sets the status column (field 2) and the cddstatus column (field 9) of the order whose id
     * column (field 0) equals id. Returns the affected row count, or 0 when anything fails, so an
     * unknown id and a failed update both give 0.
     */
    public int confirmOrder(String id, int status, int cddstatus) throws SException
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "confirmOrder");

        /** prepare update */
        try
        {
            /** Update ORDER status *****************************************************************/
            /*  extract db column names */
            String colid = dtoHandle.getFieldDef(0).getDbname();
            String colStatus = dtoHandle.getFieldDef(2).getDbname();
            String colcddstatus = dtoHandle.getFieldDef(9).getDbname();
            String table = dtoHandle.getDbtable(dtoConnect.dsService());
            dtoConnect.openTransaction();
            // Both status values are ints and go straight into the SQL text; only id is bound as a
            // parameter.
            String sql = "update " + table + " set " + colStatus + " = '" + status + "', " +  colcddstatus  + " = '" + cddstatus + "' where " + colid + " = ?";
            stl.debug("[SQL] " + sql + " [" + id + "]");
            PreparedStatement stmt = dtoConnect.getConnect().createPrepareStatment(sql, false);
            stmt.setString(1, id);

            return dtoConnect.getConnect().executeInsertUpdate(stmt);

        }
        catch (Exception e)
        {
            stl.notice("problem during update: " + e.getMessage());
            stl.notice(e);
            // After the rollback, the finally block still calls closeAndCommit, so the connection
            // is closed on both paths.
            dtoConnect.rollback();
            return 0;
        }
        finally
        {
            dtoConnect.closeAndCommit();
            stl.stopActPart();
        }
    }

    /**
     * @param homeComId - homeCommunityId of target miraweb
     * @param maxRetryCnt - maximum retry count
     * @param orderAmount - maximum count of order to select
     * @return order instance
     * @throws Exception
     */
    public ArrayList<CDMOrderDto> queryOrdersViaHomeComId(String homeComId, int maxRetryCnt, int orderAmount) throws Exception
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "queryOrdersViaHomeComId");

        try
        {
            /** create fetch filter */
            Filter dtoFilter = new Filter(dtoConnect.dsService(), dtoConnect.stl());
            FilterElement fe = dtoFilter.createFetchResultAndRelation(dtoHandle);
            dtoHandle.addAllToTmpReturnFields();

            /** set filter value */
            stl.addIndexIDs(homeComId);
            // The filter matches field 4 equal to homeComId and field 10 below maxRetryCnt. A
            // second group on status field 2 accepts PUBLIC, ORDERED or FAILED.
            FilterGroup fg = fe.createANDFilterGroup(new FilterValue(4, "=", homeComId));
            fg.setANDValue(new FilterValue(10, "<", maxRetryCnt));
            FilterGroup fgStatus = fe.createANDFilterGroup(new FilterValue(2, "=", OrderStatus.PUBLIC.value()));
            fgStatus.setORValue(new FilterValue(2, "=", OrderStatus.ORDERED.value()));
            fgStatus.setORValue(new FilterValue(2, "=", OrderStatus.FAILED.value()));


            /** prepare fetch parameters */
            ArrayList<CDMOrderDto> orders = new ArrayList<>();
            dtoConnect.open();
            DtoSqlFetcher<CDMOrderDto> fetcher = new DtoSqlFetcher<> (dtoConnect, dtoFilter);

            // Stops at orderAmount rows or at the first null from the fetcher. Example: with
            // orderAmount 5 and 3 matching rows, it logs "found 3 order(s)" and returns 3; with 8
            // matching rows, it returns 5 and never asks for a sixth.
            for(int i = 0; i < orderAmount; i++)
            {
                CDMOrderDto order =  fetcher.next();
                if(order == null)
                {
                    stl.debug("found " + i + " order(s)");
                    break;
                }
                orders.add(order);
                stl.addContent(STLLevel.TRACE, new STLContentDto(order, "resultOrder" + i));
            }
            // This notice is logged whenever the limit is hit, even if no more rows exist. With
            // orderAmount 0, the loop never runs and the notice is logged for an empty list.
            if(orders.size() == orderAmount)
            {
                stl.notice("orderAmount (" + orderAmount + ") reached");
            }

            return orders;
        }
        finally
        {
            dtoConnect.close();
            stl.stopActPart();
        }
    }

    /**
     * Returns true if at least one order has docid field 7 equal to docId and type field 6 equal
     * to type's value. Only the first fetched row is read.
     */
    public boolean checkOrderExistsForDocId(String docId, OrderType type) throws Exception
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "checkOrderExistsForDocId");

        try
        {
            /** create fetch filter */
            Filter dtoFilter = new Filter(dtoConnect.dsService(), dtoConnect.stl());
            FilterElement fe = dtoFilter.createFetchResultAndRelation(dtoHandle);
            dtoHandle.addAllToTmpReturnFields();

            stl.addIndexIDs(docId);
            FilterGroup fg = fe.createANDFilterGroup(new FilterValue(7, "=", docId));
            fg.setANDValue(new FilterValue(6, "=", type.value()));

            dtoConnect.open();

            DtoSqlFetcher<CDMOrderDto> fetcher = new DtoSqlFetcher<>(dtoConnect, dtoFilter);
            CDMOrderDto order = fetcher.next();
            if(order == null)
            {
                // Returning here still runs the finally block, so the connection is closed for
                // both results.
                return false;
            }

            stl.addContent(STLLevel.TRACE, new STLContentDto(order, "existing order"));
        }
        finally
        {
            dtoConnect.close();
            stl.stopActPart();
        }

        return true;
    }

    /**
     * Moves orders of the given type from INCUBATION to PUBLIC when their timestamp column (field
     * 8) is strictly before date. Returns the number of changed rows, or 0 on failure.
     */
    public int setOrder2PUBLIC(Date date, OrderType type) throws SException
    {
        STL stl = dtoConnect.stl();
        stl.startPart(getClass(), "setOrder2PUBLIC");

        try
        {
            /** Update ORDER status from INCUBATION to PUBLIC for orders older than the given date */

            /*  extract db column names */
            String colType = dtoHandle.getFieldDef(6).getDbname();
            String colStatus = dtoHandle.getFieldDef(2).getDbname();
            String colTimestamp = dtoHandle.getFieldDef(8).getDbname();
            String table = dtoHandle.getDbtable(dtoConnect.dsService());

            dtoConnect.openTransaction();

            PreparedStatement stmt = dtoConnect.getConnect().createPrepareStatment("update " + table +
                    " set " + colStatus + " = ?" +
                    " where " + colTimestamp + " < ?" +
                    " and " + colStatus + " = ?" +
                    " and " + colType + " = ?", false);

            stmt.setInt(1, OrderStatus.PUBLIC.value());
            // The date is passed by its epoch milliseconds, and the debug line below logs that
            // millisecond number rather than a formatted time.
            stmt.setTimestamp(2, new Timestamp(date.getTime()));
            stmt.setInt(3, OrderStatus.INCUBATION.value());
            stmt.setInt(4, type.value());

            stl.debug("SQL update " + table + " set " + colStatus + " = " + OrderStatus.PUBLIC.value() +
            " where " + colTimestamp + " < " + date.getTime() +
                    " and " + colStatus + " = " + OrderStatus.INCUBATION.value() +
                    " and " + colType + " = " + type.value());

            return dtoConnect.getConnect().executeInsertUpdate(stmt);
        }
        catch (Exception e)
        {
            // Unlike confirmOrder, this logs the failure at error level before the rollback.
            stl.error("problem during update: " + e.getMessage());
            stl.notice(e);
            dtoConnect.rollback();
            return 0;
        }
        finally
        {
            dtoConnect.closeAndCommit();
            stl.stopActPart();
        }
    }
}
