/*
 * Gives typed access to one CDM order row. Each getter or setter reads or writes one slot of the
 * generic DTO storage, chosen by an index constant that must match the field order of DTO 0 in
 * DtoInfoFacCDM. Getters cast to the column's declared type: VARCHAR to String, INTEGER to
 * Integer, TIMESTAMP to Date.
 */
package com.melvitro.dto.cdm;

import com.melvitro.cldto.base.shared.Dto;
import com.melvitro.cldto.shared.DtoInfoFacCDM;

import java.util.Date;

/** A CDM (content delete management) order, a row of the CDM order table. */
public class CDMOrderDto extends Dto {

	/**
	 * Each constant is a position in DtoInfoFacCDM's field list; for example, TIMESTAMP = 8 is the
	 * field stored in column order_timestamp. Reordering either list breaks the mapping.
	 */
	private static final int ID = 0, BPKGH = 1, STATUS = 2, LPID = 3, HOMECOMID = 4, ORDERID = 5, TYPE = 6, DOCID = 7,
			TIMESTAMP = 8, CDDSTATUS = 9, CDDRQCNT = 10;

	public CDMOrderDto() {
		super(DtoInfoFacCDM.getInstance().getDtoInfo(0));
	}

	public String getId() { return (String) getDtoValue(ID); }

	public String getBpkgh() { return (String) getDtoValue(BPKGH); }

	public void setBpkgh(String v) { setDtoValue(BPKGH, v); }

	/**
	 * Returns Integer rather than int, so an unset status comes back as null instead of failing on
	 * unboxing.
	 */
	public Integer getStatus() { return (Integer) getDtoValue(STATUS); }

	public void setStatus(int v) { setDtoValue(STATUS, v); }

	public String getLpid() { return (String) getDtoValue(LPID); }

	public void setLpid(String v) { setDtoValue(LPID, v); }

	public void setHomecomid(String v) { setDtoValue(HOMECOMID, v); }

	public String getOrderid() { return (String) getDtoValue(ORDERID); }

	public void setOrderid(String v) { setDtoValue(ORDERID, v); }

	public Integer getType() { return (Integer) getDtoValue(TYPE); }

	public void setType(int v) { setDtoValue(TYPE, v); }

	public String getDocid() { return (String) getDtoValue(DOCID); }

	public void setDocid(String v) { setDtoValue(DOCID, v); }

	public Date getTimestamp() { return (Date) getDtoValue(TIMESTAMP); }

	public void setTimestamp(Date v) { setDtoValue(TIMESTAMP, v); }

	public void setCddstatus(int v) { setDtoValue(CDDSTATUS, v); }

	public Integer getCddrqcnt() { return (Integer) getDtoValue(CDDRQCNT); }

	public void setCddrqcnt(int v) { setDtoValue(CDDRQCNT, v); }

	/**
	 * Delegates to the base copyValues; the parameter type allows only another CDMOrderDto as the
	 * target.
	 */
	public void copyValuesTo(CDMOrderDto target) { copyValues(target); }
}
