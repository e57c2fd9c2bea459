package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für Zeitpunkt complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Zeitpunkt">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="vonVerfahren" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="vonPerson" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="createdVerfahren" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="createdPerson" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "Zeitpunkt", propOrder = { "vonVerfahren", "vonPerson", "createdVerfahren", "createdPerson" })
public class Zeitpunkt {

    // These fields carry no @XmlElement, so with FIELD access the element names are the field
    // names themselves: vonVerfahren, vonPerson, createdVerfahren and createdPerson, each starting
    // lower-case. Renaming a field renames its XML element and must be matched in propOrder.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar vonVerfahren;
    // All four timestamps are optional; a null field produces no element.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar vonPerson;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdVerfahren;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdPerson;

    /**
     * Ruft den Wert der vonVerfahren-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getVonVerfahren() {
	// This returns the live calendar instance. Changes made by the caller affect this object.
	return vonVerfahren;
    }

    /**
     * Legt den Wert der vonVerfahren-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     */
    public void setVonVerfahren(XMLGregorianCalendar value) {
	// The caller's reference is kept. No copy is made and no timezone is normalised.
	this.vonVerfahren = value;
    }

    /**
     * Ruft den Wert der vonPerson-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getVonPerson() {
	return vonPerson;
    }

    /**
     * Legt den Wert der vonPerson-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     */
    public void setVonPerson(XMLGregorianCalendar value) {
	this.vonPerson = value;
    }

    /**
     * Ruft den Wert der createdVerfahren-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getCreatedVerfahren() {
	return createdVerfahren;
    }

    /**
     * Legt den Wert der createdVerfahren-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     */
    public void setCreatedVerfahren(XMLGregorianCalendar value) {
	this.createdVerfahren = value;
    }

    /**
     * Ruft den Wert der createdPerson-Eigenschaft ab.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getCreatedPerson() {
	return createdPerson;
    }

    /**
     * Legt den Wert der createdPerson-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     */
    public void setCreatedPerson(XMLGregorianCalendar value) {
	this.createdPerson = value;
    }

}
