package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "postAdresse", "adressstatus",
		"adressschluessel", "provinz", "hauptIdent", "nameZuteil", "hofname",
		"gebaeudeunterscheidung", "gbdUntteil", "infoMeldewesen",
		"gbdEigenschaft", "ntzArt" })
@XmlRootElement(name = "Adressdaten")
public class Adressdaten {

	// Unlike the other elements, PostAdresse is qualified with the persondata namespace.
	@XmlElement(name = "PostAdresse", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
	protected PostAdresseTyp postAdresse;
	// Plain string elements keep their whitespace as it appears in the XML.
	@XmlElement(name = "Adressstatus")
	protected String adressstatus;
	@XmlElement(name = "Adressschluessel")
	protected Adressschluessel adressschluessel;
	@XmlElement(name = "Provinz")
	protected String provinz;
	// CollapsedStringAdapter trims HauptIdent when reading and squeezes inner whitespace runs to
	// one space, so "  12   A " becomes "12 A".
	@XmlElement(name = "HauptIdent")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String hauptIdent;
	// NameZuteil and GBDUntteil are Boolean wrappers, so a missing element stays null and is never
	// confused with false.
	@XmlElement(name = "NameZuteil")
	protected Boolean nameZuteil;
	@XmlElement(name = "Hofname")
	protected String hofname;
	@XmlElement(name = "Gebaeudeunterscheidung")
	protected String gebaeudeunterscheidung;
	@XmlElement(name = "GBDUntteil")
	protected Boolean gbdUntteil;
	@XmlElement(name = "InfoMeldewesen")
	protected String infoMeldewesen;
	@XmlElement(name = "GbdEigenschaft")
	protected String gbdEigenschaft;
	@XmlElement(name = "NtzArt")
	protected String ntzArt;

	/**
	 * Gets the value of the postAdresse property.
	 * 
	 * @return possible object is {@link PostAdresseTyp }
	 * 
	 */
	public PostAdresseTyp getPostAdresse() {
		// Returns null when the PostAdresse element was absent.
		return postAdresse;
	}

	/**
	 * Sets the value of the postAdresse property.
	 * 
	 * @param value
	 *            allowed object is {@link PostAdresseTyp }
	 * 
	 */
	public void setPostAdresse(PostAdresseTyp value) {
		// Setting null leaves the PostAdresse element out when marshalling.
		this.postAdresse = value;
	}

	/**
	 * Gets the value of the adressstatus property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAdressstatus() {
		return adressstatus;
	}

	/**
	 * Sets the value of the adressstatus property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAdressstatus(String value) {
		this.adressstatus = value;
	}

	/**
	 * Gets the value of the adressschluessel property.
	 * 
	 * @return possible object is {@link Adressschluessel }
	 * 
	 */
	public Adressschluessel getAdressschluessel() {
		// Returns the nested Adressschluessel element, or null when it is absent.
		return adressschluessel;
	}

	/**
	 * Sets the value of the adressschluessel property.
	 * 
	 * @param value
	 *            allowed object is {@link Adressschluessel }
	 * 
	 */
	public void setAdressschluessel(Adressschluessel value) {
		this.adressschluessel = value;
	}

	/**
	 * Gets the value of the provinz property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProvinz() {
		return provinz;
	}

	/**
	 * Sets the value of the provinz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProvinz(String value) {
		this.provinz = value;
	}

	/**
	 * Gets the value of the hauptIdent property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHauptIdent() {
		return hauptIdent;
	}

	/**
	 * Sets the value of the hauptIdent property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHauptIdent(String value) {
		this.hauptIdent = value;
	}

	/**
	 * Gets the value of the nameZuteil property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isNameZuteil() {
		// Returns null when NameZuteil was absent. Unboxing the result to boolean then throws
		// NullPointerException.
		return nameZuteil;
	}

	/**
	 * Sets the value of the nameZuteil property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setNameZuteil(Boolean value) {
		this.nameZuteil = value;
	}

	/**
	 * Gets the value of the hofname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHofname() {
		return hofname;
	}

	/**
	 * Sets the value of the hofname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHofname(String value) {
		this.hofname = value;
	}

	/**
	 * Gets the value of the gebaeudeunterscheidung property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGebaeudeunterscheidung() {
		return gebaeudeunterscheidung;
	}

	/**
	 * Sets the value of the gebaeudeunterscheidung property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGebaeudeunterscheidung(String value) {
		this.gebaeudeunterscheidung = value;
	}

	/**
	 * Gets the value of the gbdUntteil property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isGBDUntteil() {
		// Returns null when GBDUntteil was absent. Unboxing the result to boolean then throws
		// NullPointerException.
		return gbdUntteil;
	}

	/**
	 * Sets the value of the gbdUntteil property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setGBDUntteil(Boolean value) {
		this.gbdUntteil = value;
	}

	/**
	 * Gets the value of the infoMeldewesen property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInfoMeldewesen() {
		return infoMeldewesen;
	}

	/**
	 * Sets the value of the infoMeldewesen property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInfoMeldewesen(String value) {
		this.infoMeldewesen = value;
	}

	/**
	 * Gets the value of the gbdEigenschaft property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGbdEigenschaft() {
		return gbdEigenschaft;
	}

	/**
	 * Sets the value of the gbdEigenschaft property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGbdEigenschaft(String value) {
		this.gbdEigenschaft = value;
	}

	/**
	 * Gets the value of the ntzArt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNtzArt() {
		return ntzArt;
	}

	/**
	 * Sets the value of the ntzArt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNtzArt(String value) {
		this.ntzArt = value;
	}

}
