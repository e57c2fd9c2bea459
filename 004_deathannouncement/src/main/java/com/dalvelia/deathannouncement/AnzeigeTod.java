package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeTod complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTod", propOrder = {
    "verstorbener",
    "hinterbliebener",
    "sterbeZeit",
    "sterbeOrt",
    "eintragungsdatumPartner",
    "eintragungsortPartner",
    "eintragungsbehoerdePartner",
    "eintragungsbehoerdeNrPartner",
    "geburtsbehoerdeVerstorbener",
    "anonym",
    "anzeigeTodMedEncoded"
})
public class AnzeigeTod
    extends Anzeige
{

    // Every field except the encoded payload is optional, and a null value omits its element.
    // Output order follows propOrder.
    @XmlElement(name = "Verstorbener")
    protected AnzeigePersonDatenTyp verstorbener;
    @XmlElement(name = "Hinterbliebener")
    protected AnzeigePersonTyp hinterbliebener;
    @XmlElement(name = "SterbeZeit")
    protected ZeitDatumTyp sterbeZeit;
    @XmlElement(name = "SterbeOrt")
    protected AnzeigeAdresseTyp sterbeOrt;
    // The partner registration date is plain text. Nothing here parses or checks it as a date.
    @XmlElement(name = "EintragungsdatumPartner")
    protected String eintragungsdatumPartner;
    @XmlElement(name = "EintragungsortPartner")
    protected String eintragungsortPartner;
    @XmlElement(name = "EintragungsbehoerdePartner")
    protected String eintragungsbehoerdePartner;
    @XmlElement(name = "EintragungsbehoerdeNrPartner")
    protected String eintragungsbehoerdeNrPartner;
    // A nested authority record, written out in full with all of its own elements.
    @XmlElement(name = "GeburtsbehoerdeVerstorbener")
    protected Behoerde geburtsbehoerdeVerstorbener;
    // Written as an xs:token holding the constant's XML value.
    @XmlElement(name = "Anonym")
    @XmlSchemaType(name = "token")
    protected Zpsboolean anonym;
    // This is the only required element, and byte[] travels as base64 text in XML. The required
    // mark shapes the schema only, so the setter still accepts null.
    @XmlElement(name = "AnzeigeTodMedEncoded", required = true)
    protected byte[] anzeigeTodMedEncoded;

    /**
     * Gets the value of the verstorbener property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public AnzeigePersonDatenTyp getVerstorbener() {
        return verstorbener;
    }

    /**
     * Sets the value of the verstorbener property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonDatenTyp }
     *     
     */
    public void setVerstorbener(AnzeigePersonDatenTyp value) {
        this.verstorbener = value;
    }

    /**
     * Gets the value of the hinterbliebener property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public AnzeigePersonTyp getHinterbliebener() {
        return hinterbliebener;
    }

    /**
     * Sets the value of the hinterbliebener property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigePersonTyp }
     *     
     */
    public void setHinterbliebener(AnzeigePersonTyp value) {
        this.hinterbliebener = value;
    }

    /**
     * Gets the value of the sterbeZeit property.
     * 
     * @return
     *     possible object is
     *     {@link ZeitDatumTyp }
     *     
     */
    public ZeitDatumTyp getSterbeZeit() {
        return sterbeZeit;
    }

    /**
     * Sets the value of the sterbeZeit property.
     * 
     * @param value
     *     allowed object is
     *     {@link ZeitDatumTyp }
     *     
     */
    public void setSterbeZeit(ZeitDatumTyp value) {
        this.sterbeZeit = value;
    }

    /**
     * Gets the value of the sterbeOrt property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public AnzeigeAdresseTyp getSterbeOrt() {
        return sterbeOrt;
    }

    /**
     * Sets the value of the sterbeOrt property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeAdresseTyp }
     *     
     */
    public void setSterbeOrt(AnzeigeAdresseTyp value) {
        this.sterbeOrt = value;
    }

    /**
     * Gets the value of the eintragungsdatumPartner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsdatumPartner() {
        return eintragungsdatumPartner;
    }

    /**
     * Sets the value of the eintragungsdatumPartner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsdatumPartner(String value) {
        this.eintragungsdatumPartner = value;
    }

    /**
     * Gets the value of the eintragungsortPartner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsortPartner() {
        return eintragungsortPartner;
    }

    /**
     * Sets the value of the eintragungsortPartner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsortPartner(String value) {
        this.eintragungsortPartner = value;
    }

    /**
     * Gets the value of the eintragungsbehoerdePartner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsbehoerdePartner() {
        return eintragungsbehoerdePartner;
    }

    /**
     * Sets the value of the eintragungsbehoerdePartner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsbehoerdePartner(String value) {
        this.eintragungsbehoerdePartner = value;
    }

    /**
     * Gets the value of the eintragungsbehoerdeNrPartner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEintragungsbehoerdeNrPartner() {
        return eintragungsbehoerdeNrPartner;
    }

    /**
     * Sets the value of the eintragungsbehoerdeNrPartner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEintragungsbehoerdeNrPartner(String value) {
        this.eintragungsbehoerdeNrPartner = value;
    }

    /**
     * Gets the value of the geburtsbehoerdeVerstorbener property.
     * 
     * @return
     *     possible object is
     *     {@link Behoerde }
     *     
     */
    public Behoerde getGeburtsbehoerdeVerstorbener() {
        return geburtsbehoerdeVerstorbener;
    }

    /**
     * Sets the value of the geburtsbehoerdeVerstorbener property.
     * 
     * @param value
     *     allowed object is
     *     {@link Behoerde }
     *     
     */
    public void setGeburtsbehoerdeVerstorbener(Behoerde value) {
        this.geburtsbehoerdeVerstorbener = value;
    }

    /**
     * Gets the value of the anonym property.
     * 
     * @return
     *     possible object is
     *     {@link Zpsboolean }
     *     
     */
    public Zpsboolean getAnonym() {
        return anonym;
    }

    /**
     * Sets the value of the anonym property.
     * 
     * @param value
     *     allowed object is
     *     {@link Zpsboolean }
     *     
     */
    public void setAnonym(Zpsboolean value) {
        this.anonym = value;
    }

    /**
     * Gets the value of the anzeigeTodMedEncoded property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getAnzeigeTodMedEncoded() {
        // Returns the stored array itself, so writing into it changes this object.
        return anzeigeTodMedEncoded;
    }

    /**
     * Sets the value of the anzeigeTodMedEncoded property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setAnzeigeTodMedEncoded(byte[] value) {
        // Keeps the caller's array without copying it, so later changes by the caller show up
        // here.
        this.anzeigeTodMedEncoded = value;
    }

}
