package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Struktur-Element „Organisationsstruktur“.
 * <p>
 * Java-Klasse für Organisation complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Organisation", propOrder = {
    "behoerdenNr",
    "gemeindeNr",
    "kundenNr",
    "behoerdenschluessel",
    "orgTyp",
    "orgCode",
    "amtTyp",
    "orgBezeichnung",
    "aktiveRolle"
})
public class Organisation {

    // The type and its elements name no namespace, so both take the package defaults, unlike the
    // persondata classes that name theirs. FIELD access binds these fields directly. All nine
    // fields must stay in propOrder under their Java names, and that list also fixes the output
    // order. None of the fields is marked required, so any of them may be null, and a null field
    // is left out when marshalling.
    @XmlElement(name = "BehoerdenNr")
    protected String behoerdenNr;
    // Numbers such as GemeindeNr and BehoerdenNr are kept as strings, so leading zeros survive a
    // read and write round trip: "007" is written back as "007", not 7.
    @XmlElement(name = "GemeindeNr")
    protected String gemeindeNr;
    @XmlElement(name = "KundenNr")
    protected String kundenNr;
    @XmlElement(name = "Behoerdenschluessel")
    protected String behoerdenschluessel;
    @XmlElement(name = "OrgTyp")
    protected String orgTyp;
    @XmlElement(name = "OrgCode")
    protected String orgCode;
    @XmlElement(name = "AmtTyp")
    protected String amtTyp;
    @XmlElement(name = "OrgBezeichnung")
    protected String orgBezeichnung;
    // AktiveRolle is a free string. Nothing here limits it to a fixed set of values or checks it
    // against OrgTyp or AmtTyp.
    @XmlElement(name = "AktiveRolle")
    protected String aktiveRolle;

    /**
     * Ruft den Wert der behoerdenNr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBehoerdenNr() {
        return behoerdenNr;
    }

    /**
     * Legt den Wert der behoerdenNr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBehoerdenNr(String value) {
        this.behoerdenNr = value;
    }

    /**
     * Ruft den Wert der gemeindeNr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGemeindeNr() {
        return gemeindeNr;
    }

    /**
     * Legt den Wert der gemeindeNr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGemeindeNr(String value) {
        this.gemeindeNr = value;
    }

    /**
     * Ruft den Wert der kundenNr-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKundenNr() {
        return kundenNr;
    }

    /**
     * Legt den Wert der kundenNr-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKundenNr(String value) {
        this.kundenNr = value;
    }

    /**
     * Ruft den Wert der behoerdenschluessel-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBehoerdenschluessel() {
        return behoerdenschluessel;
    }

    /**
     * Legt den Wert der behoerdenschluessel-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBehoerdenschluessel(String value) {
        this.behoerdenschluessel = value;
    }

    /**
     * Ruft den Wert der orgTyp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgTyp() {
        return orgTyp;
    }

    /**
     * Legt den Wert der orgTyp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgTyp(String value) {
        this.orgTyp = value;
    }

    /**
     * Ruft den Wert der orgCode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgCode() {
        return orgCode;
    }

    /**
     * Legt den Wert der orgCode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgCode(String value) {
        this.orgCode = value;
    }

    /**
     * Ruft den Wert der amtTyp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmtTyp() {
        return amtTyp;
    }

    /**
     * Legt den Wert der amtTyp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmtTyp(String value) {
        this.amtTyp = value;
    }

    /**
     * Ruft den Wert der orgBezeichnung-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrgBezeichnung() {
        return orgBezeichnung;
    }

    /**
     * Legt den Wert der orgBezeichnung-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrgBezeichnung(String value) {
        this.orgBezeichnung = value;
    }

    /**
     * Ruft den Wert der aktiveRolle-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAktiveRolle() {
        return aktiveRolle;
    }

    /**
     * Legt den Wert der aktiveRolle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAktiveRolle(String value) {
        this.aktiveRolle = value;
    }

}
