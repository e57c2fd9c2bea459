package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * AnzeigeTod is written after the elements inherited from AnzeigeRequest; propOrder orders only
 * this class's own fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTodRequest", propOrder = {"anzeigeTod"})
public class AnzeigeTodRequest extends AnzeigeRequest {

	@XmlElement(name = "AnzeigeTod", required = true)
	protected AnzeigeTod anzeigeTod;

	/**
	 * Gets the value of the anzeigeTod property.
	 * 
	 * @return possible object is {@link AnzeigeTod }
	 * 
	 */
	public AnzeigeTod getAnzeigeTod() {
		return anzeigeTod;
	}

	/**
	 * Sets the value of the anzeigeTod property.
	 * 
	 * @param value allowed object is {@link AnzeigeTod }
	 * 
	 */
	public void setAnzeigeTod(AnzeigeTod value) {
		this.anzeigeTod = value;
	}

}
