package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * AnzeigeTotgeburt follows the inherited AnzeigeRequest elements. The field type is the subclass,
 * so a plain AnzeigeGeburt cannot be set here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTotgeburtRequest", propOrder = {"anzeigeTotgeburt"})
public class AnzeigeTotgeburtRequest extends AnzeigeRequest {

	@XmlElement(name = "AnzeigeTotgeburt", required = true)
	protected AnzeigeTotgeburt anzeigeTotgeburt;

	/**
	 * Gets the value of the anzeigeTotgeburt property.
	 * 
	 * @return possible object is {@link AnzeigeTotgeburt }
	 * 
	 */
	public AnzeigeTotgeburt getAnzeigeTotgeburt() {
		return anzeigeTotgeburt;
	}

	/**
	 * Sets the value of the anzeigeTotgeburt property.
	 * 
	 * @param value allowed object is {@link AnzeigeTotgeburt }
	 * 
	 */
	public void setAnzeigeTotgeburt(AnzeigeTotgeburt value) {
		this.anzeigeTotgeburt = value;
	}

}
