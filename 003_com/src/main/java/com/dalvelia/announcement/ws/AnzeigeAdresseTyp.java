package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Adresse bei Personenstandsregistern
 * 
 * <p>Java class for AnzeigeAdresseTyp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeAdresseTyp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PostAdresse" type="{http://reference.e-government.gv.at/namespace/persondata/de/20040201#}PostAdresseTyp"/>
 *         &lt;element name="Provinz" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeAdresseTyp", propOrder = {
    "postAdresse",
    "provinz"
})
public class AnzeigeAdresseTyp {

    // PostAdresse is qualified with the persondata namespace rather than this type's own
    // namespace. The element name and namespace together must match the XML, so changing either
    // means the element no longer binds on unmarshal. It is marked required, yet the setter
    // accepts null without complaint.
    @XmlElement(name = "PostAdresse", namespace = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#", required = true)
    protected PostAdresseTyp postAdresse;
    // Optional. A null value leaves the Provinz element out when marshalled.
    @XmlElement(name = "Provinz")
    protected String provinz;

    /**
     * Postanschrift mit optionalen Daten Der Postalische Code, Orstname und Bundesland werden hier nicht als gemeinsames Element abgebildet, sondern direkt in den PostalischeAdresseTyp eingebunden.
     * 
     * @return
     *     possible object is
     *     {@link PostAdresseTyp }
     *     
     */
    public PostAdresseTyp getPostAdresse() {
        return postAdresse;
    }

    /**
     * Sets the value of the postAdresse property.
     * 
     * @param value
     *     allowed object is
     *     {@link PostAdresseTyp }
     *     
     */
    public void setPostAdresse(PostAdresseTyp value) {
        this.postAdresse = value;
    }

    /**
     * Gets the value of the provinz property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvinz() {
        return provinz;
    }

    /**
     * Sets the value of the provinz property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvinz(String value) {
        this.provinz = value;
    }

}
