package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * ZPS-Interface v 1.66
 * 
 * Request for ZPS WorkflowInfo.
 * 
 * <p>Java class for WorkflowInfoRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkflowInfoRequest", propOrder = {
        "conversationId"
})
public class WorkflowInfoRequest {

    /**
     * Die Conversation-ID des Urkundeninformations-Requests
     */
    @XmlElement(name = "ConversationId")
    protected String conversationId;

    /**
     * Gets the value of the conversationId property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getConversationId() {
        // Returns null when the request carried no ConversationId element.
        return conversationId;
    }

    /**
     * Sets the value of the conversationId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setConversationId(String value) {
        // A null value leaves the ConversationId element out when marshalled instead of writing an
        // empty one.
        this.conversationId = value;
    }

}
