/*
 * Gives the XML node name and namespace of a delete-item query response, plus the Error child node
 * and its errorCode and errorText attributes, each as the string toString returns.
 */
package com.lanbelor.cdm.define.soap;

public enum DeleteItemQueryResponse
{
	NodeName("DeleteItemQueryResponse"),Namespace("com:tiani-spirit:cdm");
	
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
	private DeleteItemQueryResponse(String xmlname) { this.value = xmlname; }	
	@Override
	public String toString() { return this.value; }
}
