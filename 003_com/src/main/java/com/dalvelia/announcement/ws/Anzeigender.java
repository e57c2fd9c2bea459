package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * All three elements are required in the schema, but nothing here rejects null. They are always
 * written in the order Anzeiger, Adresse, Code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anzeigender", propOrder = {"anzeiger", "adresse", "code"})
public class Anzeigender {

	@XmlElement(name = "Anzeiger", required = true)
	protected KompakteNichtNatuerlichePersonTyp anzeiger;

	@XmlElement(name = "Adresse", required = true)
	protected AnzeigeAdresseTyp adresse;

	// Free text; no format or length is checked on this string.
	@XmlElement(name = "Code", required = true)
	protected String code;

	/**
	 * Gets the value of the anzeiger property.
	 * 
	 * @return possible object is {@link KompakteNichtNatuerlichePersonTyp }
	 * 
	 */
	public KompakteNichtNatuerlichePersonTyp getAnzeiger() {
		return anzeiger;
	}

	/**
	 * Sets the value of the anzeiger property.
	 * 
	 * @param value allowed object is {@link KompakteNichtNatuerlichePersonTyp }
	 * 
	 */
	public void setAnzeiger(KompakteNichtNatuerlichePersonTyp value) {
		this.anzeiger = value;
	}

	/**
	 * Gets the value of the adresse property.
	 * 
	 * @return possible object is {@link AnzeigeAdresseTyp }
	 * 
	 */
	public AnzeigeAdresseTyp getAdresse() {
		return adresse;
	}

	/**
	 * Sets the value of the adresse property.
	 * 
	 * @param value allowed object is {@link AnzeigeAdresseTyp }
	 * 
	 */
	public void setAdresse(AnzeigeAdresseTyp value) {
		this.adresse = value;
	}

	/**
	 * Gets the value of the code property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the value of the code property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

}
