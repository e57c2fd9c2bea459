/*
 * JAXB bean for an entity metadata record that holds an id, several xs:dateTime stamps, process
 * and transaction ids, begin code texts, correction text and migration strings. Every element is
 * optional, so any field may be null, and a null field is left out when the bean is marshalled.
 * The propOrder list fixes the element order in the XML, and JAXB reports an error when it builds
 * the context if a field and that list disagree. The accessors only read and write fields; nothing
 * checks relations between them, such as Von against Bis.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
    "fremdregisterId",
    "migId",
    "migLink",
    "migStatus",
    "migText",
    "art"
})
public class EntityInfo {

    // Uses a boxed Long so that an absent EntityId stays null instead of becoming 0.
    @XmlElement(name = "EntityId")
    protected Long entityId;
    // Created, Replaced, LastUpdate, Von and Bis are all xs:dateTime values held as
    // XMLGregorianCalendar, which keeps any time-zone offset and fractional seconds as they were
    // read.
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
    // This Organisation is separate from the one inside DurchgefuehrtVon; the two are set
    // independently and nothing keeps them consistent.
    @XmlElement(name = "Organisation")
    protected Organisation organisation;
    @XmlElement(name = "TransactionId")
    protected String transactionId;
    @XmlElement(name = "LastUpdate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdate;
    @XmlElement(name = "ProcessId")
    protected String processId;
    // The schema type annotation records this element as xs:string.
    @XmlElement(name = "SourceSystem")
    @XmlSchemaType(name = "string")
    protected SourceSystem sourceSystem;
    // A nested Zeitpunkt element, which sits before Von in the output because of propOrder.
    @XmlElement(name = "Zeitpunkt")
    protected Zeitpunkt zeitpunkt;
    @XmlElement(name = "Von")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar von;
    // BeginnCode, BeginnText and BeginnFreitext are unchecked strings; no pairing between the code
    // and the texts is enforced here.
    @XmlElement(name = "BeginnCode")
    protected String beginnCode;
    @XmlElement(name = "BeginnText")
    protected String beginnText;
    @XmlElement(name = "BeginnFreitext")
    protected String beginnFreitext;
    @XmlElement(name = "Bis")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar bis;
    // When present, it must carry its own required Organisation for schema validity, but this bean
    // does not check that.
    @XmlElement(name = "DurchgefuehrtVon")
    protected DurchgefuehrtVon durchgefuehrtVon;
    @XmlElement(name = "Berichtigung")
    protected String berichtigung;
    // Typed as xs:token and bound to EntityStatus, so only its five codes S, R, U, M and G are
    // valid values.
    @XmlElement(name = "EntityStatus")
    @XmlSchemaType(name = "token")
    protected EntityStatus entityStatus;
    @XmlElement(name = "FremdregisterId")
    protected String fremdregisterId;
    // MigId, MigLink, MigStatus and MigText are free strings with no format enforced here.
    @XmlElement(name = "MigId")
    protected String migId;
    @XmlElement(name = "MigLink")
    protected String migLink;
    @XmlElement(name = "MigStatus")
    protected String migStatus;
    @XmlElement(name = "MigText")
    protected String migText;
    // Written as an xs:token value of the Art type.
    @XmlElement(name = "Art")
    @XmlSchemaType(name = "token")
    protected Art art;

    // The accessors below are plain field reads and writes; setting null removes that element from
    // the next marshalled output.
    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long value) {
        this.entityId = value;
    }

    // Returns the stored calendar object itself, so changing it through the returned reference
    // also changes this entity's Created value.
    public XMLGregorianCalendar getCreated() {
        return created;
    }

    public void setCreated(XMLGregorianCalendar value) {
        this.created = value;
    }

    public XMLGregorianCalendar getReplaced() {
        return replaced;
    }

    public void setReplaced(XMLGregorianCalendar value) {
        this.replaced = value;
    }

    public String getVorgang() {
        return vorgang;
    }

    public void setVorgang(String value) {
        this.vorgang = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation value) {
        this.organisation = value;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    public XMLGregorianCalendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(XMLGregorianCalendar value) {
        this.lastUpdate = value;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String value) {
        this.processId = value;
    }

    public SourceSystem getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(SourceSystem value) {
        this.sourceSystem = value;
    }

    public Zeitpunkt getZeitpunkt() {
        return zeitpunkt;
    }

    public void setZeitpunkt(Zeitpunkt value) {
        this.zeitpunkt = value;
    }

    public XMLGregorianCalendar getVon() {
        return von;
    }

    public void setVon(XMLGregorianCalendar value) {
        this.von = value;
    }

    public String getBeginnCode() {
        return beginnCode;
    }

    public void setBeginnCode(String value) {
        this.beginnCode = value;
    }

    public String getBeginnText() {
        return beginnText;
    }

    public void setBeginnText(String value) {
        this.beginnText = value;
    }

    public String getBeginnFreitext() {
        return beginnFreitext;
    }

    public void setBeginnFreitext(String value) {
        this.beginnFreitext = value;
    }

    public XMLGregorianCalendar getBis() {
        return bis;
    }

    public void setBis(XMLGregorianCalendar value) {
        this.bis = value;
    }

    public DurchgefuehrtVon getDurchgefuehrtVon() {
        return durchgefuehrtVon;
    }

    public void setDurchgefuehrtVon(DurchgefuehrtVon value) {
        this.durchgefuehrtVon = value;
    }

    public String getBerichtigung() {
        return berichtigung;
    }

    public void setBerichtigung(String value) {
        this.berichtigung = value;
    }

    public EntityStatus getEntityStatus() {
        return entityStatus;
    }

    public void setEntityStatus(EntityStatus value) {
        this.entityStatus = value;
    }

    public String getFremdregisterId() {
        return fremdregisterId;
    }

    public void setFremdregisterId(String value) {
        this.fremdregisterId = value;
    }

    public String getMigId() {
        return migId;
    }

    public void setMigId(String value) {
        this.migId = value;
    }

    public String getMigLink() {
        return migLink;
    }

    public void setMigLink(String value) {
        this.migLink = value;
    }

    public String getMigStatus() {
        return migStatus;
    }

    public void setMigStatus(String value) {
        this.migStatus = value;
    }

    public String getMigText() {
        return migText;
    }

    public void setMigText(String value) {
        this.migText = value;
    }

    public Art getArt() {
        return art;
    }

    public void setArt(Art value) {
        this.art = value;
    }

}
