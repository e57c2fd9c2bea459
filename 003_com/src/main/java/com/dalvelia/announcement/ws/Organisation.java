package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * All ten elements are optional, so any null field is omitted when marshalling. Their order is
 * fixed by propOrder, and changing that list changes the XML output. No namespace is given on
 * XmlType here, unlike the persondata types. Every value is a plain String, so no codes, numbers
 * or roles are validated or normalised in this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Organisation", propOrder = { "behoerdenNr", "gemeindeNr", "kundenNr", "behoerdenschluessel", "orgTyp", "orgCode", "amtTyp", "orgBezeichnung", "aktiveRolle", "okz" })

public class Organisation {

	// BehoerdenNr, GemeindeNr and KundenNr are strings rather than numbers. Leading zeros survive,
	// and mixed alphanumeric values are accepted unchanged.
	@XmlElement(name = "BehoerdenNr")
	protected String	behoerdenNr;
	@XmlElement(name = "GemeindeNr")
	protected String	gemeindeNr;
	@XmlElement(name = "KundenNr")
	protected String	kundenNr;
	// Behoerdenschluessel is stored verbatim. No format or length rule is applied in this class.
	@XmlElement(name = "Behoerdenschluessel")
	protected String	behoerdenschluessel;
	// OrgTyp, OrgCode and AmtTyp are free text. Unlike Familienstand or Geschlecht, no enum
	// restricts their values, so any string is marshalled as given.
	@XmlElement(name = "OrgTyp")
	protected String	orgTyp;
	@XmlElement(name = "OrgCode")
	protected String	orgCode;
	@XmlElement(name = "AmtTyp")
	protected String	amtTyp;
	@XmlElement(name = "OrgBezeichnung")
	protected String	orgBezeichnung;
	// AktiveRolle is a free-text string. Nothing here ties it to a fixed set of roles.
	@XmlElement(name = "AktiveRolle")
	protected String	aktiveRolle;
	// Okz is the last element in propOrder, and new elements added after it change the tail of the
	// XML sequence.
	@XmlElement(name = "Okz")
	protected String	okz;

	/**
	 * Ruft den Wert der behoerdenNr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenNr() {
		return behoerdenNr;
	}

	/**
	 * Legt den Wert der behoerdenNr-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenNr(String value) {
		this.behoerdenNr = value;
	}

	/**
	 * Ruft den Wert der gemeindeNr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGemeindeNr() {
		return gemeindeNr;
	}

	/**
	 * Legt den Wert der gemeindeNr-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGemeindeNr(String value) {
		this.gemeindeNr = value;
	}

	/**
	 * Ruft den Wert der kundenNr-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKundenNr() {
		return kundenNr;
	}

	/**
	 * Legt den Wert der kundenNr-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKundenNr(String value) {
		this.kundenNr = value;
	}

	/**
	 * Ruft den Wert der behoerdenschluessel-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenschluessel() {
		return behoerdenschluessel;
	}

	/**
	 * Legt den Wert der behoerdenschluessel-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenschluessel(String value) {
		this.behoerdenschluessel = value;
	}

	/**
	 * Ruft den Wert der orgTyp-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOrgTyp() {
		return orgTyp;
	}

	/**
	 * Legt den Wert der orgTyp-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOrgTyp(String value) {
		this.orgTyp = value;
	}

	/**
	 * Ruft den Wert der orgCode-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOrgCode() {
		return orgCode;
	}

	/**
	 * Legt den Wert der orgCode-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOrgCode(String value) {
		this.orgCode = value;
	}

	/**
	 * Ruft den Wert der amtTyp-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAmtTyp() {
		return amtTyp;
	}

	/**
	 * Legt den Wert der amtTyp-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAmtTyp(String value) {
		this.amtTyp = value;
	}

	/**
	 * Ruft den Wert der orgBezeichnung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOrgBezeichnung() {
		return orgBezeichnung;
	}

	/**
	 * Legt den Wert der orgBezeichnung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOrgBezeichnung(String value) {
		this.orgBezeichnung = value;
	}

	/**
	 * Ruft den Wert der aktiveRolle-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAktiveRolle() {
		return aktiveRolle;
	}

	/**
	 * Legt den Wert der aktiveRolle-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAktiveRolle(String value) {
		this.aktiveRolle = value;
	}

	/**
	 * Ruft den Wert der okz-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOkz() {
		return okz;
	}

	/**
	 * Legt den Wert der okz-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOkz(String value) {
		this.okz = value;
	}

}
