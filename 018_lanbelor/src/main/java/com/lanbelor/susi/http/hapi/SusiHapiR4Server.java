package com.lanbelor.susi.http.hapi;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.susi.http.hapi.interceptor.LoggingInterceptor;
import com.lanbelor.susi.http.hapi.interceptor.PagingOffsetInterceptorAdapter;
import com.lanbelor.susi.http.hapi.provider.PatientResourceProvider;

import jakarta.servlet.ServletException;

/**
 * A SusiHapiHttpServer for FHIR R4 serving the Patients of its PatientResourceProvider, with the LoggingInterceptor (request and
 * response into the STL) and the PagingOffsetInterceptorAdapter.
 */
public class SusiHapiR4Server extends SusiHapiHttpServer {

	private static final long serialVersionUID = 1L;

	public SusiHapiR4Server() {
		setFhirContext(FhirContext.forR4());
	}

	@Override
	public void initialize() throws ServletException {
		super.initialize();
		registerProvider(new PatientResourceProvider());
		registerInterceptor(new LoggingInterceptor("fhirRequest"));
		registerInterceptor(new PagingOffsetInterceptorAdapter());
	}
}
