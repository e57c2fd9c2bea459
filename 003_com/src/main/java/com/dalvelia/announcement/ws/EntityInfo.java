package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly, and propOrder lists all 26 field names to fix the output order. Every
 * bound field must appear exactly once, or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityInfo", propOrder = {
    "entityId",
    "created",
    "replaced",
    "vorgang",
    "userId",
    "organisation",
    "transactionId",
    "lastUpdate",
    "processId",
    "sourceSystem",
    "zeitpunkt",
    "von",
    "beginnCode",
    "beginnText",
    "beginnFreitext",
    "bis",
    "durchgefuehrtVon",
    "berichtigung",
    "entityStatus",
    "berichtigt",
    "fremdregisterId",
    "migId",
    "migLink",
    "migStatus",
    "migText",
    "art"
})
public class EntityInfo {

    // Every property is an object or wrapper type, so every element is optional. A null field is
    // left out on output, and an absent element leaves the field null.
    @XmlElement(name = "EntityId")
    protected Long entityId;
    // Created, Replaced, LastUpdate, Von and Bis are xs:dateTime, so their calendars should carry
    // a time of day as well as a date.
    @XmlElement(name = "Created")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar created;
    @XmlElement(name = "Replaced")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar replaced;
    @XmlElement(name = "Vorgang")
    protected String vorgang;
    @XmlElement(name = "UserId")
    protected String userId;
    // Unlike in ClientInfo and DurchgefuehrtVon, Organisation is not required here.
    @XmlElement(name = "Organisation")
    protected Organisation organisation;
    @XmlElement(name = "TransactionId")
    protected String transactionId;
    @XmlElement(name = "LastUpdate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdate;
    @XmlElement(name = "ProcessId")
    protected String processId;
    // SourceSystem is an enum written as xs:string; its text comes from that enum's own mapping.
    @XmlElement(name = "SourceSystem")
    @XmlSchemaType(name = "string")
    protected SourceSystem sourceSystem;
    // Nested Zeitpunkt object; null omits the element.
    @XmlElement(name = "Zeitpunkt")
    protected Zeitpunkt zeitpunkt;
    // Von and Bis are independent fields, and nothing here checks that Von comes before Bis.
    @XmlElement(name = "Von")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar von;
    // BeginnCode, BeginnText and BeginnFreitext are separate strings. Setting one does not change
    // the others.
    @XmlElement(name = "BeginnCode")
    protected String beginnCode;
    @XmlElement(name = "BeginnText")
    protected String beginnText;
    @XmlElement(name = "BeginnFreitext")
    protected String beginnFreitext;
    @XmlElement(name = "Bis")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar bis;
    // When set, this nested object should carry its own Organisation, which its schema marks as
    // required.
    @XmlElement(name = "DurchgefuehrtVon")
    protected DurchgefuehrtVon durchgefuehrtVon;
    @XmlElement(name = "Berichtigung")
    protected String berichtigung;
    // Written as xs:token; the text is one of the EntityStatus constant names.
    @XmlElement(name = "EntityStatus")
    @XmlSchemaType(name = "token")
    protected EntityStatus entityStatus;
    // Berichtigt is a Zpsboolean, separate from the Berichtigung string above; nothing here keeps
    // the two consistent.
    @XmlElement(name = "Berichtigt")
    @XmlSchemaType(name = "token")
    protected Zpsboolean berichtigt;
    @XmlElement(name = "FremdregisterId")
    protected String fremdregisterId;
    // MigId, MigLink, MigStatus and MigText are plain strings with no format check in this class.
    @XmlElement(name = "MigId")
    protected String migId;
    @XmlElement(name = "MigLink")
    protected String migLink;
    @XmlElement(name = "MigStatus")
    protected String migStatus;
    @XmlElement(name = "MigText")
    protected String migText;
    // Written as xs:token using the Art enum's mapping; null omits the element.
    @XmlElement(name = "Art")
    @XmlSchemaType(name = "token")
    protected Art art;

    /**
     * Obtiene el valor de la propiedad entityId.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getEntityId() {
        return entityId;
    }

    /**
     * Define el valor de la propiedad entityId.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setEntityId(Long value) {
        this.entityId = value;
    }

    /**
     * Obtiene el valor de la propiedad created.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreated() {
        // Returns the stored calendar itself, not a copy. The same holds for the other calendar
        // getters in this class.
        return created;
    }

    /**
     * Define el valor de la propiedad created.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreated(XMLGregorianCalendar value) {
        this.created = value;
    }

    /**
     * Obtiene el valor de la propiedad replaced.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getReplaced() {
        return replaced;
    }

    /**
     * Define el valor de la propiedad replaced.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setReplaced(XMLGregorianCalendar value) {
        this.replaced = value;
    }

    /**
     * Obtiene el valor de la propiedad vorgang.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVorgang() {
        return vorgang;
    }

    /**
     * Define el valor de la propiedad vorgang.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVorgang(String value) {
        this.vorgang = value;
    }

    /**
     * Obtiene el valor de la propiedad userId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Define el valor de la propiedad userId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Obtiene el valor de la propiedad organisation.
     * 
     * @return
     *     possible object is
     *     {@link Organisation }
     *     
     */
    public Organisation getOrganisation() {
        return organisation;
    }

    /**
     * Define el valor de la propiedad organisation.
     * 
     * @param value
     *     allowed object is
     *     {@link Organisation }
     *     
     */
    public void setOrganisation(Organisation value) {
        this.organisation = value;
    }

    /**
     * Obtiene el valor de la propiedad transactionId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Define el valor de la propiedad transactionId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    /**
     * Obtiene el valor de la propiedad lastUpdate.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Define el valor de la propiedad lastUpdate.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLastUpdate(XMLGregorianCalendar value) {
        this.lastUpdate = value;
    }

    /**
     * Obtiene el valor de la propiedad processId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProcessId() {
        return processId;
    }

    /**
     * Define el valor de la propiedad processId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProcessId(String value) {
        this.processId = value;
    }

    /**
     * Obtiene el valor de la propiedad sourceSystem.
     * 
     * @return
     *     possible object is
     *     {@link SourceSystem }
     *     
     */
    public SourceSystem getSourceSystem() {
        return sourceSystem;
    }

    /**
     * Define el valor de la propiedad sourceSystem.
     * 
     * @param value
     *     allowed object is
     *     {@link SourceSystem }
     *     
     */
    public void setSourceSystem(SourceSystem value) {
        this.sourceSystem = value;
    }

    /**
     * Obtiene el valor de la propiedad zeitpunkt.
     * 
     * @return
     *     possible object is
     *     {@link Zeitpunkt }
     *     
     */
    public Zeitpunkt getZeitpunkt() {
        return zeitpunkt;
    }

    /**
     * Define el valor de la propiedad zeitpunkt.
     * 
     * @param value
     *     allowed object is
     *     {@link Zeitpunkt }
     *     
     */
    public void setZeitpunkt(Zeitpunkt value) {
        this.zeitpunkt = value;
    }

    /**
     * Obtiene el valor de la propiedad von.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getVon() {
        return von;
    }

    /**
     * Define el valor de la propiedad von.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setVon(XMLGregorianCalendar value) {
        this.von = value;
    }

    /**
     * Obtiene el valor de la propiedad beginnCode.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeginnCode() {
        return beginnCode;
    }

    /**
     * Define el valor de la propiedad beginnCode.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeginnCode(String value) {
        this.beginnCode = value;
    }

    /**
     * Obtiene el valor de la propiedad beginnText.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeginnText() {
        return beginnText;
    }

    /**
     * Define el valor de la propiedad beginnText.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeginnText(String value) {
        this.beginnText = value;
    }

    /**
     * Obtiene el valor de la propiedad beginnFreitext.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeginnFreitext() {
        return beginnFreitext;
    }

    /**
     * Define el valor de la propiedad beginnFreitext.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeginnFreitext(String value) {
        this.beginnFreitext = value;
    }

    /**
     * Obtiene el valor de la propiedad bis.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getBis() {
        return bis;
    }

    /**
     * Define el valor de la propiedad bis.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setBis(XMLGregorianCalendar value) {
        this.bis = value;
    }

    /**
     * Obtiene el valor de la propiedad durchgefuehrtVon.
     * 
     * @return
     *     possible object is
     *     {@link DurchgefuehrtVon }
     *     
     */
    public DurchgefuehrtVon getDurchgefuehrtVon() {
        return durchgefuehrtVon;
    }

    /**
     * Define el valor de la propiedad durchgefuehrtVon.
     * 
     * @param value
     *     allowed object is
     *     {@link DurchgefuehrtVon }
     *     
     */
    public void setDurchgefuehrtVon(DurchgefuehrtVon value) {
        this.durchgefuehrtVon = value;
    }

    /**
     * Obtiene el valor de la propiedad berichtigung.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBerichtigung() {
        return berichtigung;
    }

    /**
     * Define el valor de la propiedad berichtigung.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBerichtigung(String value) {
        this.berichtigung = value;
    }

    /**
     * Obtiene el valor de la propiedad entityStatus.
     * 
     * @return
     *     possible object is
     *     {@link EntityStatus }
     *     
     */
    public EntityStatus getEntityStatus() {
        return entityStatus;
    }

    /**
     * Define el valor de la propiedad entityStatus.
     * 
     * @param value
     *     allowed object is
     *     {@link EntityStatus }
     *     
     */
    public void setEntityStatus(EntityStatus value) {
        this.entityStatus = value;
    }

    /**
     * Obtiene el valor de la propiedad berichtigt.
     * 
     * @return
     *     possible object is
     *     {@link Zpsboolean }
     *     
     */
    public Zpsboolean getBerichtigt() {
        return berichtigt;
    }

    /**
     * Define el valor de la propiedad berichtigt.
     * 
     * @param value
     *     allowed object is
     *     {@link Zpsboolean }
     *     
     */
    public void setBerichtigt(Zpsboolean value) {
        this.berichtigt = value;
    }

    /**
     * Obtiene el valor de la propiedad fremdregisterId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFremdregisterId() {
        return fremdregisterId;
    }

    /**
     * Define el valor de la propiedad fremdregisterId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFremdregisterId(String value) {
        this.fremdregisterId = value;
    }

    /**
     * Obtiene el valor de la propiedad migId.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMigId() {
        return migId;
    }

    /**
     * Define el valor de la propiedad migId.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMigId(String value) {
        this.migId = value;
    }

    /**
     * Obtiene el valor de la propiedad migLink.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMigLink() {
        return migLink;
    }

    /**
     * Define el valor de la propiedad migLink.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMigLink(String value) {
        this.migLink = value;
    }

    /**
     * Obtiene el valor de la propiedad migStatus.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMigStatus() {
        return migStatus;
    }

    /**
     * Define el valor de la propiedad migStatus.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMigStatus(String value) {
        this.migStatus = value;
    }

    /**
     * Obtiene el valor de la propiedad migText.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMigText() {
        return migText;
    }

    /**
     * Define el valor de la propiedad migText.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMigText(String value) {
        this.migText = value;
    }

    /**
     * Obtiene el valor de la propiedad art.
     * 
     * @return
     *     possible object is
     *     {@link Art }
     *     
     */
    public Art getArt() {
        return art;
    }

    /**
     * Define el valor de la propiedad art.
     * 
     * @param value
     *     allowed object is
     *     {@link Art }
     *     
     */
    public void setArt(Art value) {
        this.art = value;
    }

}
