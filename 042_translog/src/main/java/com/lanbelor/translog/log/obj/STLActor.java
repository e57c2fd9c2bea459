package com.lanbelor.translog.log.obj;

/** The IHE actor / role of a service (attribute "actor" of a service). */
public enum STLActor {
	CoreService, XDS, XdsRegistry, XdsRepository, XCA, XCPD, MPI, PIX, PdqV3, HL7V2, HL7V3, STS, Security, FHIR, CDM, DICOM, ATNA, Announcement, A2R2Queue
}
