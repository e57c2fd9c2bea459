package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeTotgeburtRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeTotgeburtRequest", propOrder = {
    "anzeigeTotgeburt"
})
public class AnzeigeTotgeburtRequest
    extends AnzeigeRequest
{

    // Required in the schema only, so the setter accepts null. Because the field type is
    // AnzeigeTotgeburt, a plain AnzeigeGeburt cannot be set here.
    @XmlElement(name = "AnzeigeTotgeburt", required = true)
    protected AnzeigeTotgeburt anzeigeTotgeburt;

    /**
     * Gets the value of the anzeigeTotgeburt property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeTotgeburt }
     *     
     */
    public AnzeigeTotgeburt getAnzeigeTotgeburt() {
        return anzeigeTotgeburt;
    }

    /**
     * Sets the value of the anzeigeTotgeburt property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeTotgeburt }
     *     
     */
    public void setAnzeigeTotgeburt(AnzeigeTotgeburt value) {
        this.anzeigeTotgeburt = value;
    }

}
