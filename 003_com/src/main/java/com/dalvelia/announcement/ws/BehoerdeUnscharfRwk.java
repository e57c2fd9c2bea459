package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly, so JAXB ignores the getters and setters. The propOrder below lists
 * Java field names and fixes the order of elements on output. Renaming or adding a field means
 * updating this list too. Elements inherited from ZpsBusinessModel are written before these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BehoerdeUnscharfRwk", propOrder = {
    "staatsname",
    "staatscode",
    "behoerdenBezeichnung",
    "rechtswirksamkeit",
    "ausstellung",
    "archivnummer",
    "eintragungsjahr",
    "behoerdenRolle",
    "behoerdenTyp",
    "behoerdenschluessel",
    "fkAmt",
    "aktuelleBehoerde",
    "elak"
})
public class BehoerdeUnscharfRwk
    extends ZpsBusinessModel
{

    // Staatsname and Staatscode carry an explicit namespace, unlike the other elements here, so
    // changing it changes their element names on the wire. CollapsedStringAdapter trims text that
    // is read in and reduces inner runs of whitespace to one space, so "  Neue   Welt " arrives as
    // "Neue Welt".
    @XmlElement(name = "Staatsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String staatsname;
    // Staatscode shares that namespace but has no adapter, so its whitespace is kept exactly as
    // read.
    @XmlElement(name = "Staatscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected String staatscode;
    @XmlElement(name = "BehoerdenBezeichnung")
    protected String behoerdenBezeichnung;
    @XmlElement(name = "Rechtswirksamkeit")
    protected String rechtswirksamkeit;
    // Declared as xs:date, so the calendar should hold a date without a time of day.
    @XmlElement(name = "Ausstellung")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar ausstellung;
    @XmlElement(name = "Archivnummer")
    protected String archivnummer;
    // Integer rather than int: a null value leaves the element out instead of writing 0.
    @XmlElement(name = "Eintragungsjahr")
    protected Integer eintragungsjahr;
    @XmlElement(name = "BehoerdenRolle")
    protected String behoerdenRolle;
    @XmlElement(name = "BehoerdenTyp")
    protected String behoerdenTyp;
    @XmlElement(name = "Behoerdenschluessel")
    protected String behoerdenschluessel;
    // Long wrapper: null leaves the element out, and an absent element leaves the field null.
    @XmlElement(name = "FkAmt")
    protected Long fkAmt;
    // Nested Behoerde is written as a child element; null omits it.
    @XmlElement(name = "AktuelleBehoerde")
    protected Behoerde aktuelleBehoerde;
    // There is no @XmlElement here, so the element name comes from the field: lowercase "elak",
    // unlike the capitalised names above. Renaming the field renames the element.
    @XmlSchemaType(name = "token")
    protected Zpsboolean elak;

    /**
     * Obtiene el valor de la propiedad staatsname.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStaatsname() {
        return staatsname;
    }

    /**
     * Define el valor de la propiedad staatsname.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStaatsname(String value) {
        this.staatsname = value;
    }

    /**
     * Obtiene el valor de la propiedad staatscode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStaatscode() {
        return staatscode;
    }

    /**
     * Define el valor de la propiedad staatscode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStaatscode(String value) {
        this.staatscode = value;
    }

    /**
     * Obtiene el valor de la propiedad behoerdenBezeichnung.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBehoerdenBezeichnung() {
        return behoerdenBezeichnung;
    }

    /**
     * Define el valor de la propiedad behoerdenBezeichnung.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBehoerdenBezeichnung(String value) {
        this.behoerdenBezeichnung = value;
    }

    /**
     * Obtiene el valor de la propiedad rechtswirksamkeit.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRechtswirksamkeit() {
        return rechtswirksamkeit;
    }

    /**
     * Define el valor de la propiedad rechtswirksamkeit.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRechtswirksamkeit(String value) {
        this.rechtswirksamkeit = value;
    }

    /**
     * Obtiene el valor de la propiedad ausstellung.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAusstellung() {
        // Returns the stored calendar itself, not a copy, so changing it changes this object.
        return ausstellung;
    }

    /**
     * Define el valor de la propiedad ausstellung.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAusstellung(XMLGregorianCalendar value) {
        this.ausstellung = value;
    }

    /**
     * Obtiene el valor de la propiedad archivnummer.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchivnummer() {
        return archivnummer;
    }

    /**
     * Define el valor de la propiedad archivnummer.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchivnummer(String value) {
        this.archivnummer = value;
    }

    /**
     * Obtiene el valor de la propiedad eintragungsjahr.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getEintragungsjahr() {
        return eintragungsjahr;
    }

    /**
     * Define el valor de la propiedad eintragungsjahr.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setEintragungsjahr(Integer value) {
        this.eintragungsjahr = value;
    }

    /**
     * Obtiene el valor de la propiedad behoerdenRolle.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBehoerdenRolle() {
        return behoerdenRolle;
    }

    /**
     * Define el valor de la propiedad behoerdenRolle.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBehoerdenRolle(String value) {
        this.behoerdenRolle = value;
    }

    /**
     * Obtiene el valor de la propiedad behoerdenTyp.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBehoerdenTyp() {
        return behoerdenTyp;
    }

    /**
     * Define el valor de la propiedad behoerdenTyp.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBehoerdenTyp(String value) {
        this.behoerdenTyp = value;
    }

    /**
     * Obtiene el valor de la propiedad behoerdenschluessel.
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
     * Define el valor de la propiedad behoerdenschluessel.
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
     * Obtiene el valor de la propiedad fkAmt.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getFkAmt() {
        return fkAmt;
    }

    /**
     * Define el valor de la propiedad fkAmt.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setFkAmt(Long value) {
        this.fkAmt = value;
    }

    /**
     * Obtiene el valor de la propiedad aktuelleBehoerde.
     * 
     * @return
     *     possible object is
     *     {@link Behoerde }
     *     
     */
    public Behoerde getAktuelleBehoerde() {
        return aktuelleBehoerde;
    }

    /**
     * Define el valor de la propiedad aktuelleBehoerde.
     * 
     * @param value
     *     allowed object is
     *     {@link Behoerde }
     *     
     */
    public void setAktuelleBehoerde(Behoerde value) {
        this.aktuelleBehoerde = value;
    }

    /**
     * Obtiene el valor de la propiedad elak.
     * 
     * @return
     *     possible object is
     *     {@link Zpsboolean }
     *     
     */
    public Zpsboolean getElak() {
        return elak;
    }

    /**
     * Define el valor de la propiedad elak.
     * 
     * @param value
     *     allowed object is
     *     {@link Zpsboolean }
     *     
     */
    public void setElak(Zpsboolean value) {
        this.elak = value;
    }

}
