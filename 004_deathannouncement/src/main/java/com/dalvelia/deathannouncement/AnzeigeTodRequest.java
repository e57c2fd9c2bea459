package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeTodRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTodRequest", propOrder = {
    "anzeigeTod"
})
public class AnzeigeTodRequest
    extends AnzeigeRequest
{

    // The notice is wrapped here as a single AnzeigeTod element. It is required in the schema, but
    // this setter still lets null through.
    @XmlElement(name = "AnzeigeTod", required = true)
    protected AnzeigeTod anzeigeTod;

    /**
     * Gets the value of the anzeigeTod property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeTod }
     *     
     */
    public AnzeigeTod getAnzeigeTod() {
        return anzeigeTod;
    }

    /**
     * Sets the value of the anzeigeTod property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeTod }
     *     
     */
    public void setAnzeigeTod(AnzeigeTod value) {
        this.anzeigeTod = value;
    }

}
