package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Elements are written in the propOrder sequence ArtDokument, Dokumentnummer, Behoerde. Changing
 * that list changes the XML order. None of the elements is required, so a null field is simply
 * left out when marshalling. With field access, JAXB uses the fields directly and never calls the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identitaetsnachweis", propOrder = { "artDokument", "dokumentnummer", "behoerde" })
public class Identitaetsnachweis {

    @XmlElement(name = "ArtDokument")
    protected String artDokument;
    @XmlElement(name = "Dokumentnummer")
    protected String dokumentnummer;
    // Nested structure rather than a plain string. A null value omits the whole Behoerde element.
    @XmlElement(name = "Behoerde")
    protected Behoerde behoerde;

    /**
     * Ruft den Wert der artDokument-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArtDokument() {
        return artDokument;
    }

    /**
     * Legt den Wert der artDokument-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArtDokument(String value) {
        this.artDokument = value;
    }

    /**
     * Ruft den Wert der dokumentnummer-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDokumentnummer() {
        return dokumentnummer;
    }

    /**
     * Legt den Wert der dokumentnummer-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDokumentnummer(String value) {
        this.dokumentnummer = value;
    }

    /**
     * Ruft den Wert der behoerde-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Behoerde }
     *     
     */
    public Behoerde getBehoerde() {
        return behoerde;
    }

    /**
     * Legt den Wert der behoerde-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Behoerde }
     *     
     */
    public void setBehoerde(Behoerde value) {
        this.behoerde = value;
    }

}
