package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anzeigeverfahren Sterbefall
 * 
 * <p>Java class for AnzeigeTod complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeTod">
 *   &lt;complexContent>
 *     &lt;extension base="{https://formulare.bmi.gv.at/BVD/HAA}Anzeige">
 *       &lt;sequence>
 *         &lt;element name="Verstorbener" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonDatenTyp" minOccurs="0"/>
 *         &lt;element name="Hinterbliebener" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigePersonTyp" minOccurs="0"/>
 *         &lt;element name="SterbeZeit" type="{https://formulare.bmi.gv.at/BVD/HAA}ZeitDatumTyp" minOccurs="0"/>
 *         &lt;element name="SterbeOrt" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeAdresseTyp" minOccurs="0"/>
 *         &lt;element name="EintragungsdatumPartner" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EintragungsortPartner" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EintragungsbehoerdePartner" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="EintragungsbehoerdeNrPartner" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="GeburtsbehoerdeVerstorbener" type="{https://formulare.bmi.gv.at/BVD/HAA}Behoerde" minOccurs="0"/>
 *         &lt;element name="Anonym" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="AnzeigeTodMedEncoded" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *         &lt;element name="AnzeigeTodMed" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeTodMed" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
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
    "anzeigeTodMedEncoded",
    "anzeigeTodMed"
})
public class AnzeigeTod
    extends Anzeige
{

    // Field access means JAXB sets these fields directly and bypasses the setters on unmarshal.
    // Field names must stay listed in propOrder, which fixes the element order on marshal. A
    // mismatch makes JAXB context creation fail.
    @XmlElement(name = "Verstorbener")
    protected AnzeigePersonDatenTyp verstorbener;
    // Typed AnzeigePersonTyp, so unlike Verstorbener it carries no address.
    @XmlElement(name = "Hinterbliebener")
    protected AnzeigePersonTyp hinterbliebener;
    @XmlElement(name = "SterbeZeit")
    protected ZeitDatumTyp sterbeZeit;
    @XmlElement(name = "SterbeOrt")
    protected AnzeigeAdresseTyp sterbeOrt;
    // The partner registration fields are all plain strings, the authority included, while
    // GeburtsbehoerdeVerstorbener uses the Behoerde type. No date or format checks apply to them.
    @XmlElement(name = "EintragungsdatumPartner")
    protected String eintragungsdatumPartner;
    @XmlElement(name = "EintragungsortPartner")
    protected String eintragungsortPartner;
    @XmlElement(name = "EintragungsbehoerdePartner")
    protected String eintragungsbehoerdePartner;
    @XmlElement(name = "EintragungsbehoerdeNrPartner")
    protected String eintragungsbehoerdeNrPartner;
    // Same Behoerde type as EintragungsbehoerdeMutter in AnzeigeGeburt.
    @XmlElement(name = "GeburtsbehoerdeVerstorbener")
    protected Behoerde geburtsbehoerdeVerstorbener;
    // Bound as token and mapped to Zpsboolean, the same mapping AnzeigeGeburt uses for
    // Mehrlingsgeburt.
    @XmlElement(name = "Anonym")
    @XmlSchemaType(name = "token")
    protected Zpsboolean anonym;
    // The only element declared in this type that the schema requires; the others may be null and
    // are then omitted. The setter still accepts null. JAXB encodes these bytes as base64 on
    // marshal and decodes them on unmarshal.
    @XmlElement(name = "AnzeigeTodMedEncoded", required = true)
    protected byte[] anzeigeTodMedEncoded;
    // Optional and independent of AnzeigeTodMedEncoded. Nothing in this class keeps the two
    // consistent.
    @XmlElement(name = "AnzeigeTodMed")
    protected AnzeigeTodMed anzeigeTodMed;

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
        // Returns the stored array itself, not a copy.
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
        // Keeps the caller's array, so later changes to it are what gets marshalled.
        this.anzeigeTodMedEncoded = value;
    }

    /**
     * Gets the value of the anzeigeTodMed property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeTodMed }
     *     
     */
    public AnzeigeTodMed getAnzeigeTodMed() {
        return anzeigeTodMed;
    }

    /**
     * Sets the value of the anzeigeTodMed property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeTodMed }
     *     
     */
    public void setAnzeigeTodMed(AnzeigeTodMed value) {
        this.anzeigeTodMed = value;
    }

}
