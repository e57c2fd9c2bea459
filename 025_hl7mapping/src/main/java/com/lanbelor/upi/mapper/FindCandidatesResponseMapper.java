/*
 * Builds the PDQ response from the UPI answer and the original query. Sender and receiver are
 * swapped from the query, the acknowledgement points to the query's id, and the query's parameters
 * are echoed. Each found person is built as a DOM patient element and unmarshalled into the
 * generated type before it is added.
 */
package com.lanbelor.upi.mapper;

import ch.ech.xmlns.ech_0214._1.Response;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.FindCandidatesExtractor;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesResponseCreator;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

import org.w3c.dom.Element;

/**
 * Maps the eCH-0214 answer of the UPI to the PDQ find candidates response (PRPA_IN201306UV02) of the query: one patient
 * per person found, with its VN and SPIDs as ids of the configured domains, name, sex and date of birth; query response
 * OK, or NF when no person was found.
 */
public class FindCandidatesResponseMapper
{
	/** eCH-0044 sex codes 1, 2, 3 as HL7 administrative gender */
	private static final String[] GENDER = { "M", "F", "UN" };

	public static PRPAIN201306UV02 convert(Response response, UPIMapperConfiguration cfg, PRPAIN201305UV02 rq)
	{
		FindCandidatesResponseCreator creator = new FindCandidatesResponseCreator();
		// The query's receiver becomes this response's sender, and the query's sender becomes its
		// receiver.
		creator.setSender(FindCandidatesExtractor.extractReceiverID(rq), FindCandidatesExtractor.extractReceiverOrganizationID(rq));
		creator.addReceiver(FindCandidatesExtractor.extractSenderID(rq), FindCandidatesExtractor.extractSenderOrganizationID(rq));
		creator.addINFOAcknowledgement(rq.getId());
		int count = 0;
		// Entries without a person or a pid are skipped and not counted. A null content gives
		// count 0 and so NF.
		if(response.getContent() != null)
			for(Response.Content.GetInfoPersonResponse r : response.getContent().getGetInfoPersonResponse())
				if(r.getPerson() != null && r.getPid() != null)
				{
					creator.addPatient(patient(r, cfg));
					count++;
				}
		creator.setqueryByParameter(FindCandidatesExtractor.extractQueryByParameter(rq));
		// The count is passed twice and followed by 0, so with two persons found the ack carries
		// OK, 2, 2, 0.
		creator.setQueryAck(CodeCreator.createCode(count > 0 ? "OK" : "NF", CS.class), FindCandidatesExtractor.extractQueryByParameter(rq).getQueryId(),
				count, count, 0);
		return creator.getMessage();
	}

	private static PRPAMT201310UV02Patient patient(Response.Content.GetInfoPersonResponse r, UPIMapperConfiguration cfg)
	{
		Element p = MarshallingUtils.element("patient", "classCode", "PAT");
		if(r.getPid().getVn() != null)
			MarshallingUtils.child(p, "id", "root", cfg.getVnDomain(), "extension", r.getPid().getVn().toString());
		// Each SPID becomes its own id under the one configured SPID domain, after the VN id if
		// there is one.
		for(String spid : r.getPid().getSpid())
			MarshallingUtils.child(p, "id", "root", cfg.getSpidDomain(), "extension", spid);
		MarshallingUtils.child(p, "statusCode", "code", "active");
		Element person = MarshallingUtils.child(p, "patientPerson", "classCode", "PSN", "determinerCode", "INSTANCE");
		Element name = MarshallingUtils.child(person, "name");
		MarshallingUtils.child(name, "given").setTextContent(r.getPerson().getFirstName());
		MarshallingUtils.child(name, "family").setTextContent(r.getPerson().getOfficialName());
		String sex = r.getPerson().getSex();
		// Only a single digit 1, 2 or 3 is mapped, and the digit minus one indexes GENDER: "2"
		// gives index 1 and so F. Any other value leaves the gender element out.
		if(sex != null && sex.matches("[123]"))
			MarshallingUtils.child(person, "administrativeGenderCode", "code", GENDER[Integer.parseInt(sex) - 1], "codeSystem", "2.16.840.1.113883.5.1");
		if(r.getPerson().getDateOfBirth() != null)
		{
			javax.xml.datatype.XMLGregorianCalendar d = r.getPerson().getDateOfBirth();
			// Formats the date as yyyymmdd with zero padding: year 1980, month 3, day 7 gives
			// 19800307.
			MarshallingUtils.child(person, "birthTime", "value", String.format("%04d%02d%02d", d.getYear(), d.getMonth(), d.getDay()));
		}
		Element match = MarshallingUtils.child(MarshallingUtils.child(p, "subjectOf1"), "queryMatchObservation", "classCode", "COND", "moodCode", "EVN");
		MarshallingUtils.child(match, "code", "code", "IHE_PDQ");
		// Every patient gets the same match observation, with value 100.
		MarshallingUtils.child(match, "value", "xsi:type", "INT", "value", "100");
		return MarshallingUtils.fromElement(p, PRPAMT201310UV02Patient.class);
	}
}
