package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * ZPS-Interface v 1.66 
 * 
 * <p>Java class for ZeitDatumTyp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZeitDatumTyp", propOrder = {
    "datum",
    "datumSonst",
    "zeit",
    "zeitSonst",
    "zeitSomWin"
})
public class ZeitDatumTyp {

    // Date and time are plain strings, so no format is checked in either direction. Whatever text
    // is set is written out unchanged and read back as is. Elements are written in propOrder
    // order: Datum, DatumSonst, Zeit, ZeitSonst, ZeitSomWin. Renaming a field also requires
    // updating that list.
    @XmlElement(name = "Datum")
    protected String datum;

    @XmlElement(name = "DatumSonst")
    protected String datumSonst;

    @XmlElement(name = "Zeit")
    protected String zeit;

    @XmlElement(name = "ZeitSonst")
    protected String zeitSonst;

    // None of these elements is required. Any unset field is omitted when marshalled and reads
    // back as null.
    @XmlElement(name = "ZeitSomWin")
    protected String zeitSomWin;

    /**
     * Gets the value of the datum property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getDatum() {
        return datum;
    }

    /**
     * Sets the value of the datum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    public void setDatum(String value) {
        this.datum = value;
    }

    /**
     * Gets the value of the datumSonst property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getDatumSonst() {
        return datumSonst;
    }

    /**
     * Sets the value of the datumSonst property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    public void setDatumSonst(String value) {
        this.datumSonst = value;
    }

    /**
     * Gets the value of the zeit property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getZeit() {
        return zeit;
    }

    /**
     * Sets the value of the zeit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    public void setZeit(String value) {
        this.zeit = value;
    }

    /**
     * Gets the value of the zeitSonst property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getZeitSonst() {
        return zeitSonst;
    }

    /**
     * Sets the value of the zeitSonst property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    public void setZeitSonst(String value) {
        this.zeitSonst = value;
    }

    /**
     * Gets the value of the zeitSomWin property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getZeitSomWin() {
        return zeitSomWin;
    }

    /**
     * Sets the value of the zeitSomWin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     *     
     */
    public void setZeitSomWin(String value) {
        this.zeitSomWin = value;
    }

}
