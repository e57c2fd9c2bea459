package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für PersonenNameTyp complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonenNameTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
    "vorname",
    "familienname"
})
@XmlSeeAlso({
    // Listing AlternativName here makes a JAXBContext built only from PersonenNameTyp know that
    // class too, so it need not be passed to the context separately.
    AlternativName.class
})
public class PersonenNameTyp {

    // nillable means a null Vorname is written as an element with xsi:nil="true" instead of being
    // left out. On read, both a nil element and a missing element give null.
    @XmlElement(name = "Vorname", nillable = true)
    protected String vorname;
    @XmlElement(name = "Familienname")
    protected Familienname familienname;

    /**
     * Ruft den Wert der vorname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVorname() {
        return vorname;
    }

    /**
     * Legt den Wert der vorname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVorname(String value) {
        this.vorname = value;
    }

    /**
     * Ruft den Wert der familienname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Familienname }
     *     
     */
    public Familienname getFamilienname() {
        return familienname;
    }

    /**
     * Legt den Wert der familienname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Familienname }
     *     
     */
    public void setFamilienname(Familienname value) {
        this.familienname = value;
    }

}
