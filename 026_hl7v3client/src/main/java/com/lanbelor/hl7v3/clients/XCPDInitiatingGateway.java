package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.audit.creator.XCPDQueryAuditCreator;
import com.lanbelor.hl7v3.messages.IHEActor;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.ws.soap.MessageInfo;

/**
 * IHE XCPD initiating gateway (ITI-55): sends a cross gateway patient discovery query PRPA_IN201305UV02 to a responding
 * gateway and reads its PRPA_IN201306UV02; with auditing enabled, the initiating gateway's audit is sent to the configured
 * audit repository after the answer.
 */
public class XCPDInitiatingGateway extends V3Client<PRPAIN201305UV02, PRPAIN201306UV02>
{
	public static final String ACTION = "urn:hl7-org:v3:PRPA_IN201305UV02:CrossGatewayPatientDiscovery";

	private boolean auditEnabled;
	private AuditClientConfiguration auditConfiguration;

	public void setAuditEnabled(boolean auditEnabled)
	{
		this.auditEnabled = auditEnabled;
	}

	public void setAuditConfiguration(AuditClientConfiguration auditConfiguration)
	{
		this.auditConfiguration = auditConfiguration;
	}

	public PRPAIN201306UV02 crossGatewayPatientDiscoverySend(PRPAIN201305UV02 query) throws Exception
	{
		PRPAIN201306UV02 rsp = send(query, ACTION, PRPAIN201306UV02.class);
		if(auditEnabled && auditConfiguration != null)
			new XCPDQueryAuditCreator(auditConfiguration.getAuditSourceIdentifier(), auditConfiguration.isUseV2format(), IHEActor.INIT_GATEWAY,
					new MessageInfo(null, null, null, ACTION, getEndpoint().toExternalForm(), null, null), query, rsp)
					.send(auditConfiguration.getAuditRepositoryConfiguration(), getSoapLoggingHandler().getLogger());
		return rsp;
	}
}
