/*
 * Fills an A2R2 audit parameter map with outcome fields from a death-announcement web-service
 * exchange and sends it as an audit record. Both public methods write the same ADM_ keys, taken
 * from the response on success or from "-" placeholders and the error text on failure. Each then
 * calls writeA2R2Audit with an outcome indicator of 0 or 8. writeA2R2Audit builds the audit from
 * the parameter's event, attaches a resolver that reads values from that same map, and sends the
 * audit. Exceptions inside are printed and logged rather than passed to the caller.
 */
package com.dalvelia.announcement.sender;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.translog.log.msg.STL;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.ServerInfo;
import com.dalvelia.announcement.ws.VerfahrensResponse;

public class DeathAnnouncementAuditSender {

	public void setAuditResponseSuccessData(A2R2AuditParameter a2r2audit, Response announcementResponse, String endpoint, STL log) {
		log.debug("DeathAnnouncementSendTransaction setAuditResponseSuccessData");
		// Without an audit parameter nothing can be recorded, so a null parameter makes the call a
		// no-op.
		if (a2r2audit == null)
			return;
		try {
			if (announcementResponse != null && announcementResponse.getServerInfo() != null) {
				ServerInfo serverInfo = announcementResponse.getServerInfo();
				// Concatenation with "" converts the value to its text form before storing it.
				a2r2audit.put("ADM_ServerInfo_ServerTransaktionNr", "" + serverInfo.getServerTransaktionNr());
				if (serverInfo != null && serverInfo.getSessionToken() != null)
					a2r2audit.put("ADM_ServerInfo_SessionId", serverInfo.getSessionToken().getSessionId());
			}
			if (announcementResponse != null && announcementResponse.getResponseDetail() != null) {
				// A detail of another type throws ClassCastException here; the catch below logs
				// it, and no audit is sent.
				VerfahrensResponse verfahrensResponse = (VerfahrensResponse) announcementResponse.getResponseDetail();
				if (verfahrensResponse != null && verfahrensResponse.getEntityInfoCreated() != null) {
					a2r2audit.put("ADM_EntityInfoCreated_EntityId", "" + verfahrensResponse.getEntityInfoCreated().getEntityId());
					if (verfahrensResponse.getEntityInfoCreated().getCreated() != null)
						a2r2audit.put("ADM_EntityInfoCreated_Created", verfahrensResponse.getEntityInfoCreated().getCreated().toString());
				}
				if (verfahrensResponse != null && verfahrensResponse.getMessage() != null) {
					a2r2audit.put("ADM_Message_Text", "" + verfahrensResponse.getMessage().getText());
				}
			}
			// The destination is recorded even when the response is null.
			a2r2audit.put("ADM_destination", endpoint);
			// Indicator 0 is used for this path, against 8 in the failed path.
			writeA2R2Audit(a2r2audit, 0, log);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
	}

	public void setAuditResponseFailedData(A2R2AuditParameter a2r2audit, String error, String endpoint, STL log) {
		log.debug("DeathAnnouncementSendTransaction setAuditResponseFailedData");
		if (a2r2audit == null)
			return;
		try {
			// The placeholders give the failed record the same keys a successful one would carry.
			a2r2audit.put("ADM_ServerInfo_ServerTransaktionNr", "-");
			a2r2audit.put("ADM_ServerInfo_SessionId", "-");
			a2r2audit.put("ADM_EntityInfoCreated_EntityId", "-");
			a2r2audit.put("ADM_EntityInfoCreated_Created", "-");
			a2r2audit.put("ADM_Message_Text", error);
			a2r2audit.put("ADM_destination", endpoint);
			writeA2R2Audit(a2r2audit, 8, log);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
	}

	private static void writeA2R2Audit(A2R2AuditParameter a2r2audit, int eventOutcomeIndicator, STL log) {
		log.debug("DeathAnnouncementSendTransaction writeA2R2Audit eventOutcomeIndicator " + eventOutcomeIndicator);
		try {
			Audit audit = AuditFac.create(a2r2audit.getA2R2AuditEvent(), log);
			// If the factory returns no audit, nothing is sent and nothing is logged as an error.
			if (audit == null)
				return;
			audit.getEventIdentification().setEventOutcomeIndicator("" + eventOutcomeIndicator);
			// The audit resolves its keys at send time from the parameter map, so values put
			// before this call reach the record; a non-String value throws ClassCastException,
			// which is caught below.
			audit.addValuesResolver(new KeyValuesResolver() { // Passing parameter to KeyValueResolver
						public String resolveKey(String key) throws Exception {
							return (String) a2r2audit.get(key);
						}
					});

			audit.send(log);
		} catch (Throwable e) {
			e.printStackTrace();
			log.error(e);
		}
	}

}
