/*
 * Accumulates a feed patient as a DOM element and converts it to the generated type T only when
 * getPatient asks for it. Every mutator reaches the element through patient() or person(), which
 * clear the cached value. So the next getPatient converts again and returns a new object, while
 * repeated calls without changes return the same one. Edits made to a returned object are not
 * written back to the DOM. Values of generated types are marshaled in by put, strings become child
 * elements with text, and children are appended in call order.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The patient of a feed message, built as XML and read as T: getPatient reads it once and hands out the same patient
 * until the next add or set.
 */
public abstract class FeedPatientCreator<T extends Patient> implements PatientCreator<T>
{
	private final Class<T> clazz;
	/**
	 * The root that all data is appended to; it is never replaced, only converted.
	 */
	private final Element patient = MarshallingUtils.element("patient", "classCode", "PAT");
	/**
	 * Created on first use by person().
	 */
	private Element person;
	/**
	 * The last conversion, or null when the element changed since then.
	 */
	private T value;

	protected FeedPatientCreator(Class<T> clazz)
	{
		this.clazz = clazz;
		// Written first, so statusCode precedes every child added later.
		MarshallingUtils.child(patient, "statusCode", "code", "active");
	}

	@Override
	public T getPatient()
	{
		if(value == null)
			value = MarshallingUtils.fromElement(patient, clazz);
		return value;
	}

	/**
	 * Clearing the cache here is why every mutator must reach the element through this method or
	 * person().
	 */
	private Element patient()
	{
		value = null;
		return patient;
	}

	protected Element person()
	{
		// patientPerson is appended where the patient element ends at that moment; an id added
		// after a name therefore follows patientPerson.
		if(person == null)
			person = MarshallingUtils.child(patient(), "patientPerson", "classCode", "PSN", "determinerCode", "INSTANCE");
		value = null;
		return person;
	}

	/** a value of a generated type as the child name of parent */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void put(Element parent, String name, Object value)
	{
		// Null values are skipped, so optional setters can be passed null.
		if(value == null)
			return;
		try
		{
			// Marshals the value under its runtime class as the child name in MarshallingUtils.NS.
			MarshallerProvider.getPixManagerMarshaller().marshal(new JAXBElement(new QName(MarshallingUtils.NS, name), value.getClass(), value), parent);
		}
		catch(JAXBException e)
		{
			throw new IllegalStateException("cannot write " + name, e);
		}
	}

	@Override
	public void addPatientId(II id)
	{
		MarshallingUtils.id(patient(), "id", id);
	}

	@Override
	public void setPatientLastUpdateTime(IVLTS time)
	{
		put(patient(), "effectiveTime", time);
	}

	@Override
	public void addPatientConfidentialityCode(CE code)
	{
		put(patient(), "confidentialityCode", code);
	}

	@Override
	public void setPatientVIPCode(CE code)
	{
		put(patient(), "veryImportantPersonCode", code);
	}

	@Override
	public void addPersonOtherIDs(II id, II scopingOrganizationId, String scopingOrganizationName, TEL scopingOrganizationTelecom)
	{
		// Each call adds another asOtherIDs with its own scoping organization.
		Element other = MarshallingUtils.child(person(), "asOtherIDs", "classCode", "PAT");
		MarshallingUtils.id(other, "id", id);
		organization(MarshallingUtils.child(other, "scopingOrganization", "classCode", "ORG", "determinerCode", "INSTANCE"), scopingOrganizationId,
				scopingOrganizationName, scopingOrganizationTelecom);
	}

	/**
	 * Here the telecom goes directly under the organization; a null name or telecom is left out.
	 */
	private static void organization(Element org, II id, String name, TEL telecom)
	{
		MarshallingUtils.id(org, "id", id);
		if(name != null)
			MarshallingUtils.child(org, "name").setTextContent(name);
		put(org, "telecom", telecom);
	}

	@Override
	public void setPersonAdministrativeGender(CE gender)
	{
		put(person(), "administrativeGenderCode", gender);
	}

	/** the birth time as a date (yyyyMMdd) when it is at midnight, else with the time */
	@Override
	public void setPersonBirthTime(Date birthTime)
	{
		if(birthTime == null)
			return;
		Calendar c = Calendar.getInstance();
		c.setTime(birthTime);
		// Uses the default time zone, as the formatter does. For example, 17 May 1980 00:00:00
		// gives "19800517", and 08:30:00 gives "19800517083000". Milliseconds are not checked and
		// not written.
		boolean dateOnly = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
		MarshallingUtils.child(person(), "birthTime", "value", new SimpleDateFormat(dateOnly ? "yyyyMMdd" : "yyyyMMddHHmmss").format(birthTime));
	}

	@Override
	public void addPersonName(String family, String given, String prefix, String suffix)
	{
		Element name = MarshallingUtils.child(person(), "name");
		// Parts are written as prefix, given, family, suffix whatever the parameter order; null
		// parts are skipped, so all nulls give an empty name.
		String[][] parts = { { "prefix", prefix }, { "given", given }, { "family", family }, { "suffix", suffix } };
		for(String[] part : parts)
			if(part[1] != null)
				MarshallingUtils.child(name, part[0]).setTextContent(part[1]);
	}

	/** a name of the generated type (e.g. an empty one, as the name a feed message requires) */
	public void addPersonName(PN name)
	{
		put(person(), "name", name);
	}

	@Override
	public void addPersonAddress(String streetAddressLine, String city, String state, String postalCode, String country)
	{
		// Same as names: fixed order, null parts skipped.
		Element addr = MarshallingUtils.child(person(), "addr");
		String[][] parts = { { "streetAddressLine", streetAddressLine }, { "city", city }, { "state", state }, { "postalCode", postalCode },
				{ "country", country } };
		for(String[] part : parts)
			if(part[1] != null)
				MarshallingUtils.child(addr, part[0]).setTextContent(part[1]);
	}

	@Override
	public void addProviderOrganization(II id, String name, TEL telecom)
	{
		// Unlike asOtherIDs, the telecom goes under contactParty, so organization gets null;
		// contactParty is written even with no telecom.
		Element org = MarshallingUtils.child(patient(), "providerOrganization", "classCode", "ORG", "determinerCode", "INSTANCE");
		organization(org, id, name, null);
		put(MarshallingUtils.child(org, "contactParty", "classCode", "CON"), "telecom", telecom);
	}
}
