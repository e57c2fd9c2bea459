package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response für Meldeverfahren
 *
 *
 * <p>
 * Java-Klasse für VerfahrensResponse complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerfahrensResponse", propOrder = { "entityInfoCreated" })
@XmlSeeAlso({ AnzeigeResponse.class })
public abstract class VerfahrensResponse extends ResponseDetail {

    // EntityInfoCreated is written after the inherited Message, because base-class properties come
    // first. A null value is omitted despite required.
    @XmlElement(name = "EntityInfoCreated", required = true)
    protected EntityInfo entityInfoCreated;

    /**
     * Ruft den Wert der entityInfoCreated-Eigenschaft ab.
     *
     * @return possible object is {@link EntityInfo }
     *
     */
    public EntityInfo getEntityInfoCreated() {
        return entityInfoCreated;
    }

    /**
     * Legt den Wert der entityInfoCreated-Eigenschaft fest.
     *
     * @param value allowed object is {@link EntityInfo }
     *
     */
    public void setEntityInfoCreated(EntityInfo value) {
        this.entityInfoCreated = value;
    }

}
