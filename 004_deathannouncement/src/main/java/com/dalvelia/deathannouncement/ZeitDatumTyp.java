package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für ZeitDatumTyp complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ZeitDatumTyp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Datum" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="DatumSonst" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="Zeit" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="ZeitSonst" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="ZeitSomWin" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "ZeitDatumTyp", propOrder = { "datum", "datumSonst", "zeit", "zeitSonst", "zeitSomWin" })
public class ZeitDatumTyp {

    // All five parts are optional plain strings, so JAXB passes date and time text through without
    // parsing it. propOrder writes them as Datum, DatumSonst, Zeit, ZeitSonst, ZeitSomWin.
    @XmlElement(name = "Datum")
    protected String datum;

    // Nothing here stops both Datum and DatumSonst from being set together, or both from being
    // null. An empty object marshals as an element with no children.
    @XmlElement(name = "DatumSonst")
    protected String datumSonst;

    @XmlElement(name = "Zeit")
    protected String zeit;

    @XmlElement(name = "ZeitSonst")
    protected String zeitSonst;

    // ZeitSomWin is an independent string. This class does not derive it from Zeit or keep the two
    // in step.
    @XmlElement(name = "ZeitSomWin")
    protected String zeitSomWin;

    /**
     * Ruft den Wert der datum-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getDatum() {
	// The getter returns null whenever the Datum element was absent on unmarshalling.
	return datum;
    }

    /**
     * Legt den Wert der datum-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setDatum(String value) {
	this.datum = value;
    }

    /**
     * Ruft den Wert der datumSonst-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getDatumSonst() {
	return datumSonst;
    }

    /**
     * Legt den Wert der datumSonst-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setDatumSonst(String value) {
	this.datumSonst = value;
    }

    /**
     * Ruft den Wert der zeit-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getZeit() {
	return zeit;
    }

    /**
     * Legt den Wert der zeit-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setZeit(String value) {
	this.zeit = value;
    }

    /**
     * Ruft den Wert der zeitSonst-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getZeitSonst() {
	return zeitSonst;
    }

    /**
     * Legt den Wert der zeitSonst-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setZeitSonst(String value) {
	this.zeitSonst = value;
    }

    /**
     * Ruft den Wert der zeitSomWin-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getZeitSomWin() {
	return zeitSomWin;
    }

    /**
     * Legt den Wert der zeitSomWin-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setZeitSomWin(String value) {
	this.zeitSomWin = value;
    }

}
