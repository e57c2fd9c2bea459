package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for KompakteNichtNatuerlichePersonTyp complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="KompakteNichtNatuerlichePersonTyp">
 *   &lt;complexContent>
 *     &lt;extension base="AbstractPersonType">
 *       &lt;sequence>
 *         &lt;element name="Typ" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="VollerName" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KompakteNichtNatuerlichePersonTyp", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", propOrder = {
    "typ",
    "vollerName"
})
public class KompakteNichtNatuerlichePersonTyp extends AbstractPersonType {

    // The anyURI value is held as a plain String and is not parsed or validated here.
    @XmlElement(name = "Typ")
    @XmlSchemaType(name = "anyURI")
    protected String typ;
    // CollapsedStringAdapter trims the text and collapses inner whitespace runs when reading XML.
    // For example, "  Alpha   Beta " becomes "Alpha Beta". Values set from Java are written
    // unchanged.
    @XmlElement(name = "VollerName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String vollerName;

    /**
     * Gets the value of the typ property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTyp() {
        return typ;
    }

    /**
     * Sets the value of the typ property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTyp(String value) {
        this.typ = value;
    }

    /**
     * Gets the value of the vollerName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVollerName() {
        return vollerName;
    }

    /**
     * Sets the value of the vollerName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVollerName(String value) {
        // Stored as given. Surrounding or repeated spaces survive until the XML is read back.
        this.vollerName = value;
    }

}
