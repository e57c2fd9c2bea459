package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AmtId complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmtId", propOrder = { "behoerdenTyp", "behoerdenschluessel",
		"behoerdenBezeichnung", "entityId" })
public class AmtId {

	// required=true marks BehoerdenTyp as mandatory in the schema, while the other three elements
	// are optional.
	@XmlElement(name = "BehoerdenTyp", required = true)
	protected String behoerdenTyp;
	@XmlElement(name = "Behoerdenschluessel")
	protected String behoerdenschluessel;
	@XmlElement(name = "BehoerdenBezeichnung")
	protected String behoerdenBezeichnung;
	// EntityId uses a Long wrapper, so null means the element is absent. A value maps to xs:long
	// and must fit that range.
	@XmlElement(name = "EntityId")
	protected Long entityId;

	/**
	 * Gets the value of the behoerdenTyp property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenTyp() {
		return behoerdenTyp;
	}

	/**
	 * Sets the value of the behoerdenTyp property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenTyp(String value) {
		this.behoerdenTyp = value;
	}

	/**
	 * Gets the value of the behoerdenschluessel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenschluessel() {
		return behoerdenschluessel;
	}

	/**
	 * Sets the value of the behoerdenschluessel property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenschluessel(String value) {
		this.behoerdenschluessel = value;
	}

	/**
	 * Gets the value of the behoerdenBezeichnung property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenBezeichnung() {
		return behoerdenBezeichnung;
	}

	/**
	 * Sets the value of the behoerdenBezeichnung property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenBezeichnung(String value) {
		this.behoerdenBezeichnung = value;
	}

	/**
	 * Gets the value of the entityId property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getEntityId() {
		// Returns null when EntityId was absent. Unboxing the result to long then throws
		// NullPointerException.
		return entityId;
	}

	/**
	 * Sets the value of the entityId property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setEntityId(Long value) {
		this.entityId = value;
	}

}
