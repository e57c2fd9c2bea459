package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Maps an element whose text is the name and which carries the optional attributes primaer and
 * prefix. Field access means JAXB reads the fields directly, not the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Familienname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = { "value" })
public class Familienname {

	@XmlValue
	protected String			value;
	@XmlAttribute(name = "primaer")
	protected String			primaer;	
	@XmlAttribute(name = "prefix")
	protected String			prefix;

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Ruft den Wert der primaer-Eigenschaft ab.
	 *
	 */
	public String getPrimaer() {
		// Callers get "undefiniert" when the attribute is absent. The field itself stays null, so
		// marshalling still omits primaer.
		if (primaer == null) {
			return "undefiniert";
		} else {
			return primaer;
		}
	}

	/**
	 * Legt den Wert der primaer-Eigenschaft fest.
	 *
	 */
	public void setPrimaer(String value) {
		this.primaer = value;
	}

	/**
	 * Ruft den Wert der prefix-Eigenschaft ab.
	 *
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Legt den Wert der prefix-Eigenschaft fest.
	 *
	 */
	public void setPrefix(String value) {
		this.prefix = value;
	}

}
