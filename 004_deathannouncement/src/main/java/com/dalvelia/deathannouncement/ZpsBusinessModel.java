package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Die ZpsBusinessModel Struktur ist die Basis fuer alle Business Objekte die
 * persistiert werden
 * 
 * <p>
 * Java-Klasse für ZpsBusinessModel complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ZpsBusinessModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EntityInfo" type="{http://bmi.gv.at/namespace/zps/20120930}EntityInfo"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "ZpsBusinessModel", propOrder = { "entityInfo" })
@XmlSeeAlso({ Behoerde.class, VerfahrensDatenTyp.class })
public class ZpsBusinessModel {

    // EntityInfo is required and is written first for every subclass, before that subclass's own
    // elements. @XmlSeeAlso lets a context created for this class also bind Behoerde and
    // VerfahrensDatenTyp.
    @XmlElement(name = "EntityInfo", required = true)
    protected EntityInfo entityInfo;

    /**
     * Ruft den Wert der entityInfo-Eigenschaft ab.
     * 
     * @return possible object is {@link EntityInfo }
     */
    public EntityInfo getEntityInfo() {
	return entityInfo;
    }

    /**
     * Legt den Wert der entityInfo-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link EntityInfo }
     */
    public void setEntityInfo(EntityInfo value) {
	this.entityInfo = value;
    }

}
