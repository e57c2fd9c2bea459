package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * ZPS-Interface v 1.66 
 * 
 * Überdachender Type für alle ZPS-Daten Container
 * 
 * <p>Java class for ZpsBusinessModel complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZpsBusinessModel", propOrder = {
        "entityInfo"
})
@XmlSeeAlso({
        // Listing the subclasses puts them into any JAXB context built for this base type. That
        // lets such instances marshal with their xsi:type.
        BehoerdeUnscharfRwk.class,
        Behoerde.class,
        VerfahrensDatenTyp.class
})
public class ZpsBusinessModel {

    // required only shapes the schema. Without schema validation, unmarshalling accepts a missing
    // EntityInfo, so this can be null.
    @XmlElement(name = "EntityInfo", required = true)
    protected EntityInfo entityInfo;

    /**
     * Gets the value of the entityInfo property.
     * 
     * @return
     *     possible object is
     *     {@link EntityInfo}
     *     
     */
    public EntityInfo getEntityInfo() {
        return entityInfo;
    }

    /**
     * Sets the value of the entityInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link EntityInfo}
     *     
     */
    public void setEntityInfo(EntityInfo value) {
        this.entityInfo = value;
    }

}
