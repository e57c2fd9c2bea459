package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Die Struktur Suchoptionen enthält optionale Parameter zur Suche
 * 
 * <p>
 * Java-Klasse für Suchoptionen complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Suchoptionen">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Stichtag" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Historisch" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="EingeschraenkteHistorie" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="Formalisiert" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="AusgeblendeteSaetze" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="Teilnamensuche" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="PersonenMitVerfahren" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="SucheInZMRERnP" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="NurSucheInZMRERnP" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="NurAktuelle" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="InklAbgeschlossen" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "Suchoptionen", propOrder = { "stichtag", "historisch", "eingeschraenkteHistorie",
	"formalisiert", "ausgeblendeteSaetze", "teilnamensuche", "personenMitVerfahren", "sucheInZMRERnP",
	"nurSucheInZMRERnP", "nurAktuelle", "inklAbgeschlossen" })
public class Suchoptionen {

    // Stichtag is the only optional element in this sequence; when it is null, JAXB writes no
    // Stichtag element. The calendar is marshalled as xs:dateTime, so only the fields set on it
    // appear in the text.
    @XmlElement(name = "Stichtag")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stichtag;

    // The ten flags from Historisch onward are all required = true and typed Zpsboolean, written
    // as xs:token values. The required flag matters for the schema and for validation. Without a
    // schema on the marshaller, a null flag is still left out silently.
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

    // SucheInZMRERnP and NurSucheInZMRERnP are independent fields. Nothing in this class keeps the
    // two consistent with each other.
    @XmlElement(name = "SucheInZMRERnP", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean sucheInZMRERnP;

    @XmlElement(name = "NurSucheInZMRERnP", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurSucheInZMRERnP;

    @XmlElement(name = "NurAktuelle", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean nurAktuelle;

    // JAXB rejects a class whose propOrder leaves out a bound field. A new flag therefore needs
    // both a field and a propOrder entry at the position where the element should appear.
    @XmlElement(name = "InklAbgeschlossen", required = true)
    @XmlSchemaType(name = "token")
    protected Zpsboolean inklAbgeschlossen;

    /**
     * Ruft den Wert der stichtag-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStichtag() {
	// This returns the stored calendar instance itself, not a copy. A caller that modifies it
	// changes this object's value.
	return stichtag;
    }

    /**
     * Legt den Wert der stichtag-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     */
    public void setStichtag(XMLGregorianCalendar value) {
	// The reference is kept without copying. Later changes to the calendar by the caller alter
	// what gets marshalled.
	this.stichtag = value;
    }

    /**
     * Ruft den Wert der historisch-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getHistorisch() {
	// Null means the flag is unset. No default value is applied anywhere in this class.
	return historisch;
    }

    /**
     * Legt den Wert der historisch-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setHistorisch(Zpsboolean value) {
	this.historisch = value;
    }

    /**
     * Ruft den Wert der eingeschraenkteHistorie-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getEingeschraenkteHistorie() {
	return eingeschraenkteHistorie;
    }

    /**
     * Legt den Wert der eingeschraenkteHistorie-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setEingeschraenkteHistorie(Zpsboolean value) {
	this.eingeschraenkteHistorie = value;
    }

    /**
     * Ruft den Wert der formalisiert-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getFormalisiert() {
	return formalisiert;
    }

    /**
     * Legt den Wert der formalisiert-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setFormalisiert(Zpsboolean value) {
	this.formalisiert = value;
    }

    /**
     * Ruft den Wert der ausgeblendeteSaetze-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getAusgeblendeteSaetze() {
	return ausgeblendeteSaetze;
    }

    /**
     * Legt den Wert der ausgeblendeteSaetze-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setAusgeblendeteSaetze(Zpsboolean value) {
	this.ausgeblendeteSaetze = value;
    }

    /**
     * Ruft den Wert der teilnamensuche-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getTeilnamensuche() {
	return teilnamensuche;
    }

    /**
     * Legt den Wert der teilnamensuche-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setTeilnamensuche(Zpsboolean value) {
	this.teilnamensuche = value;
    }

    /**
     * Ruft den Wert der personenMitVerfahren-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getPersonenMitVerfahren() {
	return personenMitVerfahren;
    }

    /**
     * Legt den Wert der personenMitVerfahren-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setPersonenMitVerfahren(Zpsboolean value) {
	this.personenMitVerfahren = value;
    }

    /**
     * Ruft den Wert der sucheInZMRERnP-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getSucheInZMRERnP() {
	return sucheInZMRERnP;
    }

    /**
     * Legt den Wert der sucheInZMRERnP-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setSucheInZMRERnP(Zpsboolean value) {
	this.sucheInZMRERnP = value;
    }

    /**
     * Ruft den Wert der nurSucheInZMRERnP-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getNurSucheInZMRERnP() {
	return nurSucheInZMRERnP;
    }

    /**
     * Legt den Wert der nurSucheInZMRERnP-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setNurSucheInZMRERnP(Zpsboolean value) {
	this.nurSucheInZMRERnP = value;
    }

    /**
     * Ruft den Wert der nurAktuelle-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getNurAktuelle() {
	return nurAktuelle;
    }

    /**
     * Legt den Wert der nurAktuelle-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setNurAktuelle(Zpsboolean value) {
	this.nurAktuelle = value;
    }

    /**
     * Ruft den Wert der inklAbgeschlossen-Eigenschaft ab.
     * 
     * @return possible object is {@link Zpsboolean }
     */
    public Zpsboolean getInklAbgeschlossen() {
	return inklAbgeschlossen;
    }

    /**
     * Legt den Wert der inklAbgeschlossen-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Zpsboolean }
     */
    public void setInklAbgeschlossen(Zpsboolean value) {
	this.inklAbgeschlossen = value;
    }

}
