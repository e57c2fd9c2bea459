package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "okz", "skz", "adrRefkey", "gbrRefkey" })
@XmlRootElement(name = "Adressschluessel")
public class Adressschluessel {

	// Binding works on fields, so the upper-case accessor names such as getOKZ do not affect the
	// XML. The four children are written in propOrder sequence.
	@XmlElement(name = "OKZ")
	protected String okz;
	@XmlElement(name = "SKZ")
	protected String skz;
	// None of the four elements is required. A null field is left out when marshalling.
	@XmlElement(name = "ADRRefkey")
	protected String adrRefkey;
	@XmlElement(name = "GBRRefkey")
	protected String gbrRefkey;

	/**
	 * Gets the value of the okz property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOKZ() {
		// Returns null when OKZ was absent.
		return okz;
	}

	/**
	 * Sets the value of the okz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOKZ(String value) {
		this.okz = value;
	}

	/**
	 * Gets the value of the skz property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSKZ() {
		return skz;
	}

	/**
	 * Sets the value of the skz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSKZ(String value) {
		this.skz = value;
	}

	/**
	 * Gets the value of the adrRefkey property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getADRRefkey() {
		return adrRefkey;
	}

	/**
	 * Sets the value of the adrRefkey property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setADRRefkey(String value) {
		this.adrRefkey = value;
	}

	/**
	 * Gets the value of the gbrRefkey property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGBRRefkey() {
		return gbrRefkey;
	}

	/**
	 * Sets the value of the gbrRefkey property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGBRRefkey(String value) {
		this.gbrRefkey = value;
	}

}
