package com.lanbelor.cdm.define.soap;

public enum DeleteItem
{
	NodeName("DeleteItem");
	
	/**
	 * Attribute names print as written, so renaming a constant changes the attribute name.
	 */
	public enum Attribute
	{
		id,status,bpkgh,lpid,type,docid,
		timestamp /*Date of Order.timestamp*/,
		cddrqcnt	/*Number the CDD asked for this item*/;
	}
	
	private String value = null;
	
	private DeleteItem(String xmlname)
	{
		this.value = xmlname;
	}
	
	public String toString()
	{
		return value;
	}
}
