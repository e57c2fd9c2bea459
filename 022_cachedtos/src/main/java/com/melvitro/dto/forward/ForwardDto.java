package com.melvitro.dto.forward;

import com.melvitro.cldto.base.shared.Dto;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;

import org.json.JSONObject;

/**
 * An entry of the forward queue: where and how a stored message is forwarded, and its
 * properties (kept as a JSON object in the field "props").
 */
public class ForwardDto extends Dto {

	/** the retries of an entry before the queue gives it up */
	public static int MAX_RETRY = 3;

	private static final int PK = 0, FORWARD_GROUP = 1, FORWARD_TYPE = 2, ACTIVE = 3, DESTINATION = 4, PAT_UID = 5,
			STY_UID = 6, SERVICE_CFG_NAME = 7, RETRY = 8, TRANSACTION_ID = 9, DATA_FILE = 10, PROPS = 11;

	public ForwardDto() {
		super(DtoInfoFacFW.getInstance().getDtoInfo(0));
	}

	public String getPk() { return getDtoValue(PK) != null ? getDtoValue(PK).toString() : null; }

	public String getForwardGroup() { return (String) getDtoValue(FORWARD_GROUP); }

	public void setForwardGroup(String v) { setDtoValue(FORWARD_GROUP, v); }

	public String getForwardType() { return (String) getDtoValue(FORWARD_TYPE); }

	public void setForwardType(String v) { setDtoValue(FORWARD_TYPE, v); }

	public void setActive(int v) { setDtoValue(ACTIVE, v); }

	public void setDestination(String v) { setDtoValue(DESTINATION, v); }

	public void setPatUid(String v) { setDtoValue(PAT_UID, v); }

	public void setStyUid(String v) { setDtoValue(STY_UID, v); }

	public void setServiceCfgName(String v) { setDtoValue(SERVICE_CFG_NAME, v); }

	public int getRetry() { return getDtoValue(RETRY) != null ? ((Number) getDtoValue(RETRY)).intValue() : 0; }

	public void setRetry(int v) { setDtoValue(RETRY, v); }

	public void setTransactionID(String v) { setDtoValue(TRANSACTION_ID, v); }

	public byte[] getDataFile() { return (byte[]) getDtoValue(DATA_FILE); }

	public void setDataFile(byte[] v) { setDtoValue(DATA_FILE, v); }

	/** sets a field, by index, from its text */
	public void setDtoValueFast(int index, String value) {
		setDtoValue(index, dtoInfo().getFieldDef(index).fromString(value));
	}

	public String getProp(String name) {
		Object props = getDtoValue(PROPS);
		return props == null ? null : new JSONObject((String) props).optString(name, null);
	}

	/** sets a property; a null value removes it */
	public void setProp(String name, String value) {
		Object props = getDtoValue(PROPS);
		setDtoValue(PROPS, (props == null ? new JSONObject() : new JSONObject((String) props)).put(name, value).toString());
	}

	public void addProp(String name, String value) {
		setProp(name, value);
	}
}
