package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Every bound field must stay listed in propOrder. These elements are written after those
 * inherited from ZpsBusinessModel.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
		name = "Behoerde",
		propOrder = {"staatsname", "staatscode", "behoerdenBezeichnung", "rechtswirksamkeit", "ausstellung",
				"archivnummer", "eintragungsjahr", "behoerdenRolle", "behoerdenTyp", "behoerdenschluessel", "fkAmt",
				"aktuelleBehoerde", "elak"})
public class Behoerde extends ZpsBusinessModel {

	// Staatsname and Staatscode use the persondata namespace, unlike the other elements of this
	// type. Only Staatsname has its whitespace collapsed on unmarshal; Staatscode is taken as
	// written.
	@XmlElement(name = "Staatsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String staatsname;

	@XmlElement(name = "Staatscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	protected String staatscode;

	@XmlElement(name = "BehoerdenBezeichnung")
	protected String behoerdenBezeichnung;

	// This is typed as xs:date, so the calendar is expected to hold a date without a time of day.
	// The same holds for Ausstellung.
	@XmlElement(name = "Rechtswirksamkeit")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar rechtswirksamkeit;

	@XmlElement(name = "Ausstellung")
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar ausstellung;

	@XmlElement(name = "Archivnummer")
	protected String archivnummer;

	// Wrapper type: null leaves the element out, where a primitive would always write a number.
	// The same holds for FkAmt.
	@XmlElement(name = "Eintragungsjahr")
	protected Integer eintragungsjahr;

	@XmlElement(name = "BehoerdenRolle")
	protected String behoerdenRolle;

	@XmlElement(name = "BehoerdenTyp")
	protected String behoerdenTyp;

	@XmlElement(name = "Behoerdenschluessel")
	protected String behoerdenschluessel;

	@XmlElement(name = "FkAmt")
	protected Long fkAmt;

	// This is recursive, since a Behoerde can point to another one. The chain is marshalled in
	// full, so it must end in null and must not loop back.
	@XmlElement(name = "AktuelleBehoerde")
	protected Behoerde aktuelleBehoerde;

	// Without @XmlElement, the element name defaults to the field name, lowercase elak, unlike the
	// capitalised names above.
	@XmlSchemaType(name = "token")
	protected Zpsboolean elak;

	/**
	 * Gets the value of the staatsname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStaatsname() {
		return staatsname;
	}

	/**
	 * Sets the value of the staatsname property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStaatsname(String value) {
		this.staatsname = value;
	}

	/**
	 * Gets the value of the staatscode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStaatscode() {
		return staatscode;
	}

	/**
	 * Sets the value of the staatscode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStaatscode(String value) {
		this.staatscode = value;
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
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenBezeichnung(String value) {
		this.behoerdenBezeichnung = value;
	}

	/**
	 * Gets the value of the rechtswirksamkeit property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getRechtswirksamkeit() {
		return rechtswirksamkeit;
	}

	/**
	 * Sets the value of the rechtswirksamkeit property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setRechtswirksamkeit(XMLGregorianCalendar value) {
		this.rechtswirksamkeit = value;
	}

	/**
	 * Gets the value of the ausstellung property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getAusstellung() {
		return ausstellung;
	}

	/**
	 * Sets the value of the ausstellung property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setAusstellung(XMLGregorianCalendar value) {
		this.ausstellung = value;
	}

	/**
	 * Gets the value of the archivnummer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArchivnummer() {
		return archivnummer;
	}

	/**
	 * Sets the value of the archivnummer property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setArchivnummer(String value) {
		this.archivnummer = value;
	}

	/**
	 * Gets the value of the eintragungsjahr property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getEintragungsjahr() {
		return eintragungsjahr;
	}

	/**
	 * Sets the value of the eintragungsjahr property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setEintragungsjahr(Integer value) {
		this.eintragungsjahr = value;
	}

	/**
	 * Gets the value of the behoerdenRolle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBehoerdenRolle() {
		return behoerdenRolle;
	}

	/**
	 * Sets the value of the behoerdenRolle property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenRolle(String value) {
		this.behoerdenRolle = value;
	}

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
	 * @param value allowed object is {@link String }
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
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setBehoerdenschluessel(String value) {
		this.behoerdenschluessel = value;
	}

	/**
	 * Gets the value of the fkAmt property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getFkAmt() {
		return fkAmt;
	}

	/**
	 * Sets the value of the fkAmt property.
	 * 
	 * @param value allowed object is {@link Long }
	 * 
	 */
	public void setFkAmt(Long value) {
		this.fkAmt = value;
	}

	/**
	 * Gets the value of the aktuelleBehoerde property.
	 * 
	 * @return possible object is {@link Behoerde }
	 * 
	 */
	public Behoerde getAktuelleBehoerde() {
		// This returns the nested Behoerde itself, so changes made through it alter this
		// instance's chain.
		return aktuelleBehoerde;
	}

	/**
	 * Sets the value of the aktuelleBehoerde property.
	 * 
	 * @param value allowed object is {@link Behoerde }
	 * 
	 */
	public void setAktuelleBehoerde(Behoerde value) {
		this.aktuelleBehoerde = value;
	}

	/**
	 * Gets the value of the elak property.
	 * 
	 * @return possible object is {@link Zpsboolean }
	 * 
	 */
	public Zpsboolean getElak() {
		return elak;
	}

	/**
	 * Sets the value of the elak property.
	 * 
	 * @param value allowed object is {@link Zpsboolean }
	 * 
	 */
	public void setElak(Zpsboolean value) {
		this.elak = value;
	}

}
