package com.lanbelor.fq.review.client;

/**
 * A code of a review entry (an acknowledgement detail of the MPI answer).
 */
public interface CodeHolder
{
	String getCode();

	String getCodeSystem();

	String getText();
}
