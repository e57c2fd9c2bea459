/*
 * Holds FHIR R4 Patients in memory for the server that registers this provider. create stores the
 * given patient under the next number, read looks it up by that number, and search filters all
 * stored patients by identifier.
 */
package com.lanbelor.susi.http.hapi.provider;

import ca.uhn.fhir.rest.annotation.Create;
import ca.uhn.fhir.rest.annotation.IdParam;
import ca.uhn.fhir.rest.annotation.OptionalParam;
import ca.uhn.fhir.rest.annotation.Read;
import ca.uhn.fhir.rest.annotation.ResourceParam;
import ca.uhn.fhir.rest.annotation.Search;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.server.IBundleProvider;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.IResourceProvider;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Patient;

/**
 * The R4 Patients of a FHIR server, held in memory: create stores a patient under the next id (1, 2, ...), read returns it
 * (404 for an unknown id), search returns those with the identifier (system|value; without a system any system) or, without
 * the parameter, all of them.
 */
public class PatientResourceProvider implements IResourceProvider {

	/**
	 * The sorted map keeps the keys in ascending order, so search lists patients in the order they
	 * were created.
	 */
	private final Map<Long, Patient> patients = new ConcurrentSkipListMap<>();
	private final AtomicLong lastId = new AtomicLong();

	@Override
	public Class<Patient> getResourceType() {
		return Patient.class;
	}

	@Create
	public MethodOutcome create(@ResourceParam Patient patient) {
		// The counter starts at 0, so the first patient gets id 1, then 2; the stored object is
		// the patient passed in, with that id set on it.
		long id = lastId.incrementAndGet();
		patient.setId(new IdType("Patient", id));
		patients.put(id, patient);
		return new MethodOutcome(patient.getIdElement(), true).setResource(patient);
	}

	@Read
	public Patient read(@IdParam IdType id) {
		// An id that is not a number, such as "abc", finds nothing, like an unknown number, and
		// ends in ResourceNotFoundException.
		Patient patient = id.isIdPartValidLong() ? patients.get(id.getIdPartAsLong()) : null;
		if (patient == null)
			throw new ResourceNotFoundException(id);
		return patient;
	}

	@Search
	public IBundleProvider search(@OptionalParam(name = Patient.SP_IDENTIFIER) TokenParam identifier) {
		List<IBaseResource> found = new ArrayList<>();
		for (Patient patient : patients.values()) {
			// A patient matches when one of its identifiers has the searched value and either no
			// system was given or the same system. For example, "|123" and "123" both match any
			// system, while "sys|123" needs "sys".
			if (identifier == null || patient.getIdentifier().stream().anyMatch(i -> identifier.getValue().equals(i.getValue())
					&& (identifier.getSystem() == null || identifier.getSystem().isEmpty() || identifier.getSystem().equals(i.getSystem()))))
				found.add(patient);
		}
		return new SpiritBundleProvider(found, null);
	}
}
