/*
 * Request wrapper for a birth announcement that adds one AnzeigeGeburt element to whatever
 * AnzeigeRequest already maps.
 */
package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnzeigeGeburtRequest", propOrder = {"anzeigeGeburt"})
public class AnzeigeGeburtRequest extends AnzeigeRequest {

    // required = true marks the element mandatory in the schema, but nothing here stops the field
    // from being null before marshalling.
    @XmlElement(name = "AnzeigeGeburt", required = true)
    protected AnzeigeGeburt anzeigeGeburt;

    /**
     * Returns the property AnzeigeGeburt
     *
     * @return value
     */
    public AnzeigeGeburt getAnzeigeGeburt() {
        return anzeigeGeburt;
    }

    /**
     * Sets the property AnzeigeGeburt
     *
     * @param value
     */
    public void setAnzeigeGeburt(AnzeigeGeburt value) {
        this.anzeigeGeburt = value;
    }
}
