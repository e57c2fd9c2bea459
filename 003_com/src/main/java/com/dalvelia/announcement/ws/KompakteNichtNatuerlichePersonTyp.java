/*
 * Holds the compact form of a non-natural person as a JAXB type extending AbstractPersonType. It
 * adds a type element and a full-name element, written in that order by propOrder.
 */
package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KompakteNichtNatuerlichePersonTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = { "typ", "vollerName" })

public class KompakteNichtNatuerlichePersonTyp extends AbstractPersonType {

	// Bound as xs:anyURI but stored as a plain String; setTyp does not check URI syntax.
	@XmlElement(name = "Typ")
	@XmlSchemaType(name = "anyURI")
	protected String	typ;
	// CollapsedStringAdapter acts on unmarshal: it trims the value and collapses inner whitespace
	// runs, so "  Alpha   Beta " is read as "Alpha Beta". Values passed to setVollerName are kept
	// and written out unchanged.
	@XmlElement(name = "VollerName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String	vollerName;

	/**
	 * Ruft den Wert der typ-Eigenschaft ab.
	 * 
	 */
	public String getTyp() {
		return typ;
	}

	/**
	 * Legt den Wert der typ-Eigenschaft fest.
	 * 
	 */
	public void setTyp(String value) {
		this.typ = value;
	}

	/**
	 * Ruft den Wert der vollerName-Eigenschaft ab.
	 * 
	 */
	public String getVollerName() {
		return vollerName;
	}

	/**
	 * Legt den Wert der vollerName-Eigenschaft fest.
	 * 
	 */
	public void setVollerName(String value) {
		this.vollerName = value;
	}

}
