package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Suchoptionen für eine Suchabfrage
 *
 *
 * <p>
 * Java-Klasse für Suchoptionen complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Suchoptionen", propOrder = { "stichtag", "historisch", "eingeschraenkteHistorie", "formalisiert",
        "ausgeblendeteSaetze", "teilnamensuche", "personenMitVerfahren", "sucheInZMRERnP", "nurSucheInZMRERnP",
        "nurAktuelle", "inklAbgeschlossen" })
public class Suchoptionen {

    // Stichtag is the only optional option. A null value omits the element.
    @XmlElement(name = "Stichtag")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stichtag;
    // Each Zpsboolean flag is marked required, yet a null value is omitted on output instead of
    // being rejected. None of these getters supplies a default, so readers must handle null for
    // every flag.
    @XmlElement(name = "Historisch", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean historisch;
    @XmlElement(name = "EingeschraenkteHistorie", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean eingeschraenkteHistorie;
    @XmlElement(name = "Formalisiert", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean formalisiert;
    @XmlElement(name = "AusgeblendeteSaetze", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean ausgeblendeteSaetze;
    @XmlElement(name = "Teilnamensuche", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean teilnamensuche;
    @XmlElement(name = "PersonenMitVerfahren", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean personenMitVerfahren;
    // SucheInZMRERnP and NurSucheInZMRERnP are independent fields. No combination of the two is
    // checked or resolved here.
    @XmlElement(name = "SucheInZMRERnP", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean sucheInZMRERnP;
    @XmlElement(name = "NurSucheInZMRERnP", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurSucheInZMRERnP;
    // NurAktuelle and InklAbgeschlossen are likewise set independently. This class never rejects a
    // contradictory pair.
    @XmlElement(name = "NurAktuelle", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurAktuelle;
    // propOrder lists all eleven fields in this declaration order. Adding or renaming a flag
    // requires the same change there.
    @XmlElement(name = "InklAbgeschlossen", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean inklAbgeschlossen;

    /**
     * Ruft den Wert der stichtag-Eigenschaft ab.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getStichtag() {
        return stichtag;
    }

    /**
     * Legt den Wert der stichtag-Eigenschaft fest.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     *
     */
    public void setStichtag(XMLGregorianCalendar value) {
        this.stichtag = value;
    }

    /**
     * Ruft den Wert der historisch-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getHistorisch() {
        return historisch;
    }

    /**
     * Legt den Wert der historisch-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setHistorisch(Zpsboolean value) {
        this.historisch = value;
    }

    /**
     * Ruft den Wert der eingeschraenkteHistorie-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getEingeschraenkteHistorie() {
        return eingeschraenkteHistorie;
    }

    /**
     * Legt den Wert der eingeschraenkteHistorie-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setEingeschraenkteHistorie(Zpsboolean value) {
        this.eingeschraenkteHistorie = value;
    }

    /**
     * Ruft den Wert der formalisiert-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getFormalisiert() {
        return formalisiert;
    }

    /**
     * Legt den Wert der formalisiert-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setFormalisiert(Zpsboolean value) {
        this.formalisiert = value;
    }

    /**
     * Ruft den Wert der ausgeblendeteSaetze-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getAusgeblendeteSaetze() {
        return ausgeblendeteSaetze;
    }

    /**
     * Legt den Wert der ausgeblendeteSaetze-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setAusgeblendeteSaetze(Zpsboolean value) {
        this.ausgeblendeteSaetze = value;
    }

    /**
     * Ruft den Wert der teilnamensuche-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getTeilnamensuche() {
        return teilnamensuche;
    }

    /**
     * Legt den Wert der teilnamensuche-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setTeilnamensuche(Zpsboolean value) {
        this.teilnamensuche = value;
    }

    /**
     * Ruft den Wert der personenMitVerfahren-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getPersonenMitVerfahren() {
        return personenMitVerfahren;
    }

    /**
     * Legt den Wert der personenMitVerfahren-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setPersonenMitVerfahren(Zpsboolean value) {
        this.personenMitVerfahren = value;
    }

    /**
     * Ruft den Wert der sucheInZMRERnP-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getSucheInZMRERnP() {
        return sucheInZMRERnP;
    }

    /**
     * Legt den Wert der sucheInZMRERnP-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setSucheInZMRERnP(Zpsboolean value) {
        this.sucheInZMRERnP = value;
    }

    /**
     * Ruft den Wert der nurSucheInZMRERnP-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getNurSucheInZMRERnP() {
        return nurSucheInZMRERnP;
    }

    /**
     * Legt den Wert der nurSucheInZMRERnP-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setNurSucheInZMRERnP(Zpsboolean value) {
        this.nurSucheInZMRERnP = value;
    }

    /**
     * Ruft den Wert der nurAktuelle-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getNurAktuelle() {
        return nurAktuelle;
    }

    /**
     * Legt den Wert der nurAktuelle-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setNurAktuelle(Zpsboolean value) {
        this.nurAktuelle = value;
    }

    /**
     * Ruft den Wert der inklAbgeschlossen-Eigenschaft ab.
     *
     * @return possible object is {@link Zpsboolean }
     *
     */
    public Zpsboolean getInklAbgeschlossen() {
        return inklAbgeschlossen;
    }

    /**
     * Legt den Wert der inklAbgeschlossen-Eigenschaft fest.
     *
     * @param value allowed object is {@link Zpsboolean }
     *
     */
    public void setInklAbgeschlossen(Zpsboolean value) {
        this.inklAbgeschlossen = value;
    }

}
