package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Anzeigender complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anzeigender", propOrder = {
    "anzeiger",
    "adresse",
    "code"
})
public class Anzeigender {

    // All three elements are marked required and are written in the order anzeiger, adresse, code.
    // The marks shape the schema only; the setters below accept null.
    @XmlElement(name = "Anzeiger", required = true)
    protected KompakteNichtNatuerlichePersonTyp anzeiger;
    @XmlElement(name = "Adresse", required = true)
    protected AnzeigeAdresseTyp adresse;
    // The code is kept exactly as sent, with no whitespace collapsing, unlike the token fields.
    @XmlElement(name = "Code", required = true)
    protected String code;

    /**
     * Gets the value of the anzeiger property.
     * 
     * @return
     *     possible object is
     *     {@link KompakteNichtNatuerlichePersonTyp }
     *     
     */
    public KompakteNichtNatuerlichePersonTyp getAnzeiger() {
        return anzeiger;
    }

    /**
     * Sets the value of the anzeiger property.
     * 
     * @param value
     *     allowed object is
     *     {@link KompakteNichtNatuerlichePersonTyp }
     *     
     */
    public void setAnzeiger(KompakteNichtNatuerlichePersonTyp value) {
        this.anzeiger = value;
    }

    /**
     * Gets the value of the adresse property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public AnzeigeAdresseTyp getAdresse() {
        return adresse;
    }

    /**
     * Sets the value of the adresse property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public void setAdresse(AnzeigeAdresseTyp value) {
        this.adresse = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

}
