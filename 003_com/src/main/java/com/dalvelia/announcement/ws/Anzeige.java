package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for Anzeige complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anzeige", propOrder = {
		"anzeigender",
		"identitaetsnachweisAnzeiger",
		"spezielleAnschrift",
		"statistiknummer",
		"gemeinde",
		"gemeindekennziffer",
		"staatsname",
		"staatscode",
		"beurkundet",
		"anzeigerAdresseUebernehmen",
		"wohnAdresseUebernehmen" })
@XmlSeeAlso({ AnzeigeGeburt.class, AnzeigeTod.class })
public abstract class Anzeige extends VerfahrensDatenTyp {

	// Anzeige elements come after those inherited from VerfahrensDatenTyp and follow the propOrder
	// sequence. XmlSeeAlso registers AnzeigeGeburt and AnzeigeTod, so a field typed Anzeige can
	// carry either one.
	@XmlElement(name = "Anzeigender")
	protected Anzeigender anzeigender;
	@XmlElement(name = "IdentitaetsnachweisAnzeiger")
	protected Identitaetsnachweis identitaetsnachweisAnzeiger;
	@XmlElement(name = "SpezielleAnschrift")
	protected String spezielleAnschrift;
	@XmlElement(name = "Statistiknummer")
	protected String statistiknummer;
	// Gemeinde, Gemeindekennziffer, Staatsname and Staatscode are qualified with the persondata
	// namespace. The other elements carry no namespace on their annotation.
	@XmlElement(name = "Gemeinde", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	protected String gemeinde;
	@XmlElement(name = "Gemeindekennziffer", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	protected String gemeindekennziffer;
	// Schema type token plus CollapsedStringAdapter means Staatsname is trimmed when read and its
	// inner whitespace runs become single spaces.
	@XmlElement(name = "Staatsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String staatsname;
	@XmlElement(name = "Staatscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	protected String staatscode;
	// The three flags are typed Zpsboolean with schema type token, not plain Boolean.
	@XmlElement(name = "Beurkundet")
	@XmlSchemaType(name = "token")
	protected Zpsboolean beurkundet;
	@XmlElement(name = "AnzeigerAdresseUebernehmen")
	@XmlSchemaType(name = "token")
	protected Zpsboolean anzeigerAdresseUebernehmen;
	@XmlElement(name = "WohnAdresseUebernehmen")
	@XmlSchemaType(name = "token")
	protected Zpsboolean wohnAdresseUebernehmen;

	/**
	 * Gets the value of the anzeigender property.
	 * 
	 * @return possible object is {@link Anzeigender }
	 * 
	 */
	public Anzeigender getAnzeigender() {
		// Returns null when Anzeigender was absent.
		return anzeigender;
	}

	/**
	 * Sets the value of the anzeigender property.
	 * 
	 * @param value
	 *            allowed object is {@link Anzeigender }
	 * 
	 */
	public void setAnzeigender(Anzeigender value) {
		this.anzeigender = value;
	}

	/**
	 * Gets the value of the identitaetsnachweisAnzeiger property.
	 * 
	 * @return possible object is {@link Identitaetsnachweis }
	 * 
	 */
	public Identitaetsnachweis getIdentitaetsnachweisAnzeiger() {
		return identitaetsnachweisAnzeiger;
	}

	/**
	 * Sets the value of the identitaetsnachweisAnzeiger property.
	 * 
	 * @param value
	 *            allowed object is {@link Identitaetsnachweis }
	 * 
	 */
	public void setIdentitaetsnachweisAnzeiger(Identitaetsnachweis value) {
		this.identitaetsnachweisAnzeiger = value;
	}

	/**
	 * Gets the value of the spezielleAnschrift property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSpezielleAnschrift() {
		return spezielleAnschrift;
	}

	/**
	 * Sets the value of the spezielleAnschrift property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSpezielleAnschrift(String value) {
		this.spezielleAnschrift = value;
	}

	/**
	 * Gets the value of the statistiknummer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatistiknummer() {
		return statistiknummer;
	}

	/**
	 * Sets the value of the statistiknummer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatistiknummer(String value) {
		this.statistiknummer = value;
	}

	/**
	 * Gets the value of the gemeinde property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGemeinde() {
		// Returns null when Gemeinde was absent. The Gemeindekennziffer value is held separately
		// and is not derived from it.
		return gemeinde;
	}

	/**
	 * Sets the value of the gemeinde property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGemeinde(String value) {
		this.gemeinde = value;
	}

	/**
	 * Gets the value of the gemeindekennziffer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGemeindekennziffer() {
		return gemeindekennziffer;
	}

	/**
	 * Sets the value of the gemeindekennziffer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGemeindekennziffer(String value) {
		this.gemeindekennziffer = value;
	}

	/**
	 * Gets the value of the staatsname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStaatsname() {
		// After unmarshalling this holds the whitespace-collapsed form of Staatsname.
		return staatsname;
	}

	/**
	 * Sets the value of the staatsname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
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
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStaatscode(String value) {
		this.staatscode = value;
	}

	/**
	 * Gets the value of the beurkundet property.
	 * 
	 * @return possible object is {@link Zpsboolean }
	 * 
	 */
	public Zpsboolean getBeurkundet() {
		// Returns null when Beurkundet was absent.
		return beurkundet;
	}

	/**
	 * Sets the value of the beurkundet property.
	 * 
	 * @param value
	 *            allowed object is {@link Zpsboolean }
	 * 
	 */
	public void setBeurkundet(Zpsboolean value) {
		this.beurkundet = value;
	}

	/**
	 * Gets the value of the anzeigerAdresseUebernehmen property.
	 * 
	 * @return possible object is {@link Zpsboolean }
	 * 
	 */
	public Zpsboolean getAnzeigerAdresseUebernehmen() {
		return anzeigerAdresseUebernehmen;
	}

	/**
	 * Sets the value of the anzeigerAdresseUebernehmen property.
	 * 
	 * @param value
	 *            allowed object is {@link Zpsboolean }
	 * 
	 */
	public void setAnzeigerAdresseUebernehmen(Zpsboolean value) {
		this.anzeigerAdresseUebernehmen = value;
	}

	/**
	 * Gets the value of the wohnAdresseUebernehmen property.
	 * 
	 * @return possible object is {@link Zpsboolean }
	 * 
	 */
	public Zpsboolean getWohnAdresseUebernehmen() {
		return wohnAdresseUebernehmen;
	}

	/**
	 * Sets the value of the wohnAdresseUebernehmen property.
	 * 
	 * @param value
	 *            allowed object is {@link Zpsboolean }
	 * 
	 */
	public void setWohnAdresseUebernehmen(Zpsboolean value) {
		// Setting null leaves WohnAdresseUebernehmen out when marshalling.
		this.wohnAdresseUebernehmen = value;
	}

}
