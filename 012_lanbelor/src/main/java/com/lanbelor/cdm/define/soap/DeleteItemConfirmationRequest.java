/*
 * Names the XML node and SOAP action of a delete-item confirmation request, its id and status
 * attributes, and its Error child with errorCode and errorText. Each toString returns the text
 * written to XML.
 */
package com.lanbelor.cdm.define.soap;

public enum DeleteItemConfirmationRequest
{
	NodeName("DelteItemConfirmationRequest"),
	SOAPAction("confirmOrder");
	
	public enum Attribute
	{
		id,status;
		@Override
		public String toString() { return this.name(); }
	}
	public enum Error
	{
		NodeName("Error");
		
		public enum Attribute
		{
			errorCode,errorText;
			@Override
			public String toString() { return this.name(); }
		};
		
		private String value = null;
		private Error(String xmlname) { this.value = xmlname; }	
		@Override
		public String toString() { return this.value; }
	};
	
	private String value = null;
	private DeleteItemConfirmationRequest(String xmlname) { this.value = xmlname; }	
	@Override
	public String toString() { return this.value; }
}
