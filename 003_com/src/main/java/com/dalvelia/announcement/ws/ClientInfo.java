package com.dalvelia.announcement.ws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly rather than through the accessors. propOrder fixes the order
 * Organisation, Client, SessionToken and must name every bound field exactly once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientInfo", propOrder = {
    "organisation",
    "client",
    "sessionToken"
})
public class ClientInfo {

    // required marks Organisation and Client as mandatory in the schema, but the setters do not
    // reject null. Callers must fill both before sending.
    @XmlElement(name = "Organisation", required = true)
    protected Organisation organisation;
    @XmlElement(name = "Client", required = true)
    protected String client;
    // SessionToken is optional; a null value omits the element.
    @XmlElement(name = "SessionToken")
    protected SessionToken sessionToken;

    /**
     * Obtiene el valor de la propiedad organisation.
     * 
     * @return
     *     possible object is
     *     {@link Organisation }
     *     
     */
    public Organisation getOrganisation() {
        return organisation;
    }

    /**
     * Define el valor de la propiedad organisation.
     * 
     * @param value
     *     allowed object is
     *     {@link Organisation }
     *     
     */
    public void setOrganisation(Organisation value) {
        this.organisation = value;
    }

    /**
     * Obtiene el valor de la propiedad client.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClient() {
        return client;
    }

    /**
     * Define el valor de la propiedad client.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClient(String value) {
        this.client = value;
    }

    /**
     * Obtiene el valor de la propiedad sessionToken.
     * 
     * @return
     *     possible object is
     *     {@link SessionToken }
     *     
     */
    public SessionToken getSessionToken() {
        return sessionToken;
    }

    /**
     * Define el valor de la propiedad sessionToken.
     * 
     * @param value
     *     allowed object is
     *     {@link SessionToken }
     *     
     */
    public void setSessionToken(SessionToken value) {
        this.sessionToken = value;
    }

}
