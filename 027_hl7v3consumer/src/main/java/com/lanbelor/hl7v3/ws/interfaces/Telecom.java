package com.lanbelor.hl7v3.ws.interfaces;

/**
 * The e-mail addresses and phone numbers of a person, by use (HP home, WP work).
 */
public interface Telecom
{
	String getHomeEmail();

	String getBusinessEmail();

	String getHomePhone();

	String getBusinessPhone();
}
