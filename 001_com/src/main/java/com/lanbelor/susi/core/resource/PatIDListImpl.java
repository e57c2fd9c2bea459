/*
 * Plain ArrayList of patient IDs serving as the concrete PatIDList.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.ArrayList;

public class PatIDListImpl extends ArrayList<PatID> implements PatIDList {

	private static final long serialVersionUID = 1L;
}
