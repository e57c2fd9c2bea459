/*
 * Writes an HL7 v3 patient into a given v2.5 PID segment in place, in this order: ids, last
 * update, then the person's names, birth time, sex and addresses. The configuration supplies the
 * fallback namespace and the universal id type. Any HL7 or runtime error raised during the mapping
 * is rethrown as one MappingException.
 */
package com.lanbelor.hl7v3.mapping.v3v2.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.v25.datatype.CX;
import ca.uhn.hl7v2.model.v25.datatype.XAD;
import ca.uhn.hl7v2.model.v25.datatype.XPN;
import ca.uhn.hl7v2.model.v25.segment.PID;

import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.MapperConfiguration;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.holders.AddressHolder;
import com.lanbelor.hl7v3.ws.holders.EntityNameHolder;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;

/**
 * Maps an HL7 v3 patient to an HL7 v2.5 PID segment: ids (PID-3, id^^^namespace&amp;OID&amp;ISO), names (PID-5, family^given
 * with the v3 name use as type), birth time (PID-7), gender (PID-8), addresses (PID-11, street^^city^^postal code) and the
 * record's effective time as last update (PID-33).
 */
public class PIDConverter extends AbstractMapper
{
	public static void convertPID(Segment segment, Patient patient, MapperConfiguration configuration) throws MappingException
	{
		PID pid = (PID)segment;
		try
		{
			// The repetition index grows only for kept ids, so ids with a null root leave no gap.
			// With ids [root A, no root, root B], repetitions 0 and 1 get A and B.
			int i = 0;
			for(II id : patient.getId())
				if(id != null && id.getRoot() != null)
				{
					CX cx = pid.getPatientIdentifierList(i++);
					cx.getIDNumber().setValue(id.getExtension());
					// An assigning authority name on the v3 id wins. Otherwise the root OID is
					// looked up in the configured namespaces, which gives null when it has no
					// entry.
					String namespace = id.getAssigningAuthorityName() != null ? id.getAssigningAuthorityName() : configuration.getNamespaces().get(id.getRoot());
					cx.getAssigningAuthority().getNamespaceID().setValue(namespace);
					cx.getAssigningAuthority().getUniversalID().setValue(id.getRoot());
					cx.getAssigningAuthority().getUniversalIDType().setValue(configuration.getUniversalIdType());
				}
			if(patient.getEffectiveTime() != null && patient.getEffectiveTime().getValue() != null)
				pid.getLastUpdateDateTime().getTime().setValue(patient.getEffectiveTime().getValue());
			Person person = patient.getPatientPerson() != null ? patient.getPatientPerson().getValue() : null;
			// Without a person, the names, birth time, sex and addresses stay unset, but the ids
			// and last update already written remain.
			if(person == null)
				return;
			i = 0;
			for(EN name : person.getName())
			{
				EntityNameHolder holder = new EntityNameHolder(name);
				// Every v3 name takes a repetition even when it has no family, given or use part.
				// Only the first family and the first given part are kept.
				XPN xpn = pid.getPatientName(i++);
				if(!holder.getFamily().isEmpty())
					xpn.getFamilyName().getSurname().setValue(holder.getFamily().get(0).getValue());
				if(!holder.getGiven().isEmpty())
					xpn.getGivenName().setValue(holder.getGiven().get(0).getValue());
				if(!name.getUse().isEmpty())
					xpn.getNameTypeCode().setValue(name.getUse().get(0));
			}
			pid.getDateTimeOfBirth().getTime().setValue(PatientExtractor.extractHL7BirthTime(patient));
			pid.getAdministrativeSex().setValue(PatientExtractor.extractAdministrativeGenderCode(patient));
			i = 0;
			for(AD ad : person.getAddr())
			{
				AddressHolder holder = new AddressHolder(ad);
				XAD xad = pid.getPatientAddress(i++);
				xad.getStreetAddress().getStreetOrMailingAddress().setValue(holder.getStreetAddressLine());
				xad.getCity().setValue(holder.getCity());
				xad.getZipOrPostalCode().setValue(holder.getPostalCode());
			}
		}
		catch(HL7Exception | RuntimeException e)
		{
			throw new MappingException("cannot map the patient to a PID segment: " + e.getMessage(), e);
		}
	}
}
