package com.lanbelor.susi.core.resource;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.List;

/**
 * The patient IDs of a message, in message order.
 */
public interface PatIDList extends List<PatID> {
}
