package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Ursachentyp complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ursachentyp", propOrder = { "freitext", "zeitdauer" })
public class Ursachentyp {

    // Both elements are optional plain strings. Zeitdauer is stored as text and is neither parsed
    // nor validated here.
    @XmlElement(name = "Freitext")
    protected String freitext;
    @XmlElement(name = "Zeitdauer")
    protected String zeitdauer;

    /**
     * Ruft den Wert der freitext-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getFreitext() {
        return freitext;
    }

    /**
     * Legt den Wert der freitext-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setFreitext(String value) {
        this.freitext = value;
    }

    /**
     * Ruft den Wert der zeitdauer-Eigenschaft ab.
     *
     * @return possible object is {@link String }
     *
     */
    public String getZeitdauer() {
        return zeitdauer;
    }

    /**
     * Legt den Wert der zeitdauer-Eigenschaft fest.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setZeitdauer(String value) {
        this.zeitdauer = value;
    }

}
