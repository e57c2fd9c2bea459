package com.lanbelor.hl7v3.ws.interfaces;

import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.TS;
import java.util.List;

/**
 * An HL7 v3 interaction (transmission wrapper): implemented by the generated message roots.
 */
public interface Message
{
	II getId();

	TS getCreationTime();

	List<ED> getAttachmentText();
}
