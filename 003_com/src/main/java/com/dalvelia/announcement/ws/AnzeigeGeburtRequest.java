package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AnzeigeGeburtRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AnzeigeGeburtRequest">
 *   &lt;complexContent>
 *     &lt;extension base="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeRequest">
 *       &lt;sequence>
 *         &lt;element name="AnzeigeGeburt" type="{https://formulare.bmi.gv.at/BVD/HAA}AnzeigeGeburt"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburtRequest", propOrder = {
    "anzeigeGeburt"
})
public class AnzeigeGeburtRequest
    extends AnzeigeRequest
{

    // This single element is the whole payload added on top of AnzeigeRequest. The schema requires
    // it, but neither the field nor the setter rejects null, so a missing value has to be caught
    // before sending.
    @XmlElement(name = "AnzeigeGeburt", required = true)
    protected AnzeigeGeburt anzeigeGeburt;

    /**
     * Gets the value of the anzeigeGeburt property.
     * 
     * @return
     *     possible object is
     *     {@link AnzeigeGeburt }
     *     
     */
    public AnzeigeGeburt getAnzeigeGeburt() {
        return anzeigeGeburt;
    }

    /**
     * Sets the value of the anzeigeGeburt property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnzeigeGeburt }
     *     
     */
    public void setAnzeigeGeburt(AnzeigeGeburt value) {
        this.anzeigeGeburt = value;
    }

}
