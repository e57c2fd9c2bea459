package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Behoerde complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Behoerde", propOrder = {
    "staatsname",
    "staatscode",
    "behoerdenBezeichnung",
    "behoerdenNr",
    "rechtswirksamkeit",
    "ausstellung",
    "archivnummer",
    "eintragungsjahr",
    "angabenProtokollzahl",
    "behoerdenRolle",
    "herkunftBuch",
    "sonstigeAngaben",
    "behoerdenTyp",
    "behoerdenschluessel",
    "fkAmt",
    "aktuelleBehoerde"
})
public class Behoerde
    extends ZpsBusinessModel
{

    // Staatsname and Staatscode belong to the persondata namespace; the other fields use this
    // type's default. Staatsname is collapsed on reading: it is trimmed, and inner whitespace runs
    // shrink to one space.
    @XmlElement(name = "Staatsname", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String staatsname;
    // Kept exactly as sent, without collapsing.
    @XmlElement(name = "Staatscode", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#")
    protected String staatscode;
    @XmlElement(name = "BehoerdenBezeichnung")
    protected String behoerdenBezeichnung;
    @XmlElement(name = "BehoerdenNr")
    protected String behoerdenNr;
    // Written in xs:date form, so only the year, month, day and any timezone set on the calendar
    // appear. Time fields are dropped on output.
    @XmlElement(name = "Rechtswirksamkeit")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar rechtswirksamkeit;
    // Handled as an xs:date, the same way as Rechtswirksamkeit.
    @XmlElement(name = "Ausstellung")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar ausstellung;
    @XmlElement(name = "Archivnummer")
    protected String archivnummer;
    // A null value omits the element. There is no range check on the year.
    @XmlElement(name = "Eintragungsjahr")
    protected Integer eintragungsjahr;
    @XmlElement(name = "AngabenProtokollzahl")
    protected String angabenProtokollzahl;
    // Free text. Nothing here ties it to the BehoerdeRolle constants.
    @XmlElement(name = "BehoerdenRolle")
    protected String behoerdenRolle;
    @XmlElement(name = "HerkunftBuch")
    protected String herkunftBuch;
    @XmlElement(name = "SonstigeAngaben")
    protected String sonstigeAngaben;
    @XmlElement(name = "BehoerdenTyp")
    protected String behoerdenTyp;
    @XmlElement(name = "Behoerdenschluessel")
    protected String behoerdenschluessel;
    // The Long wrapper keeps an absent value as null instead of turning it into 0.
    @XmlElement(name = "FkAmt")
    protected Long fkAmt;
    // Has the same type as the enclosing record, so authorities can nest to any depth, each level
    // written as a full nested element. A chain that leads back to an earlier object makes
    // marshalling fail.
    @XmlElement(name = "AktuelleBehoerde")
    protected Behoerde aktuelleBehoerde;

    /**
     * Gets the value of the staatsname property.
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
     * Sets the value of the staatsname property.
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
     * Gets the value of the staatscode property.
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
     * Sets the value of the staatscode property.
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
     * Gets the value of the behoerdenBezeichnung property.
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
     * Sets the value of the behoerdenBezeichnung property.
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
     * Gets the value of the behoerdenNr property.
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
     * Sets the value of the behoerdenNr property.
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
     * Gets the value of the rechtswirksamkeit property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getRechtswirksamkeit() {
        return rechtswirksamkeit;
    }

    /**
     * Sets the value of the rechtswirksamkeit property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setRechtswirksamkeit(XMLGregorianCalendar value) {
        // The calendar object is stored, not copied, so changing it afterwards changes this
        // record.
        this.rechtswirksamkeit = value;
    }

    /**
     * Gets the value of the ausstellung property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAusstellung() {
        return ausstellung;
    }

    /**
     * Sets the value of the ausstellung property.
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
     * Gets the value of the archivnummer property.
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
     * Sets the value of the archivnummer property.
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
     * Gets the value of the eintragungsjahr property.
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
     * Sets the value of the eintragungsjahr property.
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
     * Gets the value of the angabenProtokollzahl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAngabenProtokollzahl() {
        return angabenProtokollzahl;
    }

    /**
     * Sets the value of the angabenProtokollzahl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAngabenProtokollzahl(String value) {
        this.angabenProtokollzahl = value;
    }

    /**
     * Gets the value of the behoerdenRolle property.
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
     * Sets the value of the behoerdenRolle property.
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
     * Gets the value of the herkunftBuch property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHerkunftBuch() {
        return herkunftBuch;
    }

    /**
     * Sets the value of the herkunftBuch property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHerkunftBuch(String value) {
        this.herkunftBuch = value;
    }

    /**
     * Gets the value of the sonstigeAngaben property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSonstigeAngaben() {
        return sonstigeAngaben;
    }

    /**
     * Sets the value of the sonstigeAngaben property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSonstigeAngaben(String value) {
        this.sonstigeAngaben = value;
    }

    /**
     * Gets the value of the behoerdenTyp property.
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
     * Sets the value of the behoerdenTyp property.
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
     * Gets the value of the behoerdenschluessel property.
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
     * Sets the value of the behoerdenschluessel property.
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
     * Gets the value of the fkAmt property.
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
     * Sets the value of the fkAmt property.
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
     * Gets the value of the aktuelleBehoerde property.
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
     * Sets the value of the aktuelleBehoerde property.
     * 
     * @param value
     *     allowed object is
     *     {@link Behoerde }
     *     
     */
    public void setAktuelleBehoerde(Behoerde value) {
        // Stores the reference, not a copy, so later changes to the passed object show up here.
        this.aktuelleBehoerde = value;
    }

}
