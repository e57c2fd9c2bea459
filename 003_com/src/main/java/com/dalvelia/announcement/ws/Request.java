package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * Request der Schnittstelle
 *
 *
 * <p>
 * Java-Klasse für Request complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = { "clientInfo", "workflowInfoRequest", "requestDetail" })
@XmlRootElement(name = "Request")
public class Request {

    // Elements are written in the propOrder sequence ClientInfo, WorkflowInfoRequest,
    // RequestDetail. With FIELD access, each name there must match a field name exactly. Renaming
    // a field without updating propOrder makes JAXBContext creation fail.
    @XmlElement(name = "ClientInfo", required = true)
    protected ClientInfo clientInfo;
    @XmlElement(name = "WorkflowInfoRequest", required = true)
    protected WorkflowInfoRequest workflowInfoRequest;
    // RequestDetail is abstract, so incoming XML must carry an xsi:type naming a concrete
    // subclass. That subclass must be reachable through the XmlSeeAlso chain, here
    // VerfahrensRequest and then AnzeigeRequest.
    @XmlElement(name = "RequestDetail", required = true)
    protected RequestDetail requestDetail;
    // required only shapes the schema. A null field is simply left out when marshalling.
    @XmlAttribute(name = "schemaVersion", required = true)
    protected BigDecimal schemaVersion;

    /**
     * Ruft den Wert der clientInfo-Eigenschaft ab.
     *
     * @return possible object is {@link ClientInfo }
     *
     */
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * Legt den Wert der clientInfo-Eigenschaft fest.
     *
     * @param value allowed object is {@link ClientInfo }
     *
     */
    public void setClientInfo(ClientInfo value) {
        this.clientInfo = value;
    }

    /**
     * Ruft den Wert der workflowInfoRequest-Eigenschaft ab.
     *
     * @return possible object is {@link WorkflowInfoRequest }
     *
     */
    public WorkflowInfoRequest getWorkflowInfoRequest() {
        return workflowInfoRequest;
    }

    /**
     * Legt den Wert der workflowInfoRequest-Eigenschaft fest.
     *
     * @param value allowed object is {@link WorkflowInfoRequest }
     *
     */
    public void setWorkflowInfoRequest(WorkflowInfoRequest value) {
        this.workflowInfoRequest = value;
    }

    /**
     * Ruft den Wert der requestDetail-Eigenschaft ab.
     *
     * @return possible object is {@link RequestDetail }
     *
     */
    public RequestDetail getRequestDetail() {
        return requestDetail;
    }

    /**
     * Legt den Wert der requestDetail-Eigenschaft fest.
     *
     * @param value allowed object is {@link RequestDetail }
     *
     */
    public void setRequestDetail(RequestDetail value) {
        this.requestDetail = value;
    }

    /**
     * Ruft den Wert der schemaVersion-Eigenschaft ab.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getSchemaVersion() {
        // An absent attribute reads as 1.0, but the field stays null, so marshalling still omits
        // it. Compare the result with compareTo, not equals, because equals treats 1.0 and 1 as
        // different.
        if (schemaVersion == null) {
            return new BigDecimal("1.0");
        } else {
            return schemaVersion;
        }
    }

    /**
     * Legt den Wert der schemaVersion-Eigenschaft fest.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setSchemaVersion(BigDecimal value) {
        this.schemaVersion = value;
    }

}
