package com.lanbelor.translog.log.obj;

/** Keys of the index values of an STL (addValue). */
public enum STLTag {
	TAG_ERROR_CODE, TAG_HV2MsgType, TAG_HV2SndApp, TAG_HV2SndFac, TAG_HV2RecApp, TAG_HV2RecFac, TAG_MessageDateTime, TAG_NZID, TAG_LogClassification
}
