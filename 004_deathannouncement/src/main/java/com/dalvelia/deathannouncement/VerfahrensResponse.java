package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für VerfahrensResponse complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="VerfahrensResponse">
 *   &lt;complexContent>
 *     &lt;extension base="{http://bmi.gv.at/namespace/zps/20120930}ResponseDetail">
 *       &lt;sequence>
 *         &lt;element name="EntityInfoCreated" type="{http://bmi.gv.at/namespace/zps/20120930}EntityInfo"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "VerfahrensResponse", propOrder = { "entityInfoCreated" })
@XmlSeeAlso({ AnzeigeResponse.class })
public abstract class VerfahrensResponse extends ResponseDetail {

    // EntityInfoCreated is the only element this abstract response adds, and it is required. It is
    // written after any elements of ResponseDetail. AnzeigeResponse is registered through
    // @XmlSeeAlso so the JAXB context can bind it.
    @XmlElement(name = "EntityInfoCreated", required = true)
    protected EntityInfo entityInfoCreated;

    /**
     * Ruft den Wert der entityInfoCreated-Eigenschaft ab.
     * 
     * @return possible object is {@link EntityInfo }
     */
    public EntityInfo getEntityInfoCreated() {
	return entityInfoCreated;
    }

    /**
     * Legt den Wert der entityInfoCreated-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link EntityInfo }
     */
    public void setEntityInfoCreated(EntityInfo value) {
	this.entityInfoCreated = value;
    }

}
