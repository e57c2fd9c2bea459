package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * ZPS-Interface v 1.66 
 * 
 * Response, enthält die bei ZPS verfügbaren Vorgänge
 * 
 * <p>Java class for WorkflowInfoResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkflowInfoResponse", propOrder = {
		"conversationId",
		"verfuegbareVorgaenge"
})
public class WorkflowInfoResponse {

    /**
     * Die Conversation-ID des Workflowinfo-Requests
     */
    @XmlElement(name = "ConversationId")
    protected String conversationId;

    /**
     * Mögliche Vorgänge
     */
    @XmlElement(name = "VerfuegbareVorgaenge")
    protected List<String> verfuegbareVorgaenge;

    /**
     * Gets the value of the conversationId property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     *     
     */
    public String getConversationId() {
        // Null when the response carried no ConversationId element.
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
        this.conversationId = value;
    }

    /**
     * Gets the value of the verfuegbareVorgaenge property.
     */
    public List<String> getVerfuegbareVorgaenge() {
        // The list is created lazily, so this never returns null. With no setter, callers fill it
        // through the returned live list. Each entry becomes one repeated VerfuegbareVorgaenge
        // element, and an empty list writes none.
        if (verfuegbareVorgaenge == null) {
            verfuegbareVorgaenge = new ArrayList<>();
        }
        return verfuegbareVorgaenge;
    }

}
