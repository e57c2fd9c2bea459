package com.dalvelia.deathannouncement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All three elements are required and are written in propOrder order. Nothing enforces that they
 * are non-null: a null field simply leaves its element out on output, and a missing element reads
 * back as null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = {
    "serverInfo",
    "workflowInfoResponse",
    "responseDetail"
})
public class Response {

    @XmlElement(name = "ServerInfo", required = true)
    protected ServerInfo serverInfo;

    @XmlElement(name = "WorkflowInfoResponse", required = true)
    protected WorkflowInfoResponse workflowInfoResponse;

    // responseDetail is required in schema terms only, like the two fields above.
    @XmlElement(name = "ResponseDetail", required = true)
    protected ResponseDetail responseDetail;

    /**
     * Ruft den Wert der serverInfo-Eigenschaft ab.
     * 
     * @return possible object is {@link ServerInfo }
     * 
     */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Legt den Wert der serverInfo-Eigenschaft fest.
     * 
     * @param value allowed object is {@link ServerInfo }
     * 
     */
    public void setServerInfo(ServerInfo value) {
        this.serverInfo = value;
    }

    /**
     * Ruft den Wert der workflowInfoResponse-Eigenschaft ab.
     * 
     * @return possible object is {@link WorkflowInfoResponse }
     * 
     */
    public WorkflowInfoResponse getWorkflowInfoResponse() {
        return workflowInfoResponse;
    }

    /**
     * Legt den Wert der workflowInfoResponse-Eigenschaft fest.
     * 
     * @param value allowed object is {@link WorkflowInfoResponse }
     * 
     */
    public void setWorkflowInfoResponse(WorkflowInfoResponse value) {
        this.workflowInfoResponse = value;
    }

    /**
     * Ruft den Wert der responseDetail-Eigenschaft ab.
     * 
     * @return possible object is {@link ResponseDetail }
     * 
     */
    public ResponseDetail getResponseDetail() {
        return responseDetail;
    }

    /**
     * Legt den Wert der responseDetail-Eigenschaft fest.
     * 
     * @param value allowed object is {@link ResponseDetail }
     * 
     */
    public void setResponseDetail(ResponseDetail value) {
        this.responseDetail = value;
    }
}
