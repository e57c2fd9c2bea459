/*
 * A plain holder that the caller fills through the setters and FQReviewConsumer reads into its
 * JSON request. Id, creationDate, user, lastUpdateTime and notes have getters but no setters, and
 * nothing in the class assigns them, so they read null in every instance. Only the fields with
 * setters reach the request.
 */
package com.lanbelor.fq.review.client;

import java.util.Date;
import java.util.List;

/**
 * A clearing-table review entry: the use case, the transaction log ids, the organization, the PID segments before and
 * after, the review state and the selected action. Id, creation date, user, last update time and notes are kept by the
 * review service.
 */
public class ReviewHolder
{
	/**
	 * Only the review service assigns this key; insertReviewForPk returns it, but nothing here
	 * stores it into the holder.
	 */
	private Integer id;
	/**
	 * A null list and an empty list differ: null is sent as a JSON null, and an empty list as an
	 * empty array.
	 */
	private List<CodeHolder> codes;
	private Date creationDate;
	/**
	 * Sent as epoch milliseconds; null is sent as null.
	 */
	private Date eventDate;
	private String useCaseID;
	private String stlContextID;
	private String stlMessageID;
	private String organization;
	private String oldPIDSegment;
	private String newPIDSegment;
	private String oldDonorPIDSegment;
	private String user;
	private Date lastUpdateTime;
	/**
	 * Primitive bytes (range -128 to 127) cannot be null, so an unset state or action is
	 * indistinguishable from 0.
	 */
	private byte state;
	private byte selectedAction;
	private String notes;

	/**
	 * Always null here, because no setter or constructor assigns it.
	 */
	public Integer getId() { return id; }
	public List<CodeHolder> getCodes() { return codes; }
	public void setCodes(List<CodeHolder> codes) { this.codes = codes; }
	public Date getCreationDate() { return creationDate; }
	public Date getEventDate() { return eventDate; }
	public void setEventDate(Date eventDate) { this.eventDate = eventDate; }
	public String getUseCaseID() { return useCaseID; }
	public void setUseCaseID(String useCaseID) { this.useCaseID = useCaseID; }
	public String getStlContextID() { return stlContextID; }
	public void setStlContextID(String stlContextID) { this.stlContextID = stlContextID; }
	public String getStlMessageID() { return stlMessageID; }
	public void setStlMessageID(String stlMessageID) { this.stlMessageID = stlMessageID; }
	public String getOrganization() { return organization; }
	public void setOrganization(String organization) { this.organization = organization; }
	public String getOldPIDSegment() { return oldPIDSegment; }
	public void setOldPIDSegment(String oldPIDSegment) { this.oldPIDSegment = oldPIDSegment; }
	public String getNewPIDSegment() { return newPIDSegment; }
	public void setNewPIDSegment(String newPIDSegment) { this.newPIDSegment = newPIDSegment; }
	public String getOldDonorPIDSegment() { return oldDonorPIDSegment; }
	public void setOldDonorPIDSegment(String oldDonorPIDSegment) { this.oldDonorPIDSegment = oldDonorPIDSegment; }
	public String getUser() { return user; }
	public Date getLastUpdateTime() { return lastUpdateTime; }
	public byte getState() { return state; }
	public void setState(byte state) { this.state = state; }
	public byte getSelectedAction() { return selectedAction; }
	public void setSelectedAction(byte selectedAction) { this.selectedAction = selectedAction; }
	public String getNotes() { return notes; }
}
