package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Format der Antwort an den Webservice-Clients
 *
 *
 * <p>
 * Java-Klasse für Response complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = { "serverInfo", "workflowInfoResponse", "responseDetail" })
@XmlRootElement(name = "Response")
public class Response {

    // Element order is fixed by propOrder as ServerInfo, WorkflowInfoResponse, ResponseDetail. A
    // new field must also be listed there, or JAXB rejects the class when the context is built.
    @XmlElement(name = "ServerInfo", required = true)
    protected ServerInfo serverInfo;
    @XmlElement(name = "WorkflowInfoResponse", required = true)
    protected WorkflowInfoResponse workflowInfoResponse;
    // The abstract type needs xsi:type on input. It resolves through XmlSeeAlso to
    // VerfahrensResponse and then AnzeigeResponse.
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
