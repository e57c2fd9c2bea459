package com.lanbelor.hl7.v3.handler.aok.lookup;

import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectBirthTime;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectId;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectName;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.holders.EntityNameHolder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.w3c.dom.Element;

/**
 * Converts between PDQ query parameters, insuree records and PDQ response patients.
 */
public class RecordUtils
{
	/** the record of a PDQ query: the KVNR is the livingSubjectId of the KVNR domain; the first name and birth time given */
	public static InsureeRecord createRecord(PRPAMT201306UV02ParameterList params, String kvnrDomain)
	{
		InsureeRecord r = new InsureeRecord();
		for(PRPAMT201306UV02LivingSubjectId id : params.getLivingSubjectId())
			for(II ii : id.getValue())
				if(r.getKvnr() == null && kvnrDomain.equals(ii.getRoot()) && ii.getExtension() != null)
					r.setKvnr(ii.getExtension());
		for(PRPAMT201306UV02LivingSubjectName name : params.getLivingSubjectName())
			for(EN en : name.getValue())
			{
				EntityNameHolder h = new EntityNameHolder(en);
				if(r.getFamilyName() == null && !h.getFamily().isEmpty())
					r.setFamilyName(h.getFamily().get(0).getValue());
				if(r.getGivenName() == null && !h.getGiven().isEmpty())
					r.setGivenName(h.getGiven().get(0).getValue());
			}
		for(PRPAMT201306UV02LivingSubjectBirthTime bt : params.getLivingSubjectBirthTime())
			for(IVLTS ts : bt.getValue())
				if(r.getBirthTime() == null && ts.getValue() != null)
					r.setBirthTime(ts.getValue());
		return r;
	}

	/** true when every comparison function gives the same value for both records */
	public static boolean equals(InsureeRecord a, InsureeRecord b, List<Function<InsureeRecord, String>> comparison)
	{
		return comparison.stream().allMatch(f -> Objects.equals(f.apply(a), f.apply(b)));
	}

	/** a PDQ response patient with the record's KVNR as id of the KVNR domain and the set name parts and birth time */
	public static PRPAMT201310UV02Patient createPatient(InsureeRecord r, String kvnrDomain)
	{
		Element p = MarshallingUtils.element("patient", "classCode", "PAT");
		if(r.getKvnr() != null)
			MarshallingUtils.child(p, "id", "root", kvnrDomain, "extension", r.getKvnr());
		MarshallingUtils.child(p, "statusCode", "code", "active");
		Element person = MarshallingUtils.child(p, "patientPerson", "classCode", "PSN", "determinerCode", "INSTANCE");
		if(r.getFamilyName() != null || r.getGivenName() != null)
		{
			Element name = MarshallingUtils.child(person, "name");
			if(r.getGivenName() != null)
				MarshallingUtils.child(name, "given").setTextContent(r.getGivenName());
			if(r.getFamilyName() != null)
				MarshallingUtils.child(name, "family").setTextContent(r.getFamilyName());
		}
		if(r.getBirthTime() != null)
			MarshallingUtils.child(person, "birthTime", "value", r.getBirthTime());
		Element match = MarshallingUtils.child(MarshallingUtils.child(p, "subjectOf1"), "queryMatchObservation", "classCode", "COND", "moodCode", "EVN");
		MarshallingUtils.child(match, "code", "code", "IHE_PDQ");
		MarshallingUtils.child(match, "value", "xsi:type", "INT", "value", "100");
		return MarshallingUtils.fromElement(p, PRPAMT201310UV02Patient.class);
	}
}
