/*
 * A mutable holder for the values of a submission set to send: its ids, time, texts, authors and
 * content type code. Two helpers produce the current UTC time and a new OID. Neither helper stores
 * its result, so callers pass the values to the setters themselves.
 */
package com.lanbelor.xds.metadata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.lanbelor.xds.parser.util.OIDFactory;

/** The metadata of a submission set to send. */
public class SubmissionSetMetadata {

	private String sourceID;
	private String patientID;
	private Calendar submissionTime;
	private String uniqueID;
	private String description;
	private String name;
	/**
	 * Starts as an empty list, so authors can be added through getAuthor without calling
	 * setAuthor; setAuthor replaces the whole list.
	 */
	private List<AuthorMetadata> author = new ArrayList<>();
	private IHEClassification contentTypeCode;

	/** Now, in UTC (XDS times are UTC). */
	public Calendar createDateTime() {
		// A new Calendar on each call, holding the current time in the UTC zone.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}

	/** A new unique id (OID). */
	public String createUniqueID() {
		// Draws a new OID from the OIDFactory singleton on each call; pass it to setUniqueID to
		// keep it.
		return OIDFactory.getInstance().newOID();
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public Calendar getSubmissionTime() {
		return submissionTime;
	}

	public void setSubmissionTime(Calendar submissionTime) {
		this.submissionTime = submissionTime;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AuthorMetadata> getAuthor() {
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author) {
		this.author = author;
	}

	public IHEClassification getContentTypeCode() {
		return contentTypeCode;
	}

	public void setContentTypeCode(IHEClassification contentTypeCode) {
		this.contentTypeCode = contentTypeCode;
	}
}
