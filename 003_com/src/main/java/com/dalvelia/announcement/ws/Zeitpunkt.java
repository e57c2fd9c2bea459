package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Zeitpunkt complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Zeitpunkt", propOrder = {
    "vonVerfahren",
    "vonPerson",
    "createdVerfahren",
    "createdPerson"
})
public class Zeitpunkt {

    // Without @XmlElement, the element names are the field names themselves, starting lowercase.
    // Renaming a field therefore changes the XML. Values are written in xs:dateTime form, and a
    // time zone appears only if one is set on the calendar.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar vonVerfahren;

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar vonPerson;

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdVerfahren;

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdPerson;

    /**
     * Gets the value of the vonVerfahren property.
     *
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getVonVerfahren() {
        return vonVerfahren;
    }

    /**
     * Sets the value of the vonVerfahren property.
     *
     * @param value XMLGregorianCalendar
     */
    public void setVonVerfahren(XMLGregorianCalendar value) {
        // Stores the caller's calendar object itself. Because XMLGregorianCalendar is mutable,
        // later changes to that object change this field too.
        this.vonVerfahren = value;
    }

    /**
     * Gets the value of the vonPerson property.
     *
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getVonPerson() {
        return vonPerson;
    }

    /**
     * Sets the value of the vonPerson property.
     *
     * @param value XMLGregorianCalendar
     */
    public void setVonPerson(XMLGregorianCalendar value) {
        this.vonPerson = value;
    }

    /**
     * Gets the value of the createdVerfahren property.
     *
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getCreatedVerfahren() {
        return createdVerfahren;
    }

    /**
     * Sets the value of the createdVerfahren property.
     *
     * @param value XMLGregorianCalendar
     */
    public void setCreatedVerfahren(XMLGregorianCalendar value) {
        this.createdVerfahren = value;
    }

    /**
     * Gets the value of the createdPerson property.
     *
     * @return XMLGregorianCalendar
     */
    public XMLGregorianCalendar getCreatedPerson() {
        return createdPerson;
    }

    /**
     * Sets the value of the createdPerson property.
     *
     * @param value XMLGregorianCalendar
     */
    public void setCreatedPerson(XMLGregorianCalendar value) {
        this.createdPerson = value;
    }

}
