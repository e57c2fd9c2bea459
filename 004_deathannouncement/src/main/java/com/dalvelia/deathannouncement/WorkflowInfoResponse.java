package com.dalvelia.deathannouncement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für WorkflowInfoResponse complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="WorkflowInfoResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ConversationId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="VerfuegbareVorgaenge" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "WorkflowInfoResponse", propOrder = { "conversationId", "verfuegbareVorgaenge" })
public class WorkflowInfoResponse {

    // The ConversationId is returned next to the list of Vorgaenge. This class does not compare it
    // with any request.
    @XmlElement(name = "ConversationId")
    protected String conversationId;

    // The field stays null until it is read through the getter or filled by unmarshalling. Each
    // string becomes one repeated VerfuegbareVorgaenge element.
    @XmlElement(name = "VerfuegbareVorgaenge")
    protected List<String> verfuegbareVorgaenge;

    /**
     * Ruft den Wert der conversationId-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     */
    public String getConversationId() {
	return conversationId;
    }

    /**
     * Legt den Wert der conversationId-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setConversationId(String value) {
	this.conversationId = value;
    }

    /**
     * Gets the value of the verfuegbareVorgaenge property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the verfuegbareVorgaenge property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getVerfuegbareVorgaenge().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getVerfuegbareVorgaenge() {
	// Lazy creation guarantees a non-null, modifiable list. An empty list marshals to no
	// VerfuegbareVorgaenge elements, exactly like null. Duplicate entries are kept and each one is
	// written separately.
	if (verfuegbareVorgaenge == null) {
	    verfuegbareVorgaenge = new ArrayList<String>();
	}
	return this.verfuegbareVorgaenge;
    }

}
