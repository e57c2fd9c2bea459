package com.dalvelia.deathannouncement;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the output order as ClientInfo, WorkflowInfoRequest, then RequestDetail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = {
    "clientInfo",
    "workflowInfoRequest",
    "requestDetail"
})
public class Request {

    @XmlElement(name = "ClientInfo", required = true)
    protected ClientInfo clientInfo;

    @XmlElement(name = "WorkflowInfoRequest", required = true)
    protected WorkflowInfoRequest workflowInfoRequest;

    // The declared type is abstract, so a concrete subclass instance must be set before writing.
    @XmlElement(name = "RequestDetail", required = true)
    protected RequestDetail requestDetail;

    // The field itself has no default; only the getter supplies one.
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
        // When the field is null, the getter returns a fresh 1.0, but the field stays null, so the
        // written XML omits the attribute. BigDecimal.equals counts scale: new
        // BigDecimal("1.0").equals(new BigDecimal("1")) is false, so compare versions with
        // compareTo.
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
