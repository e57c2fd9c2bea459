package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly; propOrder writes Organisation before Benutzer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DurchgefuehrtVon", propOrder = {
    "organisation",
    "benutzer"
})
public class DurchgefuehrtVon {

    // Organisation is mandatory in the schema, but the setter accepts null. Benutzer below is
    // optional and omitted when null.
    @XmlElement(name = "Organisation", required = true)
    protected Organisation organisation;
    @XmlElement(name = "Benutzer")
    protected String benutzer;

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
     * Obtiene el valor de la propiedad benutzer.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBenutzer() {
        return benutzer;
    }

    /**
     * Define el valor de la propiedad benutzer.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBenutzer(String value) {
        this.benutzer = value;
    }

}
