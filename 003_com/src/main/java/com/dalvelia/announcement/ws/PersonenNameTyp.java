package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * XmlSeeAlso makes AlternativName known to the JAXB context whenever this class is bound, even if
 * nothing else refers to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonenNameTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = { "vorname", "familienname" })
@XmlSeeAlso({ AlternativName.class })

public class PersonenNameTyp {

	// Because the element is nillable, a null vorname marshals as an element marked xsi:nil. A
	// null familienname is omitted entirely.
	@XmlElement(name = "Vorname", nillable = true)
	protected String			vorname;
	@XmlElement(name = "Familienname")
	protected Familienname		familienname;

	/**
	 * Ruft den Wert der vorname-Eigenschaft ab.
	 * 
	 */
	public String getVorname() {
		return vorname;
	}

	/**
	 * Legt den Wert der vorname-Eigenschaft fest.
	 * 
	 */
	public void setVorname(String value) {
		this.vorname = value;
	}

	/**
	 * Ruft den Wert der familienname-Eigenschaft ab.
	 * 
	 */
	public Familienname getFamilienname() {
		return familienname;
	}

	/**
	 * Legt den Wert der familienname-Eigenschaft fest.
	 * 
	 */
	public void setFamilienname(Familienname value) {
		this.familienname = value;
	}

}
