/*
 * Builds one eCH-0214 request from a PDQ query. The header comes from the configuration plus a
 * fresh message id, the current time and the query's id root. The content holds one person request
 * per VN found among the query's living subject ids, and a query with no such VN is rejected
 * instead of producing an empty request.
 */
package com.lanbelor.upi.mapper;

import ch.ech.xmlns.ech_0058._5.HeaderType;
import ch.ech.xmlns.ech_0058._5.SendingApplicationType;
import ch.ech.xmlns.ech_0214._1.Request;

import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectId;

import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Maps a PDQ find candidates query (PRPA_IN201305UV02) to an eCH-0214 SPID request: one getInfoPersonRequest per
 * living subject id of the VN domain, under an eCH-0058 header (message type 1021, action 5) of the configuration.
 */
public class FindCandidatesMapper
{
	public static Request convert(PRPAIN201305UV02 rq, UPIMapperConfiguration cfg) throws DatatypeConfigurationException
	{
		HeaderType header = new HeaderType();
		header.setSenderId(cfg.getSenderId());
		header.getRecipientId().add(cfg.getRecipientId());
		header.setMessageId(UUID.randomUUID().toString());
		header.setMessageType("1021");
		SendingApplicationType app = new SendingApplicationType();
		app.setManufacturer(cfg.getManufacturer());
		app.setProduct(cfg.getProductName());
		app.setProductVersion(cfg.getProductVersion());
		header.setSendingApplication(app);
		// DatatypeFactory.newInstance is where the declared DatatypeConfigurationException can
		// come from.
		header.setMessageDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
		header.setAction("5");
		header.setTestDeliveryFlag(cfg.isTestDeliveryFlag());
		header.setOurBusinessReferenceId(rq.getId() == null ? null : rq.getId().getRoot());

		Request.Content content = new Request.Content();
		content.setSPIDCategory(cfg.getSpidCategory());
		content.setResponseLanguage(cfg.getResponseLanguage());
		for(PRPAMT201306UV02LivingSubjectId subjectId : FindCandidatesExtractor.extractQueryByParameter(rq).getParameterList().getLivingSubjectId())
			for(II id : subjectId.getValue())
				if(cfg.getVnDomain().equals(id.getRoot()) && id.getExtension() != null)
				{
					Request.Content.GetInfoPersonRequest get = new Request.Content.GetInfoPersonRequest();
					// Request ids number the entries from 1 in query order, so the third matching
					// id gets 3.
					get.setGetInfoPersonRequestId(BigInteger.valueOf(content.getGetInfoPersonRequest().size() + 1));
					get.setDetailLevelOfResponse(cfg.getQueryDetailLevelOfResponse());
					Request.Content.GetInfoPersonRequest.Pid pid = new Request.Content.GetInfoPersonRequest.Pid();
					// The extension must be a decimal number that fits a long. Otherwise
					// Long.valueOf throws NumberFormatException, which this method does not catch.
					pid.setVn(Long.valueOf(id.getExtension()));
					get.setPid(pid);
					content.getGetInfoPersonRequest().add(get);
				}
		if(content.getGetInfoPersonRequest().isEmpty())
			throw new IllegalArgumentException("the query has no living subject id of the VN domain " + cfg.getVnDomain());

		Request request = new Request();
		request.setMinorVersion(BigInteger.valueOf(cfg.getMinorVersion()));
		request.setHeader(header);
		request.setContent(content);
		return request;
	}
}
