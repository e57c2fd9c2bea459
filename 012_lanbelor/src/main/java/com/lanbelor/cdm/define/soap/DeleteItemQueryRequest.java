/*
 * Names the XML node, SOAP action and single homeCommunityID attribute of a delete-item query
 * request, each given by toString.
 */
package com.lanbelor.cdm.define.soap;

public enum DeleteItemQueryRequest
{
	NodeName("DeleteItemQueryRequest"),
	SOAPAction("queryOrders");
	
	public enum Attribute
	{
		homeCommunityID;
		@Override
		public String toString() { return this.name(); }
	};
	
	private String value = null;
	private DeleteItemQueryRequest(String xmlname) { this.value = xmlname; }	
	@Override
	public String toString() { return this.value; }
}
