package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für WorkflowInfoRequest complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="WorkflowInfoRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ConversationId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "WorkflowInfoRequest", propOrder = { "conversationId" })
public class WorkflowInfoRequest {

    // ConversationId is the only element; when the field is null, no element is written. The value
    // passes through as a plain string with no format check.
    @XmlElement(name = "ConversationId")
    protected String conversationId;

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
	// The value is stored as given, with no trimming.
	this.conversationId = value;
    }

}
